/*
 * Requests possible face matches for a browsed machine, reusing the parent's face request and JSON
 * body helpers with its own method name and headers.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class PossibleMachManager_API extends AIFaces_API {

    /**
     * Holds the object the parent field refers to at construction, which setJsonBody below sends.
     */
    private JSONObject mJsonBody = super.mJsonBody;

    public PossibleMachManager_API(Context context) {
        super(context);
    }

    @Override
    public PossibleMachManager_API setHeaderParameters(String machineGUID) {
        resetHeaders("ListPossibleMatchesFaces");
        addDefaultHeaders();
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "10.4.8");
        addToHeaders("BrowseMachineGUID", machineGUID);
        return this;

    }

    public void setUniqueDBIndex(String uniqueDBIndex, List<String> combinedDbIndices) {
        addToJsonBody("UniqueDBIndex", uniqueDBIndex);
        addListToJson("CombinedDBIndices", combinedDbIndices);
        setJsonBody(mJsonBody);
    }

}
