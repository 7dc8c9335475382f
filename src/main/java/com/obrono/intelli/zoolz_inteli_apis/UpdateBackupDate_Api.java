package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.myapp.base.server_requests.RequestManager;

/**
 * Tells the server that this device's backup ran now (UpdateBackupDate), for its last backup date.
 */
public class UpdateBackupDate_Api extends BaseZoolzAPIs {

    public UpdateBackupDate_Api(Context context) {
        super(context, "UpdateBackupDate", RequestManager.SendResponseBroadcast.FALSE);
    }

    public UpdateBackupDate_Api setHeaderParameters() {
        resetHeaders("UpdateBackupDate");
        addDefaultHeaders();
        addToHeaders("MachineGUID", mMachineInfo.getMchGUID());
        addToHeaders("BackupDate", com.obrono.intelli.utility.AppUtil.sGetFileTime32CurrentTimeStamp());
        return this;
    }
}
