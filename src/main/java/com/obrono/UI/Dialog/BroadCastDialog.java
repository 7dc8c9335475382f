/*
 * Shows a broadcast title and message read from shared preferences and turns web addresses in the
 * message into tappable links. showInstance builds and shows the dialog, then clears the broadcast
 * notification. Either button overwrites both stored values with empty strings, so a later build
 * finds no message.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class BroadCastDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone,
		MaterialDialog.MaterialDialogCallBack {

	private String mMessage;
	private G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(mContext);

	public static BroadCastDialog newInstance(FragmentActivity activity) {
		return new BroadCastDialog(activity);
	}

	public BroadCastDialog(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public BroadCastDialog build() {

		String broadCastTitle = mSharedPreferences.getPreferences("Broadcast_Title", "");
		mMessage = mSharedPreferences.getPreferences("Broadcast_Message", "");

		// With a null or empty message nothing is configured and super.build() is skipped. The
		// instance is still returned, and showInstance still calls show() on it.
		if (!GSUtilities.isNullOrEmpty(mMessage)) {
			setTitle(broadCastTitle);
			setCustomView(R.layout.dialog_broad_cast, this);
			setCallBack(this);
			super.build();
		}

		return this;
	}

	@Override
	public void onMaterialDialogBuildDone(Dialog dialog) {
		TextView message = (TextView) findViewById(R.id.tv_broad_cast);
		// Linkify marks only WEB_URLS in the SpannableString, and LinkMovementMethod is what makes
		// those spans respond to taps.
		SpannableString s = new SpannableString(mMessage);
		Linkify.addLinks(s, Linkify.WEB_URLS);
		message.setText(s);
		message.setMovementMethod(LinkMovementMethod.getInstance());
		// setPadding takes raw pixels, so this is 10 px on each side, not 10 dp.
		message.setPadding(10, 10, 10, 10);
	}

	@Override
	public void onPositiveActionClicked() {
		resetBroadcastMessage();
	}

	@Override
	public void onNegativeActionClicked() {
		resetBroadcastMessage();
	}

	public void resetBroadcastMessage() {
		mSharedPreferences.setPreferences("Broadcast_Title", "");
		mSharedPreferences.setPreferences("Broadcast_Message", "");
	}

	public static void showInstance(FragmentActivity activity) {
		BroadCastDialog dialog = BroadCastDialog.newInstance(activity).build();
		dialog.show();
		// The notification is cleared after show(), whether or not a message was present.
		G9NotificationManager.newInstance(activity).clearNotification(G9Constant.BroadCastNotificationId);
	}


}
