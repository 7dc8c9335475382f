/*
 * Marks or unmarks a batch of files as favorites. setHeaderParameters sets the headers and
 * registers mJsonBody, and setFavoriteFilesInfo fills its Files array. A failed response queues
 * the serialized body as a pending UpdateFavorite request before the base class handles the
 * failure.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFavorite_API extends BaseZoolzAPIs {
    public UpdateFavorite_API(Context context) {
        super(context, "UpdateFavoriteFiles", RequestManager.SendResponseBroadcast.TRUE);
    }

    public JSONObject getMJsonBody() {
        return mJsonBody;
    }

    /**
     * Replaces only the field. The base class keeps the body it was given earlier until
     * setHeaderParameters or setFavoriteFilesInfo calls setJsonBody again.
     */
    public void setmJsonBody(JSONObject mJsonBody) {
        this.mJsonBody = mJsonBody;
    }

    /**
     * Initialized at declaration, so the body exists before setHeaderParameters runs, and
     * getMJsonBody is not null unless setmJsonBody was given null.
     */
    private JSONObject mJsonBody = new JSONObject();

    public UpdateFavorite_API setHeaderParameters() {

        resetHeaders("UpdateFavoriteFiles");
        addDefaultHeaders();

        addToHeaders("VersionProtocl","10.4.8");

        setJsonBody(mJsonBody);

        return this;
    }

    /**
     * Every file gets the same UpdateFavorite value, and an empty list yields an empty Files
     * array. The array is stored only after the loop, so if any put throws, Files keeps its
     * previous value.
     */
    public void setFavoriteFilesInfo(List<G9DiscoverObject> favoriteFiles, boolean isFavorite) {

        try {
            JSONArray jsonArr = new JSONArray();

            for (G9DiscoverObject g9DiscoverObject : favoriteFiles) {
                JSONObject jsonFile = new JSONObject();

                jsonFile.put("FileID", g9DiscoverObject.getFileID());
                jsonFile.put("FileGUID", g9DiscoverObject.getGUID());
                jsonFile.put("MachineGUID", g9DiscoverObject.getMachineGUID());
                jsonFile.put("FilePath", g9DiscoverObject.getFilePath());
                jsonFile.put("UserID", g9DiscoverObject.getUserID());
                jsonFile.put("FileType", g9DiscoverObject.getFileType());
                jsonFile.put("FileFlag", g9DiscoverObject.getFileFlag().getFlags());
                jsonFile.put("FileName", g9DiscoverObject.getFileName());
                jsonFile.put("UpdateFavorite", isFavorite);

                jsonArr.put(jsonFile);
            }

            mJsonBody.put("Files",jsonArr);
            setJsonBody(mJsonBody);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
        // Returns the response unchanged without calling the base implementation.
        return serverResponse;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
        addToPendingRequests(Enumeration.PendingRequestType.UpdateFavorite, getMJsonBody().toString());
        return super.handleFailedResponse(serverResponse);
    }


    /**
     * Replaces any value under paramKey with the given array. Exceptions are printed, not thrown.
     */
    private void addToJsonBody(String paramKey, JSONArray paramValue){
        try {


            if (mJsonBody.has(paramKey)){
                mJsonBody.remove(paramKey);
            }

            mJsonBody.put(paramKey, paramValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
