/*
 * Sets up a GET request that downloads the file described by a DownloadEntity, with a timeout of
 * 30 minutes. The entity goes to the base class through setDownloadFileEntity. A successful
 * response is handed back unchanged, and cancelRequest stops the transfer.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.Utility.G9Log;
import com.myapp.base.server_requests.DownloadEntity;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

public class DownloadFile_API extends BaseZoolzAPIs {
	private String TAG = getClass().getSimpleName();
	private G9Log mG9Log;
	Context mContext;

	public DownloadFile_API(Context context,
			RequestManager.SendResponseBroadcast sendResponseBroadcast) {
		super(context, "", sendResponseBroadcast);
		mG9Log = G9Log.getInstance(context, getClass());
		mContext = context;
		apiRequestType = RequestTypes.GET;
		// 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
		RequestTimeout = 30 * 60 * 1000;
	}

	public void setDownloadFileEntity(DownloadEntity downloadEntity) {
		// getFile() must return a file here, because its name is read for the log line.
		mG9Log.Log(TAG, " :: DownloadEntity Destination URl :: " + downloadEntity.getDestinationURL());
		mG9Log.Log(TAG, " :: DownloadEntity FileName :: " + downloadEntity.getFile().getName());
		setDownloadEntity(downloadEntity);
	}

	private void parseHeadersData(LinkedHashMap<String, String> headers) {
	}

	@Override
	protected ServerResponse handleSuccessResponse(ServerResponse response) {
		// parseHeadersData has an empty body, so the response headers are read but nothing is
		// kept.
		parseHeadersData(response.getHeaders());

		return response;
	}

	@Override
	protected ServerResponse handleFailedResponse(ServerResponse response) {

		return super.handleFailedResponse(response);
	}

	public void cancelRequest() {
		cancelRequests();
	}
}
