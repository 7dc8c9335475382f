/*
 * Lets the user change the account email, or add one when none is stored. The stored userName
 * decides the mode: when it is empty the old-email field is hidden and the title and hints change.
 * validateFields checks the inputs and starts ChangeEmailTask. The task may pause the timeline
 * backup service, sends the new email through UserManager and then handles the error code. After a
 * success the new email is saved to preferences, and if the Google credentials client is connected
 * the saved credential is updated. When there was no old email it is saved directly. Otherwise the
 * old credential is deleted, and only after a successful delete is the new one saved. The
 * credentials client is built in onCreateView, auto-managed by the host activity, and disconnected
 * when the credential flow ends or the fragment is destroyed.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.GSUtilities;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class ChangeEmailFrag extends BaseFragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the credential-save resolution prompt, checked in onActivityResult.
     */
    public static final int REQUEST_SAVE_PASSWORD = 5567;

    /**
     * Empty means no email is stored, which switches the screen to add mode and the task to saving
     * rather than replacing the credential.
     */
    private String sOldEmail = "";
    private GoogleApiClient mCredentialsApiClient;
    private ChangeEmailTask oChangeEmailTask;

    private TextView txtTitle;
    private EditText tbOldEmail;
    private EditText tbNewEmail;
    private EditText tbConfirmEmail;

    private Button btnUpdateEmail;

    private void buildCredentialApiClient() {
        // enableAutoManage ties the connection to the host activity with client id 8, which must
        // not clash with another auto-managed client in that activity. The connection callbacks
        // below do nothing, so the client is used only when isConnected is true.
        mCredentialsApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .enableAutoManage(mContext, 8, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_email_layout, container, false);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);

        tbOldEmail = (EditText) view.findViewById(R.id.tbOldEmail);
        tbNewEmail = (EditText) view.findViewById(R.id.tbNewEmail);
        tbConfirmEmail = (EditText) view.findViewById(R.id.tbConfirmEmail);

        btnUpdateEmail = (Button) view.findViewById(R.id.btnUpdateEmail);

        // Applies a text size of 15 to the three fields and the button.
        mContext.mUtility.handleTextSize(mContext, 15, tbOldEmail, tbNewEmail, tbConfirmEmail, btnUpdateEmail);
        // The old email is only displayed and cannot be edited.
        tbOldEmail.setEnabled(false);
        btnUpdateEmail.setOnClickListener(this);

        // Built once per fragment instance, so recreating the view reuses the same client.
        if (mCredentialsApiClient == null)
            buildCredentialApiClient();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showKeyboard(tbNewEmail);
    }

    public void showKeyboard(final EditText ettext) {
        ettext.requestFocus();
        // Focus is requested at once, but the keyboard is shown 200 ms later, once the view is
        // attached.
        ettext.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(ettext, 0);
            }
        }, 200);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views are ready to be changed for add mode.
        sOldEmail = mContext.mSharedPreferences.getPreferences("userName", "");

        if (GSUtilities.isNullOrEmpty(sOldEmail)) {
            txtTitle.setText(R.string.add_email);
            tbOldEmail.setVisibility(View.GONE);
            tbNewEmail.setHint(R.string.email_title);
            tbConfirmEmail.setHint(R.string.confirm_email_title);
        }

        // In add mode this sets empty text on the hidden field.
        tbOldEmail.setText(sOldEmail);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnUpdateEmail)
            validateFields();
    }

    private void validateFields() {
        if (mContext.getCurrentFocus() != null)
            mContext.getCurrentFocus().clearFocus();

        // In add mode the hidden old field is filled from the new field, so the required-fields
        // check below can pass.
        if (GSUtilities.isNullOrEmpty(sOldEmail))
            tbOldEmail.setText(tbNewEmail.getText());

        if (tbOldEmail.length() == 0 || tbNewEmail.length() == 0 || tbConfirmEmail.length() == 0) {
            mContext.showToast(R.string.signUp_AllFieldsAreRequired);
            if (tbOldEmail.length() == 0) {
                tbOldEmail.requestFocus();
            } else if (tbNewEmail.length() == 0) {
                tbNewEmail.requestFocus();
            } else if (tbConfirmEmail.length() == 0) {
                tbConfirmEmail.requestFocus();
            }
        } else if (!GSUtilities.bIsValidEmail(tbNewEmail.getText())) {
            mContext.showToast(R.string.signUp_InvalidEmailAddress);
            tbNewEmail.requestFocus();
        } else if (!tbNewEmail.getText().toString().trim().equals(tbConfirmEmail.getText().toString().trim())) {
            mContext.showToast(R.string.login_ConfirmEmailError);
            tbNewEmail.requestFocus();
        } else if (tbNewEmail.getText().toString().trim().equals(sOldEmail)) {
            mContext.showToast(R.string.error_UsedEmailTitle);
        } else {
            GSUtilities.vShowHideSoftKeyboard(mContext, false, tbOldEmail);
            changeEmail();
        }
    }

    private void changeEmail() {
        // Any earlier task is cancelled before a new one starts, so a repeated tap does not apply
        // two results.
        if (oChangeEmailTask != null) {
            oChangeEmailTask.cancel();
        }

        oChangeEmailTask = new ChangeEmailTask();
        oChangeEmailTask.start();
    }

    /**
     * No work is done on connect; later code checks isConnected instead.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private class ChangeEmailTask extends CustomAsyncTask {
        UserManager oUserManager;
        String sNewEmail;
        private MaterialDialog mProgressMaterial;

        @Override
        protected void onPreExecute() {
            mProgressMaterial = MaterialDialog.getProgressDialog(mContext);
            mProgressMaterial.show();
        }

        @Override
        protected void doInBackground() {
            oUserManager = new UserManager(mContext.getApplicationContext());
            // Trimmed the same way as in validation, so the stored email has no surrounding
            // spaces.
            sNewEmail = tbNewEmail.getText().toString().trim();

            // Validation already rejects an unchanged email, so the else branch only records
            // success without a server call.
            if (!sNewEmail.equals(sOldEmail)) {
                // After pausing a running timeline service, the task waits 2 seconds before
                // sending the update.
                if (BackupServiceUtil.pauseTimeLineServiceIfRunning(mContext)) {
                    SystemClock.sleep(2000);
                }
                oUserManager.vUpdateUserEmail(sNewEmail);
            } else {
                oUserManager.nErrorCode = 0;
            }
        }

        @Override
        protected void onPostExecute() {
            // The dialog is dismissed and the service resumed before the cancel check, so both
            // happen even for a cancelled task.
            mProgressMaterial.dismiss();
            BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
            if (!isCanceled()) {

                if (oUserManager.nErrorCode == 0) {
                    // Stored before the credential update, because the delete callback reads the
                    // new email back from userName.
                    mContext.mSharedPreferences.setPreferences("userName", sNewEmail);
                    mContext.showToast(R.string.success_updated);
                    if (mCredentialsApiClient.isConnected()) {
                        // With no old email the new credential is saved at once; otherwise the old
                        // one is deleted first and the save happens in the delete callback. Both
                        // use the stored password.
                        if (GSUtilities.isNullOrEmpty(sOldEmail))
                            saveCredentialClicked(sNewEmail, mContext.mSharedPreferences.getPreferences("password", ""));
                        else
                            deleteCredentials(sOldEmail, mContext.mSharedPreferences.getPreferences("password", ""));
                    }
                } else if (oUserManager.nErrorCode == 1004) {
                    // 1004 shows the email-in-use message, and 1031 shows the server's error text
                    // in a dialog whose callbacks do nothing.
                    ToastUtil.show(mContext, R.string.error_UsedEmailTitle);
                } else if (oUserManager.nErrorCode == 1031) {
                    MaterialDialog mErrorDialog = MaterialDialog.newInstance(mContext)
                            .setTitle(R.string.error_GeneralErorrTitle)
                            .setMessage(oUserManager.errorMsg);
                    mErrorDialog.setPositiveAction(R.string.general_OK);
                    mErrorDialog.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                        @Override
                        public void onPositiveActionClicked() {

                        }

                        @Override
                        public void onNegativeActionClicked() {

                        }
                    });
                    mErrorDialog.build().show();
                } else {
                    // Any other non-zero code goes to the activity's handler as an empty message.
                    mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling marks the task so a late onPostExecute skips its result handling, and the
        // credentials client is released before the fragment goes away.
        if (oChangeEmailTask != null) {
            oChangeEmailTask.cancel();
        }
        if (mCredentialsApiClient != null) {
            mCredentialsApiClient.stopAutoManage(mContext);
            mCredentialsApiClient.disconnect();
        }
        super.onDestroy();
    }

    private void deleteCredentials(String email, String password) {
        Credential credential = new Credential.Builder(email).setPassword(password).build();

        // On a successful delete the new credential is saved using the email now in preferences;
        // on failure the screen closes without saving.
        Auth.CredentialsApi.delete(mCredentialsApiClient, credential).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            saveCredentialClicked(mContext.mSharedPreferences.getPreferences("userName", ""), mContext.mSharedPreferences.getPreferences("password", ""));
                        } else {
                            finish();
                        }
                    }
                });
    }

    private void saveCredentialClicked(String newemail, String password) {
        String accountName = "G Cloud";
        Credential credential = new Credential.Builder(newemail).setPassword(password).setName(accountName).build();

        // Success disconnects, records the Smart Lock flag as true and closes. A resolvable
        // failure asks the user, and any other failure disconnects and records false, but the
        // screen stays open.
        Auth.CredentialsApi.save(mCredentialsApiClient, credential).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    mCredentialsApiClient.stopAutoManage(mContext);
                    mCredentialsApiClient.disconnect();
                    mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
                    finish();
                } else if (status.hasResolution()) {
                    try {
                        // The user's answer returns with REQUEST_SAVE_PASSWORD and is handled in
                        // onActivityResult.
                        status.startResolutionForResult(mContext, REQUEST_SAVE_PASSWORD);
                    } catch (IntentSender.SendIntentException e) {
                        Log.d("onUnresolvableFailure", e.getMessage());
                    }
                } else {
                    mCredentialsApiClient.stopAutoManage(mContext);
                    mCredentialsApiClient.disconnect();
                    mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock", false);
                    Log.d("onUnresolvableFailure", "Save Failed:" + status);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both results disconnect the client and close the screen; only RESULT_OK records the
        // credential as saved.
        if (requestCode == REQUEST_SAVE_PASSWORD) {
            if (resultCode == Activity.RESULT_OK) {
                mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
                mCredentialsApiClient.stopAutoManage(mContext);
                mCredentialsApiClient.disconnect();
                finish();
            } else {
                mCredentialsApiClient.stopAutoManage(mContext);
                mCredentialsApiClient.disconnect();
                finish();
            }
        }
    }
}
