/*
 * Asks the "GetAppShareLink" endpoint for a share link, sending a JSON body held in mJsonBody.
 * setSharedFilesInfo and the two flag setters change that object and pass it to setJsonBody again
 * after each change. setHeaderParameters rebuilds the headers, adds a protocol version header and
 * switches to the synchronous client. On success, parseResponse stores the ShareLink value, which
 * getVideosShareLink returns.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareVideoLink_API extends BaseZoolzAPIs {

	private String shareVideoLink;
	/**
	 * The single body object that every setter edits; each change is registered again through
	 * setJsonBody.
	 */
	private JSONObject mJsonBody = new JSONObject();
	private Gson mGson;

	public GetShareVideoLink_API(Context context) {
		super(context, "GetAppShareLink", RequestManager.SendResponseBroadcast.FALSE);
		mGson = new Gson();
	}

	public GetShareVideoLink_API setHeaderParameters() {

		resetHeaders("GetAppShareLink");
		addDefaultHeaders();
		addToHeaders("VersionProtocl", "10.4.8");

		setJsonBody(mJsonBody);

		useSyncHTTPClient();

		return this;
	}

	public void setSharedFilesInfo(List<G9DiscoverObject> obj_discoverlist) {

		// One object is built per entry, and an entry whose put fails is still added partly
		// filled; an empty list sends an empty SharedFilesInfo array.
		JSONArray results = new JSONArray();
		JSONObject oJsonObjectX;
		for (G9DiscoverObject obj : obj_discoverlist) {
			oJsonObjectX = new JSONObject();
			try {
				oJsonObjectX.put("MachineGUID", obj.getMachineGUID());
				oJsonObjectX.put("GUID", obj.getGUID());
				oJsonObjectX.put("FileID", obj.getFileID());
				oJsonObjectX.put("Path", obj.getFilePath());

				// Any entry that is not the latest version sets IsThereVersionShared to "true";
				// this loop never sets it to false.
				if (!obj.getIsLatest()) {
					this.setIsThereVersionShared(true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			results.put(oJsonObjectX);
		}
		addToJsonBody("SharedFilesInfo", results);

		setJsonBody(mJsonBody);
	}

	public GetShareVideoLink_API setIsThereVersionShared(boolean isVersion) {

		// The flag is stored as the string "true" or "false", not as a JSON boolean.
		addToJsonBody("IsThereVersionShared", String.valueOf(isVersion));
		setJsonBody(mJsonBody);
		return this;
	}

	public GetShareVideoLink_API setIsThereFolderShared(boolean isFolder) {

		addToJsonBody("IsThereFolderShared", String.valueOf(isFolder));
		setJsonBody(mJsonBody);
		return this;
	}

	@Override
	protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
		String responseBody = serverResponse.getData().toString();
		parseResponse(responseBody);
		return serverResponse;
	}

	@Override
	protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
		return super.handleFailedResponse(serverResponse);
	}

	private void parseResponse(String responseBody) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(responseBody);
			// optString gives an empty string when ShareLink is absent; invalid JSON leaves the
			// link at its earlier value, which starts as null.
			shareVideoLink = jsonObj.optString("ShareLink");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getVideosShareLink() {
		return shareVideoLink;
	}

	/**
	 * Body section
	 */

	private void addToJsonBody(String key, String value) {
		// The existing key is removed before putting, so the latest call for a key replaces its
		// earlier value.
		try {
			if (mJsonBody.has(key))
				mJsonBody.remove(key);

			mJsonBody.put(key, value);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void addToJsonBody(String key, JSONArray obj) {
		try {
			if (mJsonBody.has(key))
				mJsonBody.remove(key);

			mJsonBody.put(key, obj);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
