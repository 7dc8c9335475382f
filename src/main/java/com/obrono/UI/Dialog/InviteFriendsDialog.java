/*
 * Collects a message body and sender name in a custom layout, then sends invitations to the emails
 * set through setSelectedEmails without blocking the UI thread. That stored map is passed to the
 * worker, and it is null if setSelectedEmails was never called. A positive click shows a progress
 * dialog, saves the name to preferences and starts a thread running InviteFriendsRunnable. That
 * thread posts the status back to the UI thread, where mInviteFriendCallback dismisses the
 * progress dialog and shows a result dialog.
 */
package com.obrono.UI.Dialog;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;

import com.obrono.Managers.UserManager;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

import java.util.HashMap;
import java.util.Locale;

public class InviteFriendsDialog extends MaterialDialog implements
        MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {
    private EditText mEtMSGBody;
    private EditText mEtFromName;
    private HashMap<String, String> mSelectedEmails;
    /**
     * Created on each positive click and read by mInviteFriendCallback, which dismisses it once
     * the status arrives.
     */
    private MaterialDialog mProgressDialog;

    /**
     * Posted to the UI thread from InviteFriendsRunnable.run(), so it runs on the UI thread, not
     * the worker thread. Any status other than the Success string shows the failure texts.
     */
    private InviteFriendCallback mInviteFriendCallback = new InviteFriendCallback() {
        @Override
        public void onResponseCallBack(String status) {
            mProgressDialog.dismiss();

            int titleId = R.string.InvitationDialogeFailed_Title;
            int msgId = R.string.InvitationDialogeFailed_Detail;

            if (status.equals(Enumeration.AuthenticateMessage.Success.toString())) {
                titleId = R.string.InvitationDialogeSuccess_Title;
                msgId = R.string.InvitationDialogeSuccess_Detail;
            }
            // The result dialog's OK finishes the host activity whether the invite succeeded or
            // failed.
            MaterialDialog.newInstance(mActivity)
                    .setTitle(titleId)
                    .setMessage(msgId)
                    .setPositiveAction(R.string.general_OK)
                    .setCallBack(new MaterialDialogCallBack() {
                        @Override
                        public void onPositiveActionClicked() {
                            mActivity.finish();
                        }

                        @Override
                        public void onNegativeActionClicked() {

                        }
                    })
                    .build()
                    .show();
        }
    };
    /**
     * Field initializers run after the MaterialDialog constructor body, so mContext already holds
     * the activity when these are created.
     */
    private G9Utility mUtility = new G9Utility(mContext);
    private G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(mContext);

    public static InviteFriendsDialog newInstance(FragmentActivity activity) {
        return new InviteFriendsDialog(activity);
    }

    public InviteFriendsDialog(FragmentActivity activity) {
        super(activity);
    }

    public InviteFriendsDialog setSelectedEmails(HashMap<String, String> emails) {
        mSelectedEmails = emails;
        return this;
    }

    /**
     * Passing this as the build-done callback makes onMaterialDialogBuildDone run from the base
     * onBuildDone, which is where the EditText fields are looked up.
     */
    public InviteFriendsDialog build() {
        setTitle(R.string.IniteFriendsDialog_Title);
        setCustomView(R.layout.invitefriends_dialog, this);
        setPositiveAction(R.string.btnInviteFriends);
        setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        mEtMSGBody = (EditText) findViewById(R.id.etMSGBody);
        mEtFromName = (EditText) findViewById(R.id.etFromName);
        // The sender field starts from G9Utility's name, and the positive click writes any edit
        // back under the "name" preference key.
        mEtFromName.setText(mUtility.GetName());
    }


    @Override
    public void onPositiveActionClicked() {
        mProgressDialog = MaterialDialog.getProgressDialog(mActivity);
        mProgressDialog.show();

        // Saved before the send starts, so the edited name is kept even if the invite fails.
        mSharedPreferences.setPreferences("name", mEtFromName.getText().toString());

        // Both texts are read here on the UI thread and handed over as strings, so the worker
        // never touches the views.
        InviteFriendsRunnable ovInviteFriendsRunnable = new InviteFriendsRunnable(
                mContext, mSelectedEmails, String.valueOf(mEtMSGBody.getText()),
                mEtFromName.getText().toString(), mInviteFriendCallback
        );
        // The send blocks, so it runs on its own thread while the progress dialog stays up until
        // the callback dismisses it.
        Thread thInviteFriendsRunnable = new Thread(ovInviteFriendsRunnable);
        thInviteFriendsRunnable.start();

    }

    @Override
    public void onNegativeActionClicked() {

    }

    /**
     * Carries the inputs captured at click time and a UserManager created on the UI thread; run()
     * performs the blocking send.
     */
    private class InviteFriendsRunnable implements Runnable {
        UserManager mUserManager;
        HashMap<String, String> Emails;
        String Msg;
        String Name;

        private InviteFriendCallback mInviteFriendCallback;

        InviteFriendsRunnable(Context mContext, HashMap<String, String> _Emails,
                              String _Msg, String _FromName, InviteFriendCallback callback) {
            mUserManager = new UserManager(mContext);
            // Copies the current locale's language code, for example "en", into the manager before
            // the send.
            mUserManager.sDeviceLanguage = Locale.getDefault().getLanguage();
            Emails = _Emails;
            Msg = _Msg;
            Name = _FromName;
            mInviteFriendCallback = callback;

        }

        @Override
        public void run() {
            // Blocking call; its status is delivered to the callback on the UI thread.
            final String status = mUserManager.vInviteFriends(Emails, Msg, Name);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInviteFriendCallback.onResponseCallBack(status);
                }
            });
        }
    }

    /**
     * Receives the raw status string from UserManager.vInviteFriends; the implementation here is
     * invoked on the UI thread.
     */
    public interface InviteFriendCallback {
        void onResponseCallBack(String status);
    }
}
