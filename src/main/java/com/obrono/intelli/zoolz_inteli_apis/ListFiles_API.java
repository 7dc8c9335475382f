/*
 * Lists one page of a folder's contents on a backed-up machine and converts the XML reply into
 * restore objects. setHeaderParameters records the parent path and builds the request, the base
 * class sends it, and handleSuccessResponse feeds the reply to parseData, which filters File
 * elements and hands each one to parseFileNode. Results live in shared fields that are rebuilt on
 * every successful reply: the object list, the folder and file counters, the positions of photo
 * and video entries, and the flag that tells whether more pages exist.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.UserExtensionsUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListFiles_API extends BaseZoolzAPIs {


    /**
     * Prefix joined to each entry name to form its full path. It is set by setHeaderParameters, so
     * that call must come before the response is parsed.
     */
    String currentFileParentPath = "";
    public int foldersCount = 0;
    public int filesCount = 0;
    private ArrayList<G9RestoreObject> mRestoreList = new ArrayList<>();
    /**
     * Positions within mRestoreList of entries whose type is Photos or Video. Both lists are
     * cleared together and must stay in step.
     */
    private ArrayList<Integer> mediaFilesIndex = new ArrayList<>();
    Context mContext;
    private boolean loadMore = false;

    public ListFiles_API(Context context) {
        super(context, "GetFileListMobile", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
    }

    /**
     * When searchByParentId is false, the path is sent Base64-encoded together with SearchType
     * Path; when it is true, the path is sent as given with no SearchType header. Headers are
     * reset first, so repeated calls do not accumulate values.
     */
    public ListFiles_API setHeaderParameters(String machineGUID, int index, int limit, String path, String currentFileParentPath, boolean isForColdStorage, boolean searchByParentId) {
        this.currentFileParentPath = currentFileParentPath;
        resetHeaders("GetFileListMobile");
        addDefaultHeaders();
        addToHeaders("MachineGUID", machineGUID);
        mRequestingForGUIDof = machineGUID;
        addToHeaders("INDEX", String.valueOf(index));
        addToHeaders("LIMIT", String.valueOf(limit));
        if (!searchByParentId) {
            addToHeaders("SearchType", "Path");
            addToHeaders("PARENT", AppUtil.sEncBase64(String.valueOf(path)));
        }else{
            addToHeaders("PARENT", String.valueOf(path));
        }
        addToHeaders("ShowDeleted", "true");
        addToHeaders("IS_FOR_COLD_STORAGE", String.valueOf(isForColdStorage));
        addToHeaders("SkipAuthicateUserType", "true");
        return this;
    }

    public ArrayList<G9RestoreObject> getFileList() {
        return this.mRestoreList;
    }

    /**
     * Like getFileList, this returns the live list, which the next parse clears.
     */
    public ArrayList<Integer> getMediaFilesIndexList() {
        return this.mediaFilesIndex;
    }
    /**
     * True when the last parsed reply's IsThereMore attribute was true, so callers can request the
     * next page with a higher index.
     */
    public boolean isLoadMore() {return loadMore;}

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        parseData(response.getData().toString());
        return response;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    /**
     * All results are cleared before parsing, so a reply that yields no XML document leaves empty
     * results; loadMore, however, keeps its previous value in that case.
     */
    private void parseData(String dataStr) {
        try {
            foldersCount = 0;
            filesCount = 0;
            mRestoreList.clear();
            mediaFilesIndex.clear();
            Element node = null;
            Document doc = parserManager.parseXML(dataStr);
            if (doc != null) {
                Element topNode = doc.getDocumentElement();
                // Boolean.parseBoolean gives true only for a case-insensitive "true"; any other
                // text gives false.
                loadMore = Boolean.parseBoolean(topNode.getAttribute("IsThereMore"));
                NodeList filesNodeList = topNode.getElementsByTagName("File");
                for (int i = 0; i < filesNodeList.getLength(); i++) {
                    // Entries whose Name is exactly one of these five values are skipped and never
                    // counted or listed.
                    if (!((Element)filesNodeList.item(i)).getAttribute("Name").equals("35") &&
                            !((Element)filesNodeList.item(i)).getAttribute("Name").equals("37") &&
                            !((Element)filesNodeList.item(i)).getAttribute("Name").equals("90") &&
                            !((Element)filesNodeList.item(i)).getAttribute("Name").equalsIgnoreCase("80") &&
                            !((Element)filesNodeList.item(i)).getAttribute("Name").equalsIgnoreCase("100"))
                        parseFileNode((Element) filesNodeList.item(i));
                }
            } else {
                return;
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    private void parseFileNode(Element node) {
        try {
            Enumeration.FileType fileType = Enumeration.FileType.NotSet;
            String strSize = node.getAttribute("Size");
            long size = Long.valueOf(strSize);
            String strDate = node.getAttribute("M_Date");
            long date = Long.valueOf(strDate);
            String name = node.getAttribute("Name");//path
            String strFlag = node.getAttribute("Flag");
            long flag = Long.valueOf(strFlag);
            String key = node.getAttribute("Key");
            String largeUrl = node.getAttribute("Large_URL");
            String mediumUrl = node.getAttribute("Medium_URL");
            String videoThumbUrl = node.getAttribute("Vid_Thumb_URL");
            String path = "";
            // For example, parent "Docs/Work" and name "a.jpg" give "Docs/Work/a.jpg"; an empty
            // parent leaves the path as just the name.
            if (currentFileParentPath.equals("")) {
                path = name;
            } else {
                path = currentFileParentPath + "/" + name;
            }

            fileType = UserExtensionsUtil.getFileType(mContext, name);
            // Uses the same folder rule as the versions listing, but here the raw M_Date value is
            // compared with -1 directly.
            boolean isFolder = (fileType == Enumeration.FileType.NotSet)&(size == -1)&(date == -1);
            if (isFolder) fileType = Enumeration.FileType.FOLDER;

            // The version number is passed as -1 because this listing reads no version attribute.
            G9RestoreObject restoreObject = AppUtil.generateRestoreObject(mContext, fileType, name, size, "", path, "", date, key, largeUrl, mediumUrl, -1, flag, false, videoThumbUrl);
            // Entries whose server path maps to Unknown are dropped here, before the counters or
            // the list change.
            if (AppUtil.getFileTypeByServerPath(restoreObject.getServerPath()) == Enumeration.FileType.Unknown)
                return;

            if (fileType == Enumeration.FileType.FOLDER) {foldersCount++;} else {filesCount++;}

            restoreObject.setObjectPermissions(AppUtil.getPermissionsByServerPath(path));
            restoreObject.setIsExportedType(AppUtil.isExportedTypeByServerPath(path));

            mRestoreList.add(restoreObject);

            if (restoreObject.getFileType() == Enumeration.FileType.Photos || restoreObject.getFileType() == Enumeration.FileType.Video) {
                // The index is taken after the add, so it equals the new entry's position; for
                // example, the third object added gets index 2.
                mediaFilesIndex.add(mRestoreList.size() - 1);
            }

        } catch (Exception ex) {
        }
    }
}
