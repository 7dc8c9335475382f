/*
 * Configures the "GetLifeEmoji" request. Its headers come from resetHeaders, the defaults and
 * three fixed flags, and it uses the synchronous client. The JSON body holds only Count. No
 * response handler is overridden, so replies are handled entirely by the base class.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.myapp.base.server_requests.RequestManager;

import org.json.JSONObject;

public class LifeEmoji_API extends BaseZoolzAPIs {

    private JSONObject mJsonBody;

    public LifeEmoji_API(Context context) {
        super(context, "GetLifeEmoji", RequestManager.SendResponseBroadcast.FALSE);
        mJsonBody = new JSONObject();
    }

    public LifeEmoji_API setHeaderParameters() {
        resetHeaders("GetLifeEmoji");
        addDefaultHeaders();
        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "10.4.8");
        setJsonBody(mJsonBody);
        useSyncHTTPClient();
        return this;
    }

    /**
     * Count is stored as a JSON number, replacing any earlier value.
     */
    public void setDefaultCount(int faceCount) {
        addToJsonBody("Count", faceCount);
        setJsonBody(mJsonBody);
    }

    /**
     * Removing an existing key first means repeated calls replace rather than duplicate.
     */
    private void addToJsonBody(String key, int value) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
