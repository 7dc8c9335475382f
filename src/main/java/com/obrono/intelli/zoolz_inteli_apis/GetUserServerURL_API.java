/*
 * Looks up the user's server URL. In the gcloud flavor, sendRequest performs the call, and a
 * non-empty ServerURL value from the XML reply is saved to preferences under "server_url". In
 * every other flavor no request is sent and the listener gets an empty success response straight
 * away. setHeaderParameters chooses between the email-based lookup and the IP-address lookup.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.utility.AppUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetUserServerURL_API extends BaseZoolzAPIs {

    public GetUserServerURL_API(Context context) {
        super(context, "GetUserServerURL", RequestManager.SendResponseBroadcast.FALSE);
    }

    /**
     * When getWebServiceUrl is true, only the method name changes and no email headers are added.
     * Otherwise the email headers go onto the "GetUserServerURL" method set in the constructor.
     */
    public GetUserServerURL_API setHeaderParameters(String user, boolean getWebServiceUrl) {
        if (getWebServiceUrl) {
            //just change the web service method name
            resetHeaders("GetServerURLByIPAddress");
        } else {
            LinkedHashMap<String, String> headers = new LinkedHashMap<>();
            headers.put("Email", user);
            headers.put("CheckDeletedStatus", "true");
            headers.put("IsSigninRequest", "true");
            headers.put("DeviceOSType", "3");
            addToHeaders(headers);
        }
        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        // A parse failure gives "". That empty value is not stored under "server_url" but is
        // returned as the response data.
        String url = parseServerURL(response.getData().toString());
        if (url != null && !url.isEmpty()) {
            mySharedPreferences.SetStringPreferences("server_url", url);
        }
        response.setData(url);
        return response;
    }

    private String parseServerURL(String bodyData) {
        String url = "";
        try {
            Document doc = parserManager.parseXML(bodyData);
            if (doc != null) {
                String tag = "ServerURL";
                Element rootNode = doc.getDocumentElement();
                // Reads the ServerURL value under the document's root element.
                url = parserManager.getValue(rootNode, tag);
            }
        } catch (Exception e) {

        }
        return url;
    }

    @Override
    public void sendRequest() {
        if (AppUtil.gcloudFlavor()) {
            super.sendRequest();
        } else {
            // This bypasses handleSuccessResponse, so "server_url" in preferences is left as it
            // was.
            listener.onSuccessResponse(new ServerResponse().setState(ServerResponse.ResponseState.Success));
        }
    }
}
