/*
 * Sends an UpdateDeviceFlags request made only of headers. After construction, setHeaderParameters
 * resets the headers, adds the defaults, then adds the machine GUID and fixed DeviceFlag and
 * OperationType values, and returns this for chaining.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.myapp.base.server_requests.RequestManager;

public class UpdateMigratedDB_API extends BaseZoolzAPIs {

    private Context mContext;

    public UpdateMigratedDB_API(Context context) {
        super(context, "UpdateDeviceFlags", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
    }

    public UpdateMigratedDB_API setHeaderParameters() {

        resetHeaders("UpdateDeviceFlags");
        addDefaultHeaders();

        addToHeaders("MachineGUID", mMachineInfo.getMchGUID());
        addToHeaders("DeviceFlag", "2048");
        addToHeaders("OperationType","0");

        return this;
    }
}
