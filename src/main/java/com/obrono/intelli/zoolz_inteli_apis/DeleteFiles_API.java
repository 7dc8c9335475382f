/*
 * Sends a DeleteFiles request with PermanentDelete set and a JSON body whose DeletedFiles array
 * lists the files to remove. The body object is created once per instance and reused.
 * setHeaderParameters attaches it, and setDeleteFilesList replaces its DeletedFiles entry and
 * attaches it again. When a response fails with any state other than ServiceError, the same body
 * is stored as a pending DeleteFiles request.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DeleteFileObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFiles_API extends BaseZoolzAPIs {

	private JSONObject mJsonBody = new JSONObject();

	public DeleteFiles_API(Context context) {

		super(context, "DeleteFiles", RequestManager.SendResponseBroadcast.FALSE);

	}

	public DeleteFiles_API setHeaderParameters() {

		resetHeaders("DeleteFiles");
		addDefaultHeaders();

        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("PermanentDelete", "true");
		addToHeaders("VersionProtocl", "10.4.8");
		setJsonBody(mJsonBody);
		return this;
	}

    @Override
    public void sendRequest() {
        super.sendRequest();
    }

    public void setDeleteFilesList(ArrayList<G9DeleteFileObject> deleteFileObjects){
        Gson gsonObj = new Gson();
        // The TypeToken gives Gson the list's element type; the JSON text is then parsed into an
        // org.json array, and a parse failure leaves filesArray null.
        String jsonFiles = gsonObj.toJson(deleteFileObjects, new TypeToken<ArrayList<G9DeleteFileObject>>() {}.getType());
        JSONArray filesArray = null;
        try {
            filesArray = new JSONArray(jsonFiles);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addToJsonBody("DeletedFiles", filesArray);
        setJsonBody(mJsonBody);
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
        // ServiceError responses are not queued; every other failed state is added to the pending
        // requests.
        if(serverResponse.getState() != ServerResponse.ResponseState.ServiceError){
            addToPendingRequests(Enumeration.PendingRequestType.DeleteFiles, mJsonBody);
        }
        return super.handleFailedResponse(serverResponse);
    }

    private void addToJsonBody(String key, JSONArray jsonArrayOfObjects) {
        try{
            if(mJsonBody.has(key)){
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, jsonArrayOfObjects);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void canelRequests(){
        cancelRequests();
    }

    /**
     * Parses a JSON string into an object before passing it on; invalid JSON throws JSONException
     * to the caller.
     */
    public BaseZoolzAPIs setJsonBody(String json) throws JSONException {
        return super.setJsonBody(new JSONObject(json));
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
        return serverResponse;
    }
}
