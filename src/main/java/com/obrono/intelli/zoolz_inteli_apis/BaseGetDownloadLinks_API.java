/*
 * Builds a GetFilesDownloadLinks request from a list of download objects and, on success, writes
 * the server's download link and in-progress flag back onto those same objects. setParameters must
 * run before sendRequest, because it rebuilds the headers, indexes the files by hash path in
 * mFileMap and sets the JSON body. handleSuccessResponse then uses that map to match the response
 * entries and returns the map as the response data.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverDownloadObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGetDownloadLinks_API extends BaseZoolzAPIs {
    /**
     * Keyed by each file's hash path; setParameters fills it with the caller's own objects and
     * parseFileNode updates those objects in place, so a later duplicate hash path replaces an
     * earlier one.
     */
    private HashMap<String, G9DiscoverDownloadObject> mFileMap = new HashMap<>();
    private String JobID = String.valueOf(Enumeration.RestoreType.HOT_RESTORE.ordinal());
    private JSONObject mJsonBody = new JSONObject();

    protected Gson mGson;

    //region constructors
    protected BaseGetDownloadLinks_API(Context context) {
        this(context, RequestManager.SendResponseBroadcast.TRUE);
    }

    protected BaseGetDownloadLinks_API(Context context, RequestManager.SendResponseBroadcast _SendResponseBroadcast) {
        super(context, "GetFilesDownloadLinks", _SendResponseBroadcast);
        mGson = new Gson();
    }
    //endregion

    protected BaseGetDownloadLinks_API setParameters(ArrayList<G9DiscoverDownloadObject> filesList) {
        // Replacing the header map has to come first, since headers added before it would be
        // discarded.
        resetHeaders("GetFilesDownloadLinks");
        addDefaultHeaders();
        addToHeaders("VersionProtocl", "10.4.8");
        mFileMap.clear();
        for (G9DiscoverDownloadObject file : filesList)
            mFileMap.put(file.getFileHashPath(), file);
        // The list goes through Gson and back into an org.json array so it can sit inside the
        // JSONObject body; on a parse error the array stays null.
        String json = new Gson().toJson(filesList, new TypeToken<ArrayList<G9DiscoverDownloadObject>>(){}.getType());
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addToJsonBody("DownloadedFiles", jsonArray);
        setJsonBody(mJsonBody);
        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        parseData(response.getData().toString());
        // The data becomes the hash-path map, whose values are the same instances the caller
        // passed in, now carrying their links.
        response.setData(mFileMap);
        return response;
    }

    /**
     * Parses the Json String.
     *
     * @param data : Json String to parse.
     */
    private void parseData(String data) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(data);
            JSONArray filesArray = jo.optJSONArray("DownloadedFiles");
            for (int j = 0; j < filesArray.length(); j++) {
                parseFileNode(filesArray.get(j).toString());
            }
        } catch (JSONException e) {
            // Wrapping in an unchecked exception lets the base listener catch it and report the
            // call as a GeneralError failure.
            throw new RuntimeException(e);
        }
    }

    private void parseFileNode(String file) {
        G9DiscoverDownloadObject fileResponse = mGson.fromJson(file, G9DiscoverDownloadObject.class);
        // Each returned entry is matched to the sent object by hash path, and only its link and
        // in-progress flag are copied over.
        mFileMap.get(fileResponse.getFileHashPath()).setDownloadLink(fileResponse.getDownloadLink());
        mFileMap.get(fileResponse.getFileHashPath()).setFileInProgress(fileResponse.isFileInProgress());
    }

    /**
     * Add the mentioned json array to the body of the Json object.
     *
     * @param NodeName  Json Array name.
     * @param jsonArray Json Array of G9DiscoverDownloadObject.
     */
    private void addToJsonBody(String NodeName, JSONArray jsonArray) {
        try {
            // Dropping an earlier node means repeated setParameters calls send only the latest
            // list.
            if (mJsonBody.has(NodeName))
                mJsonBody.remove(NodeName);
            mJsonBody.put(NodeName, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getJobID() {
        return JobID;
    }

    public void setJobID(String jobID) {
        if (!jobID.equals(Enumeration.RestoreType.HOT_RESTORE.ordinal()))
            JobID = jobID;
    }
}
