/*
 * Fetches the user's cold jobs and turns each child node of every Jobs element into a UserColdJob
 * appended to userColdJobList, while also tracking one icon state. setHeader sends the
 * credentials, a time stamp and Marker/Limit paging values as headers. The list and the icon state
 * live on the instance and are never cleared, so a reused instance accumulates jobs.
 * handleSuccessResponse returns a new ServerResponse carrying the raw body instead of the incoming
 * object.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.UserColdJob;
import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetUserColdJobs_API extends BaseZoolzAPIs {
    public static final String GET_USER_COLD_JOBS = "GetUserColdJobs";
    private Context mContext;
    private ArrayList<UserColdJob> userColdJobList;
    private Enumeration.IconColdJobType iconColdJobType;

    public GetUserColdJobs_API(Context context) {
        super(context, GET_USER_COLD_JOBS, RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
        userColdJobList = new ArrayList<UserColdJob>();
        // The icon stays NO_ICON until at least one job has been parsed.
        iconColdJobType=Enumeration.IconColdJobType.NO_ICON;

    }

    public GetUserColdJobs_API setHeader(String email, String password, String timeStamp, int marker, int limit) {
        // Marker and Limit are sent as decimal strings, and the insertion-ordered map keeps the
        // headers in the order they are put.
        LinkedHashMap<String, String> headersMap = new LinkedHashMap<String, String>();
        headersMap.put("Email", email);
        headersMap.put("Password", password);
        headersMap.put("TimeStamp", timeStamp);
        headersMap.put("Marker", String.valueOf(marker));
        headersMap.put("Limit", String.valueOf(limit));
        addToHeaders(headersMap);
        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
        String responseBody = serverResponse.getData().toString();
        return parseBodyData(responseBody);
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
        return super.handleFailedResponse(serverResponse);
    }

    private ServerResponse parseBodyData(String data) {
        try {
            Document xmlParse = parserManager.parseXML(data);
            if (xmlParse != null) {

                // Jobs elements are found at any depth in the document.
                NodeList nodes = xmlParse.getElementsByTagName("Jobs");
                for (int indexNode = 0; indexNode < nodes.getLength(); indexNode++) {

                    NodeList nList = nodes.item(indexNode).getChildNodes();

                    for (int i = 0; i < nList.getLength(); i++) {

                        // Every attribute read below must be present and, where parsed, numeric;
                        // otherwise a NullPointerException or NumberFormatException ends the parse
                        // and propagates, and the jobs already added stay in the list.
                        NamedNodeMap jobNode = nList.item(i).getAttributes();
                        Node idNode = jobNode.getNamedItem("ID");
                        long id = Long.parseLong(idNode.getNodeValue());
                        Node fileNameNode = jobNode.getNamedItem("FileName");
                        String filename = fileNameNode.getNodeValue();
                        Node userIdNode = jobNode.getNamedItem("UserID");
                        int userId = Integer.parseInt(userIdNode.getNodeValue());
                        Node deviceIdNode = jobNode.getNamedItem("DeviceID");
                        int deviceId = Integer.parseInt(deviceIdNode.getNodeValue());
                        Node devicePathNode = jobNode.getNamedItem("DevicePath");
                        String devicePath = devicePathNode.getNodeValue();
                        Node jobStatusNode = jobNode.getNamedItem("JobStatus");
                        int jobStatus = Integer.parseInt(jobStatusNode.getNodeValue());
                        Node jobTypeNodee = jobNode.getNamedItem("JobType");
                        String jobType = jobTypeNodee.getNodeValue();
                        Node filesCountNode = jobNode.getNamedItem("FilesCount");
                        int filesCount = Integer.parseInt(filesCountNode.getNodeValue());
                        Node createDateNode = jobNode.getNamedItem("CreateDate");
                        String createDate = createDateNode.getNodeValue();

                        // COMPLETED is set once any job's status equals the Completed ordinal and
                        // is never undone; statuses of pending, completed, pending give NOT_READY,
                        // then COMPLETED, then COMPLETED.
                        if(jobStatus == Enumeration.ColdJobStatus.Completed.ordinal())
                            iconColdJobType =  Enumeration.IconColdJobType.COMPLETED;
                        else if(iconColdJobType != Enumeration.IconColdJobType.COMPLETED )
                            iconColdJobType = Enumeration.IconColdJobType.NOT_READY;

                        // JobType and CreateDate are parsed only here, so a non-numeric value
                        // throws after the icon state has already been updated for this job.
                        UserColdJob userColdJob = new UserColdJob(id, filename, userId, deviceId, devicePath, jobStatus, Integer.parseInt(jobType), filesCount, Long.parseLong(createDate));
                        userColdJobList.add(userColdJob);
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
        // The caller gets a new ServerResponse with the raw body as its data, not the object that
        // was passed in.
        return new ServerResponse().setData(data);
    }

    public ArrayList<UserColdJob> getUserColdJobList() {
        return userColdJobList;
    }

    public Enumeration.IconColdJobType getIconColdJobType() {
        return iconColdJobType;
    }
}
