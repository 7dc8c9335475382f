/*
 * Requests the version list for one file, identified by a path hash on a machine, and turns the
 * XML reply into restore objects. A caller sets the headers with setHeaderParameters, the base
 * class sends the request, and on success handleSuccessResponse passes the reply text to
 * parseData, which walks every File element through parseFileNode. The object list and the two
 * counters are shared state that is rebuilt on each successful reply, so callers should read
 * getFileList, foldersCount and filesCount only after the response has been handled.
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

public class ListFilesVersions_API extends BaseZoolzAPIs {

    /**
     * Counts of folder and non-folder entries from the most recent parse; both are reset to zero
     * whenever a new reply is parsed.
     */
    public int foldersCount = 0;
    public int filesCount = 0;
    private ArrayList<G9RestoreObject> mRestoreList = new ArrayList<>();
    Context mContext;


    public ListFilesVersions_API(Context context) {
        super(context, "GetFileVersionListMobile", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
    }

    /**
     * Lets a subclass send under another server method name while keeping this class's parsing.
     */
    protected ListFilesVersions_API(Context context, String MethodName) {
        super(context, MethodName, RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
    }

    /**
     * Rebuilds the header set from scratch so values from a previous call do not linger. Index and
     * limit page through the versions, and deleted versions are always requested. Returns this for
     * chaining.
     */
    public ListFilesVersions_API setHeaderParameters(String machineGUID, int index, int limit, String filePathHash, boolean isForColdStorage) {
        resetHeaders("GetFileVersionListMobile");
        addDefaultHeaders();
        addToHeaders("MachineGUID", machineGUID);
        addToHeaders("INDEX", String.valueOf(index));
		addToHeaders("LIMIT", String.valueOf(limit));
        addToHeaders("FilePathHash",String.valueOf(filePathHash));
        addToHeaders("ShowDeleted", "true");
        addToHeaders("IS_FOR_COLD_STORAGE", String.valueOf(isForColdStorage));
        addToHeaders("SkipAuthicateUserType", "true");
        return this;
    }

    /**
     * Returns the live list, not a copy, so it is cleared and refilled when the next successful
     * reply is parsed.
     */
    public ArrayList<G9RestoreObject> getFileList() {
        return this.mRestoreList;
    }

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
     * Clears previous results before parsing, so a reply that does not parse as XML leaves an
     * empty list and zero counts. Exceptions raised here are rethrown to the caller, while
     * problems with a single node are absorbed in parseFileNode.
     */
    private void parseData(String dataStr) {
        try {
            foldersCount = 0;
            filesCount = 0;
            mRestoreList.clear();
            Element node = null;
            Document doc = parserManager.parseXML(dataStr);
            if (doc != null) {
                Element topNode = doc.getDocumentElement();
                // getElementsByTagName searches all descendants, so File elements nested at any
                // depth are included.
                NodeList filesNodeList = topNode.getElementsByTagName("File");
                for (int i = 0; i < filesNodeList.getLength(); i++) {
                    node = (Element) filesNodeList.item(i);
                    parseFileNode(node);
                }
            } else {return;}

        } catch (Exception ex) {
            throw ex;
        }
    }

    private void parseFileNode(Element node) {

        try {
            Enumeration.FileType fileType = Enumeration.FileType.NotSet;
            String strSize = node.getAttribute("Size");
            // Long.valueOf throws on a non-numeric attribute; the catch below then drops the node
            // without counting it.
            long size = Long.valueOf(strSize);
            String strDate = node.getAttribute("M_Date");
            long date = Long.valueOf(strDate);
            String name = node.getAttribute("Name");//path
            String strFlag = node.getAttribute("Flag");
            int flag = Integer.valueOf(strFlag);
            String key = node.getAttribute("Key");
            String largeUrl = node.getAttribute("Large_URL");
            String mediumUrl = node.getAttribute("Medium_URL");
            String strVersionNumber = node.getAttribute("VersionNumber");
            int versionNumber = Integer.valueOf(strVersionNumber);
            String videoThumbUrl = node.getAttribute("Vid_Thumb_URL");
            // M_Date is converted before the folder test, so that test compares the converted
            // value rather than the raw attribute.
            long lastModified = AppUtil.convertFileTimeToTimeStamp(date);
            String fileName = AppUtil.getFileName(name);
            fileType = UserExtensionsUtil.getFileType(mContext,fileName);
            // An entry counts as a folder only when its name maps to no known type and both the
            // size and the converted date are -1. For example, a name with no recognised
            // extension, Size -1 and a date that converts to -1 becomes FOLDER, while the same
            // name with Size 2048 stays NotSet and is counted as a file.
            boolean isFolder = (fileType == Enumeration.FileType.NotSet)&(size == -1)&(lastModified == -1);
            if (isFolder) fileType = Enumeration.FileType.FOLDER;

            G9RestoreObject restoreObject = AppUtil.generateRestoreObject(mContext,fileType, fileName, size, "", name, "", lastModified, key, largeUrl, mediumUrl, versionNumber, flag,false, videoThumbUrl);

            if (fileType == Enumeration.FileType.FOLDER) {foldersCount++;} else {filesCount++;}

            // Permissions and the exported flag are derived from the full server path held in
            // Name.
            restoreObject.setObjectPermissions(AppUtil.getPermissionsByServerPath(name));
            restoreObject.setIsExportedType(AppUtil.isExportedTypeByServerPath(name));

            mRestoreList.add(restoreObject);

        }catch (Exception ex){}
    }
}
