/*
 * Builds and sends a ListFaces request whose JSON body holds face filters, paging and sort
 * settings, then keeps the parsed reply for later reads. setHeaderParameters resets the headers,
 * adds the login, protocol and machine GUID headers and switches to the synchronous client. The
 * setters then each edit the shared mJsonBody and pass it to setJsonBody again. A successful
 * response is decoded with Gson into one AiFacesReturnResult that the getters read. Of those
 * getters, only getAllowedFacesSciDBIDs checks for a missing result, returning an empty list.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.entities.ai.AiFacesReturnResult;
import com.obrono.intelli.entities.ai.FaceEntitiy;
import com.obrono.intelli.enumerations.Enumeration;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AIFaces_API extends BaseZoolzAPIs {

    private Gson mGson;
    protected JSONObject mJsonBody;
    private AiFacesReturnResult aiFacesReturnResult;

    public AIFaces_API(Context mContext) {
        super(mContext, "ListFaces", RequestManager.SendResponseBroadcast.FALSE);
        mJsonBody = new JSONObject();
        mGson = new Gson();
    }

    public AIFaces_API setHeaderParameters(String guid) {


        resetHeaders("ListFaces");

        addDefaultHeaders();
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "10.4.8");
        addToHeaders("BrowseMachineGUID", guid);
        setJsonBody(mJsonBody);

        useSyncHTTPClient();

        return this;
    }


    /**
     * Each entity is serialized with its own toJson into a JSON array under AllowedFacesDBIDs,
     * replacing any earlier list.
     */
    public void setAllowedFacesDBIDs(List<FaceEntitiy> items) {
        addListToJsonBody("AllowedFacesDBIDs", items);
        setJsonBody(mJsonBody);
    }


    public void setFaceSciDBIDs(List<List<String>> oldSciDBFIds) {
        addToJsonBody("FaceDBIDs", oldSciDBFIds);
        setJsonBody(mJsonBody);

    }

    public void setSearchDeletedFaces(boolean SearchDeletedFaces) {
        // Values go into the body as strings, so true is sent as "true" and setPageFrom(20) as
        // "20", not as JSON booleans or numbers.
        addToJsonBody("SearchDeletedFaces", String.valueOf(SearchDeletedFaces));
        setJsonBody(mJsonBody);
    }

    public void setSearchHiddenFaces(boolean SearchHiddenFaces) {
        addToJsonBody("SearchHiddenFaces", String.valueOf(SearchHiddenFaces));
        setJsonBody(mJsonBody);
    }

    public void setPageFrom(int PageFrom) {
        addToJsonBody("PageFrom", String.valueOf(PageFrom));
        setJsonBody(mJsonBody);
    }

    public void setPageLimit(int PageLimit) {
        addToJsonBody("PageLimit", String.valueOf(PageLimit));
        setJsonBody(mJsonBody);
    }

    public void setSortOrder(Enumeration.FaceSortOrder sortOrder) {
        // Sends the enum's getValue() code, not its ordinal.
        addToJsonBody("SortOrder", String.valueOf(sortOrder.getValue()));
        setJsonBody(mJsonBody);
    }

    public void showTopOnly(boolean topMatchesOnly) {
        addToJsonBody("TopMatchesOnly", String.valueOf(topMatchesOnly));
        setJsonBody(mJsonBody);
    }

    public void setShowTopThreashold(int showTopThreashold) {
        addToJsonBody("TopMatchesThreshold", String.valueOf(showTopThreashold));
        setJsonBody(mJsonBody);
    }

    /**
     * A later call with the same tag replaces the earlier value; if put fails, the exception is
     * only printed and the tag is left absent.
     */
    protected void addToJsonBody(String tag, String val) {
        try {
            if (mJsonBody.has(tag))
                mJsonBody.remove(tag);

            mJsonBody.put(tag, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void addListToJson(String tag, List<String> filesList) {
        try {
            if (mJsonBody.has(tag))
                mJsonBody.remove(tag);

            mJsonBody.put(tag, new JSONArray(filesList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {

        // Replaces any earlier parsed result, so the getters reflect the most recent successful
        // response.
        aiFacesReturnResult = mGson.fromJson(response.getData().toString(), AiFacesReturnResult.class);
        return response;
    }

    public List<AiFace> getAiFacesList() {
        return aiFacesReturnResult.getFaces();
    }

    public List<FaceEntitiy> getAllowedFacesSciDBIDs() {
        if (aiFacesReturnResult == null)
            return new ArrayList<>();
        return aiFacesReturnResult.getAllowedFacesDBIDs();
    }

    public List<FaceEntitiy> getRelatedFacesDBIDs() {
        return aiFacesReturnResult.getRelatedFacesDBIDs();
    }

    public boolean isLast() {
        return aiFacesReturnResult.isLast();
    }

    /**
     * JSONArray wraps each inner list as its own array, so [[a, b], [c]] is sent as nested arrays
     * under the tag.
     */
    private void addToJsonBody(String tag, List<List<String>> val) {
        try {
            if (mJsonBody.has(tag))
                mJsonBody.remove(tag);

            mJsonBody.put(tag, new JSONArray(val));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag is removed before the loop, so a null list throws inside the try, is printed, and
     * leaves the tag absent; an empty list yields [].
     */
    private void addListToJsonBody(String tag, List<FaceEntitiy> userObjectsList) {
        JSONArray Json_Array = new JSONArray();
        try {
            if (mJsonBody.has(tag))
                mJsonBody.remove(tag);

            for (FaceEntitiy obj : userObjectsList) {
                Json_Array.put(obj.toJson());
            }
            mJsonBody.put(tag, Json_Array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
