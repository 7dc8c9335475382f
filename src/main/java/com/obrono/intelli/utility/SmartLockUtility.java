/*
 * Wraps Google Play services Smart Lock and Google Sign-In for one activity at a time: it saves,
 * requests and deletes password credentials through an auto-managed GoogleApiClient, and it
 * launches the Google sign-in screen. A single static instance holds the current activity, the
 * client and the latest listener of each kind. getNewInstance must therefore run before any other
 * method, and the hosting activity must pass its results to the static onActivityResult. Steps
 * that need the user start an activity for result under one of three request codes, and
 * onActivityResult routes each code back to the listener stored by the call that started it. A
 * watchdog thread fails a credential request that gets no answer within five seconds.
 */
package com.obrono.intelli.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.rey.material.app.DialogFragment;

import java.util.concurrent.atomic.AtomicBoolean;

public class SmartLockUtility implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * The one live instance. The static onActivityResult reads it, so it stays null until
     * getNewInstance has run.
     */
    private static SmartLockUtility _SmartLockUtility ;
    /**
     * Request codes: RC_SIGN_IN (364) is for the Google sign-in screen, and the two constants
     * below are for Smart Lock resolutions. onActivityResult matches on all three.
     */
    public static final int RC_SIGN_IN = 364;
    private BaseFragmentActivity mActivity ;

    private RequestCredentialsListener requestCredentialsListener;
    private GoogleLoginListener mGoogleLoginListener;
    private SmartLockSaveLisnter mSaveCredentialsListener;

    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInClient mGoogleSignInClient;

    public static final String ACCOUNT_NAME_FACEBOOK = "Facebook";
    public static final String ACCOUNT_NAME_GOOGLE = "Google";
    /**
     * Account name used for Email logins. It is not final because the constructor overwrites it
     * with the app name string each time an instance is made.
     */
    public static String ACCOUNT_NAME_SMARTLOCK = "";
    public static final int SMARTLOCK_REQUEST_RESOLUTION = 365;
    public static final int SMARTLOCK_SAVE_RESOLUTION = 789;

    /**
     * Always returns a fresh instance bound to the given activity. If one already exists, its
     * client is first released from the old activity's auto-management and disconnected, so the
     * old activity no longer drives a client that is not used. Listeners set on the old instance
     * are dropped with it.
     */
    public static SmartLockUtility getNewInstance(BaseFragmentActivity mActivity){
        if(_SmartLockUtility == null) {
            _SmartLockUtility = new SmartLockUtility(mActivity);
            return _SmartLockUtility;
        }
        else {
            //Unregister the previous activity and use the new one
            _SmartLockUtility.mGoogleApiClient.stopAutoManage(_SmartLockUtility.mActivity);
            _SmartLockUtility.mGoogleApiClient.disconnect();
            _SmartLockUtility = null;
            _SmartLockUtility = new SmartLockUtility(mActivity);
            return _SmartLockUtility;
        }
    }


    private SmartLockUtility(BaseFragmentActivity mActivity) {
        this.mActivity = mActivity;
        // Set before the client is built, so that saveCredentials can label Email credentials with
        // it.
        ACCOUNT_NAME_SMARTLOCK = mActivity.getString(com.wang.avi.R.string.app_name);
        buildAndConnectGoogleApiClient();

    }

    private void buildAndConnectGoogleApiClient() {
        // These options belong to the sign-in API added to the client below. doGoogleLogin builds
        // its own, separate options.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(Scopes.PROFILE))
                .requestEmail()
                .requestProfile()
                .build();

        // enableAutoManage ties connect and disconnect to the activity's lifecycle and routes
        // connection failures to onConnectionFailed, so nothing here calls connect.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .enableAutoManage(mActivity, this)
                .addApi(Auth.CREDENTIALS_API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * The connection callbacks are registered but do nothing; connection handling is left to
     * auto-management.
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


    /*
            Save credentials logic
     */
    //Each save credentials should be with an account name not the mail of the user
    public void saveCredentials(Enumeration.LoginType loginType,String userName, String password , SmartLockSaveLisnter mListener){
        // The listener is also kept in a field because a save that needs a user prompt finishes
        // later in onActivityResult, which can reach it only through the static instance.
        mSaveCredentialsListener = mListener;
        mActivity.vShowProgressDialog(mActivity.getString(R.string.saving_accounts), false);
        try {
            // The login type picks the credential's display name: FaceBook gives Facebook,
            // GooglePlus gives Google, and Email gives the app name. Any other type leaves the
            // name empty and fails the check below.
            String accountName = "" ;

            if(loginType == Enumeration.LoginType.FaceBook){
                accountName = ACCOUNT_NAME_FACEBOOK ;
            }
            if(loginType == Enumeration.LoginType.GooglePlus){
                accountName = ACCOUNT_NAME_GOOGLE ;
            }
            if(loginType == Enumeration.LoginType.Email){
                accountName = ACCOUNT_NAME_SMARTLOCK ;
            }

            // Any empty part stops the save before the API is called and reports
            // Empty_Credentials.
            if(AppUtil.isNullOrEmpty(accountName) || AppUtil.isNullOrEmpty(userName) || AppUtil.isNullOrEmpty(password)){
                mListener.OnSavePasswordFailed(SmartLockError.Empty_Credentials);
                return;
            }

            // The user name becomes the credential ID and the account name only its display name,
            // so the stored entry is keyed by the user name.
            Credential credential = new Credential.Builder(userName)
                    .setPassword(password)
                    .setName(accountName)
                    .build();

            // The status arrives asynchronously and has three outcomes. Success is reported
            // directly. A resolvable failure opens the system save prompt, whose answer returns as
            // SMARTLOCK_SAVE_RESOLUTION. Anything else reports ERROR_SAVE_NOT_SUCCESS.
            Auth.CredentialsApi.save(mGoogleApiClient, credential).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    try{
                        if (status.isSuccess()) {
                            mListener.OnSavePasswordSuccess();
                        } else {
                            // Try to resolve the save request. This will prompt the user if
                            // the credential is new.
                            if (status.hasResolution()) {
                                // The progress dialog is closed here because the outcome will now
                                // arrive through onActivityResult instead of this callback.
                                mActivity.vRemoveProgressDialog();
                                try {
                                    status.startResolutionForResult(mActivity, SMARTLOCK_SAVE_RESOLUTION);
                                } catch (IntentSender.SendIntentException e) {
                                    // Could not resolve the request
                                    Log.d("onUnresolvableFailure", e.getMessage());
                                    mListener.OnSavePasswordFailed(SmartLockError.START_RESOLUTION_FAILED);
                                }

                            } else {
                                Log.d("onUnresolvableFailure", "Save Failed:" + status);
                                mListener.OnSavePasswordFailed(SmartLockError.ERROR_SAVE_NOT_SUCCESS);
                            }
                        }
                    }
                    catch (Exception e){
                        // Any exception while handling the status, including one thrown by a
                        // listener, is reported as a failed save instead of escaping the callback.
                        Log.d("onUnresolvableFailure", "Save Failed:" + status);
                        mListener.OnSavePasswordFailed(SmartLockError.ERROR_SAVE_NOT_SUCCESS);
                    }

                }
            });
        }
        catch (Exception e){
            // A failure while building or sending the request reports GENERAL_EXCEPTION.
            mListener.OnSavePasswordFailed(SmartLockError.GENERAL_EXCEPTION);
        }

    }

    /*
        Request credentials logic.Also show the multi account dialog if user
        has more than one credentials saved inside the smart lock
     */
    public void requestCredentials(RequestCredentialsListener requestCredentialsListener) {
        // Kept in a field because the dialogs, the watchdog and onActivityResult report through it
        // after this method returns.
        this.requestCredentialsListener = requestCredentialsListener;
        mActivity.vShowProgressDialog(mActivity.getString(R.string.checking_accounts), false);
        try {
            // This flag is shared between the result callback and the watchdog thread, hence
            // atomic. Whichever of the two clears it first reports the outcome, and the other then
            // does nothing; clearing it also ends the watchdog's polling.
            final AtomicBoolean retrievingCredentials = new AtomicBoolean(true);

            // Asks for password credentials plus those tied to the Facebook and Google identity
            // providers.
            CredentialRequest request = new CredentialRequest.Builder()
                    .setPasswordLoginSupported(true)
                    .setAccountTypes(IdentityProviders.FACEBOOK, IdentityProviders.GOOGLE)
                    .build();

            Auth.CredentialsApi.request(mGoogleApiClient, request).setResultCallback(
                    new ResultCallback<CredentialRequestResult>() {
                        @Override
                        public void onResult(CredentialRequestResult credentialRequestResult) {
                            try {
                                // If the watchdog has already timed out and reported failure, this
                                // compareAndSet fails; returning then keeps the listener from
                                // hearing a second outcome.
                                if (!retrievingCredentials.compareAndSet(true, false)) {
                                    return;
                                }
                                mActivity.vRemoveProgressDialog();
                                Status status = credentialRequestResult.getStatus();
                                Credential credential = credentialRequestResult.getCredential();

                                // Success means Smart Lock settled on one credential. The user
                                // still confirms it in a dialog before the listener receives it.
                                if (status.isSuccess()) {
                                    showSingleAccountDialog(credential);
                                }
                                else {
                                    // RESOLUTION_REQUIRED leads to a confirm dialog, then the
                                    // system chooser. The chosen credential comes back through
                                    // onActivityResult.
                                    if (status.getStatusCode() ==
                                            CommonStatusCodes.RESOLUTION_REQUIRED) {
                                        // Prompt the user to choose a saved credential
                                        showMultipleAccountDialog(status,SMARTLOCK_REQUEST_RESOLUTION);
                                    }
                                    else {
                                        SmartLockUtility.this.requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.GENERAL_EXCEPTION);
                                    }
                                }
                            }
                            catch (Exception e){
                                SmartLockUtility.this.requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.GENERAL_EXCEPTION);
                            }
                        }
                    });

            // In case the request hangs, start a thread that checks that elapsedTime
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls every 100 ms, so the loop runs at most 50 times: after the 50th sleep
                    // elapsedTime is 5000 and the loop ends. If the callback clears the flag
                    // first, the loop stops at its next check and the compareAndSet below fails,
                    // so nothing more happens.
                    long elapsedTime = 0;
                    do {
                        try {
                            // An interrupted sleep is logged and still counted as 100 ms.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        elapsedTime += 100;

                        //keep looping until the request has finished or a timeout has hit
                    } while (retrievingCredentials.get() && elapsedTime < 5000);

                    //after a 5000ms, assume the request hung and disconnect the mGoogleApiClient
                    if (elapsedTime >= 5000 && retrievingCredentials.compareAndSet(true, false)) {
                        //disconnect the GoogleApiClient from the UI thread
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread because it touches the dialog and the
                                // client. The client is disconnected and released from
                                // auto-management before the failure is reported.
                                mActivity.vRemoveProgressDialog();
                                mGoogleApiClient.disconnect();
                                mGoogleApiClient.stopAutoManage(mActivity);
                                SmartLockUtility.this.requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.GENERAL_EXCEPTION);
                            }
                        });

                    }
                }
            });
            // Started after the request is sent, so the five-second limit counts from the send.
            mThread.start();
        } catch (Exception e) {
            // A failure before or while sending the request clears the progress dialog and reports
            // failure at once.
            mActivity.vRemoveProgressDialog();
            requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.GENERAL_EXCEPTION);
        }
    }

    /*
        Delete credentials
     */
    public void deleteCredentialsFromSmartLock(final String userName, String password , final DeleteCredentialsListener mListener) {
        try {
            // The entry to delete is matched by its user-name ID.
            Credential credential = new Credential.Builder(userName)
                    .setPassword(password) // ignored by delete
                    .build();
            Auth.CredentialsApi.delete(mGoogleApiClient, credential)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            // The listener is told of success whatever the returned status, and
                            // also when building or sending the request throws, so its callback
                            // says nothing about whether an entry existed.
                            mListener.OnDeleteSuccess();
                        }
                    });
        }
        catch (Exception e){
            mListener.OnDeleteSuccess();
        }
    }


    /**
     * Asks the user to confirm the one credential Smart Lock returned, naming its ID and the app.
     * Yes hands the credential to the listener; cancel reports ERROR_USER_CANCELED.
     */
    private void showSingleAccountDialog(final Credential credential){
        mActivity.ShowDialog(
                mActivity.getString(R.string.account_detected),
                mActivity.getString(R.string.account_detected_description, credential.getId(),AppResUtil.getAppName(mActivity)),
                mActivity.getString(R.string.general_yes),
                mActivity.getString(R.string.general_Cancel),
                new onDialogListener(){
                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        dialog.dismiss();
                        requestCredentialsListener.OnCredentialsRetrieveSuccess(credential);
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialog) {
                        super.onNegativeClickListener(dialog);
                        dialog.dismiss();
                        requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.ERROR_USER_CANCELED);
                    }
                }, false);
    }

    /**
     * Yes launches the status's resolution under the given request code, and its answer reaches
     * the listener through onActivityResult. Cancel reports ERROR_USER_CANCELED without opening
     * the chooser.
     */
    private void showMultipleAccountDialog(final Status status,final int requestCode){
        mActivity.ShowDialog(
                mActivity.getString(R.string.account_detected),
                String.format(mActivity.getString(R.string.multi_account_detected_description), AppResUtil.getAppName(mActivity)),
                mActivity.getString(R.string.general_yes),
                mActivity.getString(R.string.general_Cancel),
                new onDialogListener(){
                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        dialog.dismiss();

                        try {
                            status.startResolutionForResult(mActivity, requestCode);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e("resolveResult", "STATUS: Failed to send resolution.", e);
                            requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.GENERAL_EXCEPTION);
                        }
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialog) {
                        super.onNegativeClickListener(dialog);
                        dialog.dismiss();
                        requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.ERROR_USER_CANCELED);
                    }
                }, false);
    }

    /*
        Do google login logic
     */

    public void doGoogleLogin(GoogleLoginListener mGoogleLoginListener){
        // Stored for handleSignInResult, which onActivityResult calls once the sign-in screen
        // returns with RC_SIGN_IN.
        this.mGoogleLoginListener = mGoogleLoginListener;

        // Adds only the email to the default sign-in, independent of the options given to the API
        // client.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * On success, the account's ID, email and display name are passed to the listener in that
     * order.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            mGoogleLoginListener.OnLoginSuccess(acct.getId(),acct.getEmail(),acct.getDisplayName());
        } else {
            // Sign-in failed
            mGoogleLoginListener.OnLoginFailed();
        }
    }


    /**
     * The hosting activity must call this for every result, and only after getNewInstance, since
     * it reads the static instance. The save branch returns early. The other two codes are
     * distinct values, so at most one branch runs.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SMARTLOCK_SAVE_RESOLUTION) {
            if (resultCode == Activity.RESULT_OK)
                _SmartLockUtility.mSaveCredentialsListener.OnSavePasswordSuccess();
            else
                _SmartLockUtility.mSaveCredentialsListener.OnSavePasswordFailed(SmartLockError.ERROR_SAVE_NOT_SUCCESS);
            return;
        }

        if (requestCode == SMARTLOCK_REQUEST_RESOLUTION) {
            // A non-OK result or a missing intent, as when the user backs out of the chooser,
            // counts as a cancel.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                _SmartLockUtility.requestCredentialsListener.OnCredentialsRetrieveSuccess(credential);
            }
            else
                _SmartLockUtility.requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.ERROR_USER_CANCELED);
        }

        if (requestCode == RC_SIGN_IN) {
            // If no sign-in result can be read from the intent, the login is reported as failed.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(result != null)
                _SmartLockUtility.handleSignInResult(result);
            else
                _SmartLockUtility.mGoogleLoginListener.OnLoginFailed();
        }

    }

    /**
     * Receives the outcome of requestCredentials, either from the request callback, the watchdog,
     * a confirm dialog or onActivityResult.
     */
    public interface RequestCredentialsListener{
        void OnCredentialsRetrieveSuccess(Credential credential);
        void OnCredentialsRetrieveFailed(SmartLockError mError);
    }

    /**
     * Receives the save outcome, either from the save callback or, after a system prompt, from
     * onActivityResult.
     */
    public interface SmartLockSaveLisnter {
        void OnSavePasswordSuccess();
        void OnSavePasswordFailed(SmartLockError mError);
    }

    public interface DeleteCredentialsListener{
        void OnDeleteSuccess();
    }

    public interface GoogleLoginListener{
        void OnLoginSuccess(String userID , String mail , String userName);
        void OnLoginFailed();
    }



    /**
     * Failure reasons passed to the listeners; each carries a fixed English message.
     */
    public enum SmartLockError {
        Empty_Credentials("User name,password or account name are empty"),
        ERROR_SAVE_NOT_SUCCESS("save password not succeeded"),
        START_RESOLUTION_FAILED("Can't start resolution dialog"),
        ERROR_USER_CANCELED("User canceled login using smart lock"),
        GENERAL_EXCEPTION("General exception");
        private String resMessage;

        SmartLockError(String resMessage) {
            this.resMessage = resMessage;
        }

        public String getResMessage() {
            return resMessage;
        }
    }

}
