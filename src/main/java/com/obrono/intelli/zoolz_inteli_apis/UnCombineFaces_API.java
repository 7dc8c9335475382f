/*
 * Builds the JSON body of an UnCombineFaces request. setHeaderParameters must run first: it resets
 * the headers, adds the defaults and two fixed headers, and creates the mJsonBody that every
 * setter writes into. Before that call the helpers find no body, and the resulting
 * NullPointerException is caught and printed, so nothing is added. Each setter stores one key
 * through a private helper and then passes the body back to the base class with setJsonBody.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnCombineFaces_API extends BaseZoolzAPIs {

    /**
     * Created by setHeaderParameters, so each call to it discards every key set earlier.
     */
    private JSONObject mJsonBody;

    private Context mContext;
    private Gson mGson;
    public UnCombineFaces_API(Context context) {
        super(context, "UnCombineFaces", RequestManager.SendResponseBroadcast.TRUE);
        mContext = context;
        mGson = new Gson();
    }

    public UnCombineFaces_API setHeaderParameters() {

        resetHeaders("UnCombineFaces");
        addDefaultHeaders();

        addToHeaders("IsLogin","1");
        addToHeaders("VersionProtocl","10.4.8");

        mJsonBody = new JSONObject();
        setJsonBody(mJsonBody);

        return this;
    }

    public void setFaceIndexName(String faceIndexName){
        addToJsonBody("FaceIndexName", faceIndexName);
        setJsonBody(mJsonBody);
    }

    public void setFacesIDs(List<String> listFacesIds){
        addToJsonBody("FacesIDs",listFacesIds);
        setJsonBody(mJsonBody);
    }

    /**
     * Wraps the pair in a one-entry map. For ("u1", 5), FacesUserIDs becomes [{"u1":5}] and
     * UniqueDBIndcies gets the map's keys, ["u1"], not the index.
     */
    public void setUniqueDBIndexAndFacesUserIDs(String facesUserId, int uniqueDbIndex){
        HashMap<String, Integer> facesUserIDsDbIndices = new HashMap<>();
        facesUserIDsDbIndices.put(facesUserId, uniqueDbIndex);
        addToJsonBody("FacesUserIDs",facesUserIDsDbIndices);
        List<String> listUniqueDBIndcies = new ArrayList<>(facesUserIDsDbIndices.keySet());
        addToJsonBody("UniqueDBIndcies", listUniqueDBIndcies);
        setJsonBody(mJsonBody);
    }

    public void setCombinedFacesScidbIndices(List<String> listGroupFacesIds){
        addListLongToJsonBody("CombinedFacesDbIndices",listGroupFacesIds);
        setJsonBody(mJsonBody);
    }

    /**
     * Each overload removes any existing value first, so repeated calls leave only the latest
     * value under the key. Exceptions are printed, not thrown.
     */
    private void addToJsonBody(String paramKey, String paramValue){
        try {

            if (mJsonBody.has(paramKey)){
                mJsonBody.remove(paramKey);
            }
            mJsonBody.put(paramKey, paramValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String paramKey, HashMap<String, Integer> paramValue){
        try {
            if (mJsonBody.has(paramKey)){
                mJsonBody.remove(paramKey);
            }
            mJsonBody.put(paramKey, new JSONArray().put(new JSONObject(paramValue)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String paramKey, List<String> paramValue){
        try {

            if (mJsonBody.has(paramKey)){
                mJsonBody.remove(paramKey);
            }
            mJsonBody.put(paramKey, new JSONArray(paramValue));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the strings as given, the same way the List overload of addToJsonBody does.
     */
    private void addListLongToJsonBody(String paramKey, List<String> paramValue){
        try {

            if (mJsonBody.has(paramKey)){
                mJsonBody.remove(paramKey);
            }

            mJsonBody.put(paramKey, new JSONArray(paramValue));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
