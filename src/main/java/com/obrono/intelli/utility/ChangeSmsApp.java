/*
 * A modal dialog, built on MaterialDialog, that asks the user to change the default SMS app and
 * names this app through AppResUtil.getAppName. showInstance sets the callback, builds the dialog,
 * registers the dialog as its own MaterialDialog callback, shows it, and forwards OK and Cancel
 * presses to ChangeSmsAppCallBack.
 */
package com.obrono.intelli.utility;

import android.app.Activity;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.fragments.MaterialDialog;

public class ChangeSmsApp extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {
    public static final int SMS_REQUEST_CODE = 2000;
    private ChangeSmsAppCallBack mChangeSmsAppCallBack;

    /**
     * This must be set before a button is pressed, because both handlers call it without a null
     * check. showInstance sets it before build().
     */
    public ChangeSmsApp setChangeSmsAppCallBack(ChangeSmsAppCallBack merge) {
        mChangeSmsAppCallBack = merge;
        return this;
    }

    public interface ChangeSmsAppCallBack {
        void onChangeSmsApp();

        void onCancelChangeSmsApp();
    }

    public ChangeSmsApp(Activity context) {
        super(context);
    }

    public static ChangeSmsApp newInstance(Activity context) {
        return new ChangeSmsApp(context);
    }

    public static ChangeSmsApp showInstance(Activity context, ChangeSmsAppCallBack callBack) {
        ChangeSmsApp disableGmail = newInstance(context).setChangeSmsAppCallBack(callBack).build();
        disableGmail.show();
        return disableGmail;
    }

    @Override
    public ChangeSmsApp build() {
        // Both format strings receive the app name as their single argument.
        setTitle(String.format(getString(R.string.ChangeSMSApp_Title), AppResUtil.getAppName(mContext)))
                .setMessage(String.format(getString(R.string.ChangeSMSApp_msg), AppResUtil.getAppName(mContext)))
                .setPositiveAction(R.string.general_OK)
                .setNegativeAction(R.string.general_Cancel);

        setCallBack(this);
        // Touching outside the dialog or pressing back cannot dismiss it, so the user has to
        // choose one of the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        super.build();
        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        mChangeSmsAppCallBack.onChangeSmsApp();
    }

    @Override
    public void onNegativeActionClicked() {
        mChangeSmsAppCallBack.onCancelChangeSmsApp();
    }
}
