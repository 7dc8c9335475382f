/*
 * Builds and sends a CombineFaces request with a JSON body listing the faces to merge, and turns
 * the server's reply into the dominant face from that list. setHeaderParameters creates a fresh
 * body object, so it must precede setFaceIndexName and setFaces, which write keys into that object
 * and hand it back to setJsonBody. setFaces also keeps the original AiFace list.
 * handleSuccessResponse searches that list for the face whose unique DB index matches the dominant
 * index the server returns.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.entities.ai.CombineFaceResultObject;
import com.obrono.intelli.entities.ai.CombineFacesRequestObject;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CombineFaces_API extends BaseZoolzAPIs {

	private JSONObject mJsonBody;
	private Gson mGson;
    private List<AiFace> faceslist;
	private Context mContext;
	private boolean isSendResponseBroadcast;

	public CombineFaces_API(Context context, RequestManager.SendResponseBroadcast sendResponseBroadcast) {
		super(context, "CombineFaces", sendResponseBroadcast);
		mContext = context;
		mGson = new Gson();
	}

	public CombineFaces_API setHeaderParameters() {
		resetHeaders("CombineFaces");
		addDefaultHeaders();
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "10.4.8");
		mJsonBody = new JSONObject();
		setJsonBody(mJsonBody);
		return this;
	}

	public void setFaceIndexName(String faceIndexNameLocal) {
		addToJsonBody("FaceIndexName", faceIndexNameLocal);
		setJsonBody(mJsonBody);
	}

	public void setFaces(List<AiFace> list) {
        faceslist = list;
		addToJsonBody("Faces", getSelectedListFacesForCombine(list));
		setJsonBody(mJsonBody);
	}

	/**
	 * Replaces any existing value for the key; an exception, such as a null body when
	 * setHeaderParameters has not run, is printed and the key is left unset.
	 */
	private void addToJsonBody(String key, String value) {
		try{
			if(mJsonBody.has(key)){
				mJsonBody.remove(key);
			}
			mJsonBody.put(key, (Object)value);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Each element is serialized with Gson and re-parsed into a JSONObject; an element that fails
	 * is printed and skipped, so the array can end up shorter than the list.
	 */
	private void addToJsonBody(String key, List objectList){
		JSONArray array = new JSONArray();
		for (Object object : objectList) {
			try {
				array.put(new JSONObject(mGson.toJson(object)));
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		try{
			if(mJsonBody.has(key)){
				mJsonBody.remove(key);
			}
			mJsonBody.put(key, (Object)array);
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
		try{
			// Any exception while parsing or matching, including a null face list when setFaces
			// was not called, is printed and the response is returned with its data unchanged.
			CombineFaceResultObject result = mGson.fromJson(serverResponse.getData().toString(), CombineFaceResultObject.class);
            AiFace dominantDbIndex = null;
            for (AiFace f : faceslist) {
                if (f.getUniqueDBIndex().equals(result.getDominantFaceDBIndex()))
                {
                    dominantDbIndex = f;
                    break;
                }
            }
            // If no face matches, the response data becomes null; otherwise it is the matched
            // AiFace, now carrying the combined DB indexes.
            if (dominantDbIndex!=null)
                dominantDbIndex.setCombinedFacesIDs(result.getCombinedFacesDBIndex());
            serverResponse.setData(dominantDbIndex);
		}catch (Exception e){
			e.printStackTrace();
		}
		return serverResponse;
	}

	@Override
	protected void handlerServerErrors(ServerResponse serverResponse) {
		super.handlerServerErrors(serverResponse);
	}

    /**
     * Maps each AiFace to a request object holding its name, face ID, unique DB index and DB
     * indexes, keeping the list order.
     */
    private List<CombineFacesRequestObject> getSelectedListFacesForCombine(List<AiFace> list)
    {
        List<CombineFacesRequestObject> selectedFacesList = new ArrayList<>();
        CombineFacesRequestObject pObj;
        for (AiFace aiFace : list)
        {
            pObj = new CombineFacesRequestObject();
            pObj.setName(aiFace.getFaceName());
            pObj.setFaceID(aiFace.getFaceID());
            pObj.setUniqueDBIndex(aiFace.getUniqueDBIndex());
            pObj.setDBIndices(aiFace.getFaceDBIndex());
            selectedFacesList.add(pObj);
        }
        return selectedFacesList;
    }

}
