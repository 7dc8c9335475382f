package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.server_requests.RequestManager;

import org.json.JSONObject;

/**
 * Lists one folder of a backed-up device for the discover page (BrowseFiles), a page at a time:
 * the answer is JSON, {"Files": [...], "NextMarker": "..."}.
 */
public class DiscoverPageBrowse_API extends BaseZoolzAPIs {

    private final JSONObject mJsonBody = new JSONObject();

    public DiscoverPageBrowse_API(Context context) {
        super(context, "BrowseFiles", RequestManager.SendResponseBroadcast.FALSE);
    }

    private void addToJsonBody(String tag, Object value) {
        try {
            mJsonBody.put(tag, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DiscoverPageBrowse_API setPageFrom(int pageFrom) {
        addToJsonBody("PageFrom", String.valueOf(pageFrom));
        return this;
    }

    public DiscoverPageBrowse_API setPageLimit(int pageLimit) {
        addToJsonBody("PageLimit", String.valueOf(pageLimit));
        return this;
    }

    /** The server path of the folder to list. */
    public DiscoverPageBrowse_API setFilterPath(String path) {
        addToJsonBody("FilterPath", path == null ? "" : path);
        return this;
    }

    /** Where the previous page ended, as the server told it. */
    public DiscoverPageBrowse_API setNextMarker(String marker) {
        addToJsonBody("NextMarker", marker == null ? "" : marker);
        return this;
    }

    public DiscoverPageBrowse_API setSortType(Enumeration.SortType sortType) {
        addToJsonBody("SortType", String.valueOf(sortType.getValue()));
        return this;
    }

    /** The device listed and the kinds of file kept in the listing. */
    public DiscoverPageBrowse_API setHeaderParameters(String machineGUID, Enumeration.FileTypeFlags filter) {
        resetHeaders("BrowseFiles");
        addDefaultHeaders();
        addToHeaders("BrowseMachineGUID", machineGUID == null ? "" : machineGUID);
        addToHeaders("VersionProtocl", "10.4.8");
        addToJsonBody("TypeFilter", String.valueOf((filter == null ? Enumeration.FileTypeFlags.All : filter).getFlagValue()));
        setJsonBody(mJsonBody);
        useSyncHTTPClient();
        return this;
    }
}
