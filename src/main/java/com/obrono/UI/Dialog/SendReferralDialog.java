/*
 * Asks the user to correct a referral or gift code after an error, sends the new code on a
 * background thread and hands the resulting error code back to the caller. setErrorCode turns the
 * number into an ErrorCode and builds the dialog at once. The result listener can still be set
 * afterwards because it is only read on clicks. A Retry click shows a progress dialog and starts
 * UpdateReferralCodeApi; its result is posted to the UI thread, closes the progress dialog and
 * reaches the caller's handleErrorCode. Skip reports 0.
 */
package com.obrono.UI.Dialog;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import android.view.View;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.ErrorCode;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.TextView;

public class SendReferralDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {

    private SendReferralDialogCallBack mSendReferralDialogCallBack;


    /**
     * Decides the title and message, and whether Retry and the code field are shown; it is set
     * only through setErrorCode.
     */
    private ErrorCode mErrorCode;

    private EditText mEdReferralCode;


    public static SendReferralDialog newInstance(FragmentActivity activity) {
        return new SendReferralDialog(activity);
    }

    public SendReferralDialog(FragmentActivity activity) {
        super(activity);
    }

    public SendReferralDialog setErrorCode(int errorCode) {
        mErrorCode = ErrorCode.getError(errorCode);
        setUp();

        return this;
    }

    public SendReferralDialog setCallBack(SendReferralDialogCallBack mSendReferralDialogCallBack) {
        this.mSendReferralDialogCallBack = mSendReferralDialogCallBack;

        return this;
    }

    private void setUp() {

        fillWidth();
        setTitle(mErrorCode.getTitle());
        setCustomView(R.layout.signup_invalid_referrals_dialog, this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // BONUSGIFTREACHEDMAX gets no Retry button, which leaves Skip as the only way out because
        // the dialog is not cancelable.
        if (mErrorCode != ErrorCode.BONUSGIFTREACHEDMAX)
            setPositiveAction(R.string.general_Retry);
        setNegativeAction(R.string.general_Skip);
        // Resolves to the MaterialDialog overload, since this class implements
        // MaterialDialogCallBack and not SendReferralDialogCallBack; it routes the button clicks
        // back to this dialog.
        setCallBack(this);

        build();
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        // Runs once the custom layout is inflated, so the views of signup_invalid_referrals_dialog
        // can be looked up here.
        TextView mTtvMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        mEdReferralCode = (EditText) dialog.findViewById(R.id.txtReferralCode);

        mTtvMessage.setText(mErrorCode.getMessage());


        if (mErrorCode == ErrorCode.BONUSGIFTREACHEDMAX)
            mEdReferralCode.setVisibility(View.GONE);
    }

    @Override
    public void onPositiveActionClicked() {
        // Clears any earlier error marker before validating again.
        mEdReferralCode.setError("");

        // An empty field is flagged as required and filled with the fixed text INVALIDCODE, which
        // is then sent like a typed code.
        if (GSUtilities.isNullOrEmpty(mEdReferralCode.getText().toString())) {
            mEdReferralCode.setError(mActivity.getString(R.string.field_required));
            mEdReferralCode.setText("INVALIDCODE");
        }

        final MaterialDialog mProgressDialog = com.obrono.UI.Dialog.MaterialDialog.getProgressDialog(mContext);
        mProgressDialog.show();

        UpdateReferralCodeApi
                .getInstance(mActivity)
                .setCallBack(new SendReferralDialogCallBack() {
                    @Override
                    public void handleErrorCode(int errorCode) {
                        // The progress dialog is closed in this wrapper, so it is removed on
                        // success and on failure before the caller sees the code.
                        mProgressDialog.dismiss();
                        mSendReferralDialogCallBack.handleErrorCode(errorCode);
                    }
                })
                .setReferralCode(mEdReferralCode.getText().toString())
                .start();
    }

    @Override
    public void onNegativeActionClicked() {
        // Reports 0 when the user skips; no request is sent.
        mSendReferralDialogCallBack.handleErrorCode(0);
    }


    public interface SendReferralDialogCallBack {
        void handleErrorCode(int errorCode);
    }

    /**
     * Runs the referral update off the UI thread. The setters return the instance for chaining,
     * and start must come last because run reads the listener and the code.
     */
    private static class UpdateReferralCodeApi extends Thread {

        private SendReferralDialogCallBack mSendReferralDialogCallBack;

        private G9SharedPreferences mSharedPreferences;
        private UserManager mUserManager;
        private String mReferralCode;
        private Context mContext;
        private FragmentActivity mActivity;


        public static UpdateReferralCodeApi getInstance(FragmentActivity activity) {
            return new UpdateReferralCodeApi(activity);
        }

        public UpdateReferralCodeApi setCallBack(SendReferralDialogCallBack mSendReferralDialogCallBack) {
            this.mSendReferralDialogCallBack = mSendReferralDialogCallBack;

            return this;
        }

        public UpdateReferralCodeApi(FragmentActivity context) {
            mContext = context;
            mActivity = context;
            mUserManager = new UserManager(mContext);
            mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        }

        public UpdateReferralCodeApi setReferralCode(String referralCode) {
            this.mReferralCode = referralCode;

            return this;
        }

        @Override
        public void run() {
            try {
                // The code is placed on the manager before the update call, and the manager's
                // nErrorCode is read afterwards as the result.
                mUserManager.sReferralCode = mReferralCode;
                mUserManager.vUpdateUserReferralOrGiftCode();

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSendReferralDialogCallBack.handleErrorCode(mUserManager.nErrorCode);
                    }
                });

            } catch (CustomExceptions e) {
                // 1000 signals an SSL failure
                if (e.getErrorCode() == 1000) {
                    handleSSLError();
                } else {
                    // Any exception code other than 1000 is forwarded to the listener on the UI
                    // thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSendReferralDialogCallBack.handleErrorCode(e.getErrorCode());
                        }
                    });
                }
            }
        }

        private void handleSSLError() {
            // Makes a single second attempt with the code already set on the manager; if it throws
            // again, even with 1000, that code is reported and no further retry follows.
            try {
                // Retries once
                mUserManager.vUpdateUserReferralOrGiftCode();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSendReferralDialogCallBack.handleErrorCode(mUserManager.nErrorCode);
                    }
                });
            } catch (CustomExceptions senError) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSendReferralDialogCallBack.handleErrorCode(senError.getErrorCode());
                    }
                });
            }
        }
    }


}
