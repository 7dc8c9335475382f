/*
 * Sends a request that gives one recognised face a new name. setHeaderParameters builds the
 * headers and a fresh JSON body from the face's IDs and the new name, then hands that body to the
 * base class. Each private addToJsonBody overload replaces any existing key before writing. A
 * success reply is returned unchanged.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.ai.AiFace;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenameFace_API extends BaseZoolzAPIs {

    private JSONObject mJsonBody;
    private Context mContext;
    private Gson mGson;
    public RenameFace_API(Context context) {
        super(context, "RenameFaces", RequestManager.SendResponseBroadcast.TRUE);
        mContext = context;
        mGson = new Gson();
    }

    public RenameFace_API setHeaderParameters(AiFace aiFace, String name) {
        resetHeaders("RenameFaces");
        addDefaultHeaders();
        addToHeaders("VersionProtocl", "10.4.8");
        addToHeaders("IsLogin", "1");
        // A new body object on each call keeps values from a previous rename out of this request.
        // The helper methods depend on this object, so they only work after this line has run.
        mJsonBody = new JSONObject();
        JSONArray jsonFacesIDs = new JSONArray();
        JSONArray jsonFacesUserIDs = new JSONArray();
        jsonFacesUserIDs.put(aiFace.getUniqueDBIndex());
        jsonFacesIDs.put(aiFace.getFaceID());
        // This FacesUserIDs array is replaced by the next call, which writes the same key again as
        // a one-element array holding a map from database index to user ID; for example, index
        // "db1" and user 7 give [{"db1":7}].
        addToJsonBody("FacesUserIDs", jsonFacesUserIDs);
        setUniqueDBIndexAndFacesUserIDs(aiFace.getUniqueDBIndex(), aiFace.getUserID());
        addToJsonBody("FacesIDs", jsonFacesIDs);
        addToJsonBody("FaceName", name);
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Before setHeaderParameters has created the body, the writes below throw inside their try
     * blocks and are only printed, so this method relies on that call having run first.
     */
    public void setUniqueDBIndexAndFacesUserIDs(String uniqueDBIndex, int facesUserIDs) {
        HashMap<String, Integer> facesUserIds = new HashMap<>();
        facesUserIds.put(uniqueDBIndex, facesUserIDs);
        addToJsonBody("FacesUserIDs", facesUserIds);
        // The key list holds exactly one entry, the given database index, and is sent as a JSON
        // array.
        List<String> UniqueDBIndeciesList = new ArrayList<>(facesUserIds.keySet());
        addToJsonBody("UniqueDBIndcies", UniqueDBIndeciesList);
        setJsonBody(mJsonBody);
    }


    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return response;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    /**
     * Adds the specified String value with specified key to JSON Object holding the request body
     *
     * @param key
     * @param val
     */
    private void addToJsonBody(String key, String val) {
        try {
            // Any failure, including a body that has not been created yet, is caught and printed,
            // and the body is left unchanged.
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            mJsonBody.put(key, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the specified JSONArray value with specified key to JSON Object holding the request body
     *
     * @param key
     * @param val
     */
    private void addToJsonBody(String key, JSONArray val) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            mJsonBody.put(key, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a Map, wrapped in a JSONArray, with specified key to JSON Object holding the request body
     *
     * @param key
     * @param val
     */
    private void addToJsonBody(String key, HashMap<String, Integer> val) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            // The map becomes one JSON object wrapped in a single-element array.
            mJsonBody.put(key, new JSONArray().put(new JSONObject(val)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String key, List<String> val) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            // The strings in the list become array elements in list order.
            mJsonBody.put(key, new JSONArray(val));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
