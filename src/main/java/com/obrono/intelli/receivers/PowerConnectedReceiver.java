/*
 * On power connection, before API 24, records that the device is plugged in and may start the
 * backup service. Backup starts only when auto-upload is set to run on charging or a backup should
 * resume, auto-upload is enabled, and the account status does not block it.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

/**
 * this broadcast only works on pre Api 24
 */
public class PowerConnectedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ajkhasjkghajkhg", "hhhhhh");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        G9Log oG9Log = G9Log.getInstance(context, getClass());
        oG9Log.Log("PowerConnectedReceiver Receiver onReceive was called ...");
        // Recorded before any backup check, so the plugged-in flag is set even when no backup
        // starts.
        SharedPrefUtil.setDevicePluggedInStatus(context, true);

        if (BackupControlUtil.getAutoUploadStatus(context) == Enumeration.AutoUploadStatus.On_Charging
                || BackupControlUtil.shouldResumeBackup(context)) {
            oG9Log.Log("PowerConnectedReceiver getAccountStatus = " + new AccountInfoUtil(context).getAccountStatus());

            if (BackupControlUtil.isAutoUploadEnabled(context)) {
                if (canStartBackupService(context)) {
                    oG9Log.Log("PowerConnectedReceiver Start Backup");
                    BackupControlUtil.startBackupService(context, true, getClass());
                }
            }
        }
    }

    /**
     * Each listed status falls through to set false, so FORCED_SIGN_OUT or ACCOUNT_EXPIRED gives
     * false. Any status not listed, such as NOT_SET, keeps the true default.
     */
    private boolean canStartBackupService(Context context) {

        AccountInfoUtil accountInfoUtil = new AccountInfoUtil(context);
        AccountStatus accountStatus = accountInfoUtil.getAccountStatus();

        boolean isUserLoggedIn = true;

        switch (accountStatus) {
            case FORCED_SIGN_OUT:
            case MACHINE_DELETED:
            case Account_Suspended:
            case MACHINE_SUSPENDED:
            case ACCOUNT_EXPIRED:
            case INSTANT_STORAGE_UPDATE:
                isUserLoggedIn = false;
            default:
                break;
        }

        return isUserLoggedIn;
    }
}
