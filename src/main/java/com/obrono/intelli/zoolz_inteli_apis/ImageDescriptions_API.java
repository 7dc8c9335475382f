/*
 * Requests AI descriptions for one image through "GetAIDescription", using the synchronous client.
 * The JSON body holds IndexName, BucketPath, GUID and IsColdStorage. It is created in the
 * constructor, so setters can run before or after setHeaderParameters; each setter hands the same
 * object back to setJsonBody. On success, the body is parsed as a JSON array of strings into
 * listDescriptions.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageDescriptions_API extends BaseZoolzAPIs {

    private Gson mGson;
    private JSONObject mJsonBody;
    private ArrayList<String> listDescriptions;

    public ImageDescriptions_API(Context context) {
        super(context, "GetAIDescription", RequestManager.SendResponseBroadcast.TRUE);
        mJsonBody = new JSONObject();
        mGson = new Gson();
        listDescriptions = new ArrayList<>();
    }

    public ImageDescriptions_API setHeaderParameters() {
        resetHeaders("GetAIDescription");
        addDefaultHeaders();
        addToHeaders("VersionProtocl", "10.4.8");
        setJsonBody(mJsonBody);
        useSyncHTTPClient();
        return this;
    }

    public void setIndexName(String indexName) {
        addToJsonBody("IndexName", indexName);
        setJsonBody(mJsonBody);
    }

    public void setBucketPath(String bucketPath) {
        addToJsonBody("BucketPath", bucketPath);
        setJsonBody(mJsonBody);
    }

    public void setGUID(String guid) {
        addToJsonBody("GUID", guid);
        setJsonBody(mJsonBody);
    }

    /**
     * The flag is sent as the string "true" or "false", not as a JSON boolean.
     */
    public void isColdStorageFile(boolean isColdStorage) {
        addToJsonBody("IsColdStorage", isColdStorage + "");
        setJsonBody(mJsonBody);
    }

    /**
     * Removing the key first means a repeated setter replaces the value.
     */
    protected void addToJsonBody(String key, String value) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // The reply must be a JSON array of strings; ["beach","sunset"] yields two entries. The
        // list is cleared before filling, so it holds only the latest reply.
        List<String> temp = mGson.fromJson(response.getData().toString(), type);
        listDescriptions.clear();
        listDescriptions.addAll(temp);
        return response;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    /**
     * Returns the live list, which is refilled on each successful response.
     */
    public ArrayList<String> getListDescriptions() {
        return listDescriptions;
    }
}
