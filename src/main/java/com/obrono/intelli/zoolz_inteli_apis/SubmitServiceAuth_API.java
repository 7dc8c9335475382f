package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.myapp.base.server_requests.RequestManager;

/**
 * Gives the server the tokens of an online service the user signed in to (SubmitServiceAuth), so
 * that it backs the service up as one more device of the account.
 */
public class SubmitServiceAuth_API extends BaseZoolzAPIs {

    public SubmitServiceAuth_API(Context context) {
        super(context, "SubmitServiceAuth", RequestManager.SendResponseBroadcast.FALSE);
    }

    public SubmitServiceAuth_API setHeaderParameters(BasesServicesUtils.ServiceType type, String... tokens) {
        resetHeaders("SubmitServiceAuth");
        addDefaultHeaders();
        addToHeaders("ServiceType", String.valueOf(type.name()));
        StringBuilder xml = new StringBuilder("<Root><Tokens>");
        for (String token : tokens) {
            xml.append("<Token><![CDATA[").append(token == null ? "" : token).append("]]></Token>");
        }
        xml.append("</Tokens></Root>");
        setXmlBody(xml.toString());
        return this;
    }
}
