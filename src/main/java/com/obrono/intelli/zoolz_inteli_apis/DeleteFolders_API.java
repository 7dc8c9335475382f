/*
 * Sends a DeleteFolders request that carries the machine GUID and folder IDs as headers and has no
 * body; success returns the response unchanged, and failure handling is left to the base class.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

public class DeleteFolders_API extends BaseZoolzAPIs {

	
	public DeleteFolders_API(Context context) {
		super(context, "DeleteFolders", RequestManager.SendResponseBroadcast.FALSE);
	}

	public DeleteFolders_API setHeaderParameters(String machineGUID,
			String deleteFolderIDs) {

		addDefaultHeaders();
		addToHeaders("machineGUID", machineGUID);
		
		// The folder IDs go in one header string, exactly as the caller formats them.
		addToHeaders("FoldersIDs", deleteFolderIDs);

		return this;
	}

	@Override
	protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
		return super.handleFailedResponse(serverResponse);
	}

	@Override
	protected ServerResponse handleSuccessResponse(
			ServerResponse serverResponse) {
		return serverResponse;
	}

}
