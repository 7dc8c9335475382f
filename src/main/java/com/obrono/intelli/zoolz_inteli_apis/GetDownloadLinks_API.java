package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverDownloadObject;
import com.myapp.base.server_requests.RequestManager;

import java.util.ArrayList;

/**
 * Asks for the download links of files given as download objects (a hash path and the copy
 * wanted: original, a thumbnail, or a transcoded copy); the answer's data is the map of those
 * objects by hash path, each with its link.
 */
public class GetDownloadLinks_API extends BaseGetDownloadLinks_API {

    public GetDownloadLinks_API(Context context, RequestManager.SendResponseBroadcast sendResponseBroadcast) {
        super(context, sendResponseBroadcast);
    }

    public GetDownloadLinks_API setHeaderParameters(ArrayList<G9DiscoverDownloadObject> files) {
        setParameters(files);
        return this;
    }
}
