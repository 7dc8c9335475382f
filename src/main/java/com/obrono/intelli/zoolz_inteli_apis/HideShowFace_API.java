/*
 * Builds the JSON body for the "ChangeFaceVisibility" call that hides or shows faces.
 * setHeaderParameters must run first, because it creates the body object that the setters fill.
 * Each setter writes one key and hands the same object to setJsonBody again. Each addToJsonBody
 * overload removes an existing key before putting, so calling a setter twice replaces the value. A
 * successful response is returned unchanged.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideShowFace_API extends BaseZoolzAPIs {

    private Gson mGson;
    private JSONObject mJsonBody;
    private Context mContext;

    public HideShowFace_API(Context context) {
        super(context, "ChangeFaceVisibility", RequestManager.SendResponseBroadcast.TRUE);
        this.mContext = context;
        mGson = new Gson();
    }

    /**
     * Calling this again starts a fresh empty body, discarding keys set before.
     */
    public HideShowFace_API setHeaderParameters() {
        resetHeaders("ChangeFaceVisibility");
        addDefaultHeaders();
        addToHeaders("VersionProtocl", "10.4.8");
        mJsonBody = new JSONObject();
        setJsonBody(mJsonBody);
        return this;
    }

    public void setFaceIndexName(String faceIndexName) {
        addToJsonBody("FaceIndexName", faceIndexName);
        setJsonBody(mJsonBody);
    }

    public void setFacesIDs(List<String> facesIDs) {
        addToJsonBody("FacesIDs", facesIDs);
        setJsonBody(mJsonBody);
    }

    /**
     * The map goes out twice. For example, {"a":5,"b":7} gives FacesUserIDs [{"a":5,"b":7}] and
     * UniqueDBIndcies ["a","b"], with key order following the HashMap's iteration.
     */
    public void setUniqueDBIndexAndFacesUserIDs(HashMap<String, Integer> listSelectedPeopleToFacesUserIDs) {
        addToJsonBody("FacesUserIDs", listSelectedPeopleToFacesUserIDs);//List the faces userIds to be hide/show
        addToJsonBody("UniqueDBIndcies", new ArrayList<>(listSelectedPeopleToFacesUserIDs.keySet())); //List the uniqueKeys
        setJsonBody(mJsonBody);
    }

    /**
     * Wraps the whole map as a single JSON object inside a one-element array.
     */
    private void addToJsonBody(String key, HashMap<String, Integer> value) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, new JSONArray().put(new JSONObject(value)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the String.valueOf form of the enum constant as a JSON string.
     */
    public void setVisibility(Enumeration.FacesVisibility visibility) {
        addToJsonBody("Visibility", String.valueOf(visibility));
        setJsonBody(mJsonBody);
    }

    private void addToJsonBody(String key, String value) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The list becomes a JSON array of strings, replacing any earlier FacesIDs.
     */
    private void addToJsonBody(String key, List<String> value) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, new JSONArray(value));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return response;
    }
}
