/*
 * On boot, logs the event and, for a logged-in user, resets the scheduled alarms when
 * ScheduleTimeUtil finds it needed; any exception is logged rather than thrown.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.utility.AppUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.ScheduleTimeUtil;

public class BootCompletedReceiver extends BroadcastReceiver {

	private G9Log mG9Log;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			mG9Log = G9Log.getInstance(context, this.getClass());
			mG9Log.Log("BootCompletedReceiver" + " : Boot Completed");
			if (AppUtil.isLoggedInUser(context))
				ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(context);
		} catch (Exception e) {
			mG9Log.Log("BootCompletedReceiver" + " : Exception = " + AppUtil.getErrorMessage(this.getClass(), e));
		} finally {
			// Cleared so the receiver does not hold the log instance after onReceive returns.
			mG9Log=null;
		}
	}
}
