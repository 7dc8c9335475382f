/*
 * Sends the "GetUserJobFiles" request and turns its XML reply into a list of G9RestoreObject
 * entries for one job. setHeader supplies the credentials, timestamp, paging values and job ID. On
 * success, every child node of every "Files" element becomes one restore object, appended to
 * g9RestoreObjectList. The caller reads that list afterwards through getRestoreObjectList. The
 * shown code only appends to the list and never clears it, so reusing an instance keeps entries
 * from earlier responses.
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
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetUserJobFiles_API extends BaseZoolzAPIs {

    public static final String GET_USER_JOB_FILES = "GetUserJobFiles";

    /**
     * Created empty in the constructor and only appended to by parseBodyData, once per file node.
     */
    private ArrayList<G9RestoreObject> g9RestoreObjectList;
    private Context mContext;

    public GetUserJobFiles_API(Context context) {
        super(context, GET_USER_JOB_FILES, RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
        g9RestoreObjectList = new ArrayList<>();
    }

    /**
     * Headers are kept in insertion order by the LinkedHashMap. Marker and limit are sent as
     * decimal strings, and String.valueOf turns a null jobID into the text "null".
     */
    public GetUserJobFiles_API setHeader(String email, String pass, String timeStamp, int marker, int limit, String jobID) {
        LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Email", email);
        headers.put("Password", pass);
        headers.put("TimeStamp", timeStamp);
        headers.put("Marker", String.valueOf(marker));
        headers.put("Limit", String.valueOf(limit));
        headers.put("JobID", String.valueOf(jobID));
        addToHeaders(headers);
        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {

        // The caller gets a new ServerResponse holding only the raw body. The parsed files are
        // read through getRestoreObjectList, not from this response.
        return parseBodyData(response.getData().toString());
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    private ServerResponse parseBodyData(String bodyData) {
        try {
            Document doc = parserManager.parseXML(bodyData);
            if (doc != null) {
                NodeList nList;
                Node machine;
                nList = doc.getElementsByTagName("Files");
                // Each child node is read as a file and must carry the attributes ID, FileName,
                // FileParentPath, FileStatus, Size, ModificationDate and URL. A missing or
                // non-numeric one throws, which the catch below rethrows.
                for (int i = 0; i < nList.getLength(); i++) {
                    machine = nList.item(i);
                    NodeList childs = machine.getChildNodes();
                    for (int j = 0; j < childs.getLength(); j++) {
                        Node file = childs.item(j);
                        //file content
                        long g9ID = Long.parseLong(file.getAttributes().getNamedItem("ID").getNodeValue());
                        String fileName = file.getAttributes().getNamedItem("FileName").getNodeValue();
                        // The display name is FileName up to the first '*', so "a.jpg*2" becomes
                        // "a.jpg". The full FileName is still used for the type lookup and as the
                        // object's name.
                        String displayName = formatFileName(fileName);
                        String fileParentPath = removeAdditionalDataAndReturnPath(file.getAttributes().getNamedItem("FileParentPath").getNodeValue());
                        // No separator is inserted, so "docs/sub/" plus "a.jpg" gives
                        // "docs/sub/a.jpg" only because the parent path already ends in '/'.
                        String filePath = fileParentPath + displayName;
                        int fileStatusType = Integer.parseInt(file.getAttributes().getNamedItem("FileStatus").getNodeValue());
                        long fileSize = Long.parseLong(file.getAttributes().getNamedItem("Size").getNodeValue());
                        long creationTime = Long.parseLong(file.getAttributes().getNamedItem("ModificationDate").getNodeValue());
                        String fileDownloadURL = file.getAttributes().getNamedItem("URL").getNodeValue();

                        Enumeration.FileType fileType = UserExtensionsUtil.getFileType(mContext, fileName);

                        // A size of -1 marks a folder and overrides the extension-based type.
                        if (fileSize == -1) {
                            fileType = Enumeration.FileType.FOLDER;
                        }

                        G9RestoreObject g9RestoreObject = AppUtil.generateRestoreObject(
                                mContext,
                                fileType,
                                fileName,
                                fileSize, //size
                                "", //restoreMachineName
                                filePath, //filePath
                                fileDownloadURL, //fileDownloadUrl
                                creationTime, //creationTime
                                String.valueOf(g9ID), //g9ID
                                "",
                                "",
                                -1, //critical file type
                                0,
                                false, //isChange
                                "" //compressedPath
                        );

                        //add to list
                        g9RestoreObjectList.add(g9RestoreObject);
                    }
                }

            }

        } catch (Exception ex) {
            // The exception reaches the request pipeline, and files parsed before the failure stay
            // in the list.
            throw ex;
        }
        return new ServerResponse().setData(bodyData);
    }

    /**
     * Drops the first three '/'-separated segments and keeps the rest whole, because the split
     * limit is 4. For example, "a/b/c/docs/sub/" splits into ["a","b","c","docs/sub/"] and returns
     * "docs/sub/". Input with fewer than three slashes yields "".
     */
    public String removeAdditionalDataAndReturnPath(String s) {
        String[] arrOfStrings = s.split("/", 4);
        String path = "";
        for (int i = 3; i < arrOfStrings.length; i++) {
            path += arrOfStrings[i];
        }
        return path;
    }

    /**
     * '*' is escaped because split takes a regex. Input without '*' is returned whole.
     */
    public String formatFileName(String s) {
        String[] arrayOfString = s.split("\\*");
        return arrayOfString[0];
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<G9RestoreObject> getRestoreObjectList() {
        return g9RestoreObjectList;
    }
}
