package com.obrono.intelli.entities;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

/**
 * Told about a request for download links.
 */
public interface GetDownloadListener {

    void onGetLinksStarted();

    void onGetLinksSuccess(ServerResponse response, ArrayList<G9DiscoverObject> itemsWithDownloadLinks);

    void onGetLinksFailed(ServerResponse serverResponse);
}
