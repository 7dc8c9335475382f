/*
 * Asks the user to confirm changing the SMS app. The dialog cannot be closed by touching outside
 * it or by cancelling it, so it ends only through OK or Cancel. Each button forwards to
 * ChangeSmsAppCallBack, and showInstance sets the callback, builds and shows. SMS_REQUEST_CODE is
 * only declared in this class.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.Utility.G9SharedPreferences;
import com.obrono.gcloudbackup.R;

public class ChangeSmsApp extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

	private ChangeSmsAppCallBack mChangeSmsAppCallBack;
	private G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(mActivity);

	public static final int SMS_REQUEST_CODE = 2000;

	public static ChangeSmsApp newInstance(FragmentActivity activity) {
		return new ChangeSmsApp(activity);
	}

	public static ChangeSmsApp showInstance(FragmentActivity activity, ChangeSmsAppCallBack changeSmsAppCallBack) {
		ChangeSmsApp changeSmsApp = ChangeSmsApp.newInstance(activity)
				.setChangeSmsAppCallBack(changeSmsAppCallBack).build();
		changeSmsApp.show();
		return changeSmsApp;
	}

	public ChangeSmsApp(FragmentActivity activity) {
		super(activity);
	}

	public ChangeSmsApp setChangeSmsAppCallBack(ChangeSmsAppCallBack changeSmsAppCallBack) {
		mChangeSmsAppCallBack = changeSmsAppCallBack;
		return this;
	}

	@Override
	public ChangeSmsApp build() {
		setTitle(R.string.ChangeSMSApp_Title)
				.setMessage(R.string.ChangeSMSApp_msg)
				.setPositiveAction(R.string.general_OK)
				.setNegativeAction(R.string.general_Cancel);
		setCallBack(this);
		// With both settings off, back presses and outside taps do not close the dialog, so one of
		// the two callback methods runs when it closes.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		super.build();
		return this;
	}

	@Override
	public void onPositiveActionClicked() {
		// The callback must be set before a button is pressed, since both handlers call it without
		// a null check.
		mChangeSmsAppCallBack.onChangeSmsApp();
	}

	@Override
	public void onNegativeActionClicked() {
		mChangeSmsAppCallBack.onCancelChangeSmsApp();
	}

	public interface ChangeSmsAppCallBack {
		public void onChangeSmsApp();

		public void onCancelChangeSmsApp();
	}
}
