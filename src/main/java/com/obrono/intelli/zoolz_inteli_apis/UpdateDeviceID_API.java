/*
 * Sends a device-identifier update with no JSON body. setHeaderParameters clears the headers, adds
 * the defaults, then adds the machine GUID, the new IMEI and the new serial number, and returns
 * this so the call can be chained.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.myapp.base.server_requests.RequestManager;

public class UpdateDeviceID_API extends BaseZoolzAPIs {

    private Context mContext;

    public UpdateDeviceID_API(Context context) {
        super(context, "UpdateDeviceID", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
    }

    public UpdateDeviceID_API setHeaderParameters(String newSN, String newIMEI) {

        resetHeaders("UpdateDeviceIdentifier");
        addDefaultHeaders();

        addToHeaders("MachineGUID", mMachineInfo.getMchGUID());
        addToHeaders("NewIMEI", newIMEI);
        addToHeaders("NewSN", newSN);

        return this;
    }
}
