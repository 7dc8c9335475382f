/*
 * On a connectivity broadcast, a mobile connection stops a running backup service, and any other
 * connection type is handed to AppUtil.handleConnectivityChanges.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;

public class ConnectivityReceiver extends BroadcastReceiver {

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

		if (AppUtil.getInternetConnectionType(context) == Enumeration.Connection.Mobile) {
			if (BackupControlUtil.isBackupRunning(mContext))
				BackupControlUtil.stopBackupService(mContext, ConnectivityReceiver.class);
		} else {
			AppUtil.handleConnectivityChanges(mContext, getClass());
		}
	}
}
