/*
 * Signs a user in by email or phone, or by a social account id, and then offers to store the login
 * in the Google Play services Credentials API. The static signIn helpers fill a SignInApi through
 * its fluent setters and start it. onPreExecute shows a progress dialog, doInBackground copies the
 * inputs and device data into a UserManager and authenticates, and onPostExecute routes on
 * UserManager.nErrorCode. On success the credential save runs, and every save outcome ends in
 * handleSuccessResponse, either directly or later through onActivityResult. On failure an error
 * dialog is shown, and a stored credential may be deleted. The GoogleApiClient is built in the
 * constructor and must be stopped and disconnected on each exit path.
 */
package com.obrono.Api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.ErrorDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.CheckRootKeyUtil;
import com.obrono.Utility.CountryUtils;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PhoneNumberUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.gcloudbackup.R;
import com.obrono.subscribtion.PurchaseCheck;
import com.obrono.timeline.IntentUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.Locale;

public class SignInApi extends CustomAsyncTask implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to startResolutionForResult when the save needs user confirmation; the
     * hosting activity must forward that result to onActivityResult so the flow can finish.
     */
    public static final int REQUEST_SAVE_PASSWORD = 5567;
    private FragmentActivity mContext;
    private MaterialDialog mErrorDialog, mProgressDialog;
    private UserManager mUserManager;
    /**
     * True when the login came from a stored credential; on a bad email or password the credential
     * is then deleted instead of asking the user to retry.
     */
    private boolean isCredentailsLogin = false;

    private Enumeration.LogInUsing mLogInUsing;
    private String mUserEmail;
    private String mUserPhone;
    private String mUserPassword;
    private String mUserId;

    private G9Log mLog;
    private G9Utility mUtility;
    private G9SharedPreferences mSharedPreferences;
    /**
     * Set only after vAddUser returns without throwing; it sends success handling down the signup
     * path instead of the normal login path.
     */
    private boolean bIsAOSAddUser = false;
    private GoogleApiClient mCredentialsApiClient;
    private SignInCallBack mSignInCallBack;
    /**
     * Static, so the count of invalid-email answers persists across every SignInApi instance for
     * the life of the process rather than resetting per attempt.
     */
    private static int mInvalidEmailRetries;
    /**
     * Becomes true only once the retry threshold in handleInvalidEmailResponse is reached; it
     * turns the negative button into a forgot-password link.
     */
    private boolean mShowForgetPassword;


    public static SignInApi newInstance(FragmentActivity context) {
        return new SignInApi(context);
    }

    /**
     * Private constructor, so the fluent setters are the only way to configure an instance; the
     * credentials client is created here, before any login data is set.
     */
    private SignInApi(FragmentActivity context) {
        mContext = context;
        mUserManager = new UserManager(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mUtility = new G9Utility(mContext);
        mLog = new G9Log().prepareLogSession(getClass());

        if (mCredentialsApiClient != null) {
            mCredentialsApiClient.stopAutoManage(mContext);
        }
        if (mCredentialsApiClient == null) {
            buildCredentialApiClient();
        }
    }

    public SignInApi setUserEmail(String userEmail) {
        mUserEmail = userEmail;
        return this;
    }

    public SignInApi setUserPhone(String userPhone) {
        mUserPhone = userPhone;
        return this;
    }

    public SignInApi setUserPassword(String userPassword) {
        mUserPassword = userPassword;
        return this;
    }

    public SignInApi setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public SignInApi setLogInUsing(Enumeration.LogInUsing type) {
        mLogInUsing = type;
        return this;
    }

    public SignInApi setCallBack(SignInCallBack signInCallBack) {
        mSignInCallBack = signInCallBack;
        return this;
    }
    public SignInApi setIsCredentialLogin(boolean isCredentailsLogin) {
        this.isCredentailsLogin = isCredentailsLogin;
        return this;
    }

    /**
     * Auto-manage with client id 5 ties the connection to the activity's lifecycle. Play services
     * allows one auto-managed client per id per activity, so each exit path calls stopAutoManage
     * before disconnect; otherwise a later SignInApi on the same activity could not register id 5
     * again.
     */
    private void buildCredentialApiClient() {
        mCredentialsApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .enableAutoManage(mContext, 5, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = MaterialDialog.getProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected void doInBackground() {
        // Holds the background step for half a second before the login data is prepared.
        SystemClock.sleep(500);
        prepareLogin();
        authenticateUser();
    }

    private void prepareLogin() {
        mUserManager.LoginUserID = mUserId;
        // The login method is sent as the enum ordinal, for example the first constant becomes
        // "0", so reordering Enumeration.LogInUsing changes what the server receives. mLogInUsing
        // must be set first or this throws.
        mUserManager.LoginUserMethod = String.valueOf(mLogInUsing.ordinal());
        mUserManager.sEmailAddress = mUserEmail;
        mUserManager.sPhoneNumber = mUserPhone;
        mUserManager.sPassword = mUserPassword;
        mUserManager.sIMEI = mUtility.sGetPhoneIMEI();
        mUserManager.sSerialNumber = mUtility.sGetPhoneSerialNumber();
        mUserManager.sConnectionType = mUtility.sGetConnectionType();
        mUserManager.sManufacturer = Build.BRAND;
        mUserManager.sModelNumber = Build.MODEL;
        mUserManager.sAndroidVersion = Build.VERSION.RELEASE;
        mUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
        mUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
        // Falls back to -1 when no battery level has been stored yet.
        mUserManager.sBatteryLevel = String.valueOf(mSharedPreferences.getPreferences("BatteryLevel", -1));
    }

    private void authenticateUser() {
        try {
            // Outcomes are reported through mUserManager.nErrorCode rather than a return value.
            // The signup check below runs whatever the authentication result was.
            mUserManager.authenticateAccount();
            // AOS status asks for the user to be added
            if (mSharedPreferences.getPreferences("AOS_STATUS_CODE", 1024) == 1055) {
                mUserManager.vAddUser();
                bIsAOSAddUser = true;
            }
            // device not registered yet: register it and authenticate again
            if (mUserManager.nErrorCode == 1008) {
                // Registers the device and authenticates again; if insertDevice reports an error,
                // that code is what handleResponseCode sees.
                copyDeviceAndAuthenticate();
            }
        } catch (CustomExceptions e) {
            // A thrown error is folded into nErrorCode, so onPostExecute handles exceptions and
            // server codes alike.
            mUserManager.nErrorCode = e.getErrorCode();
        }
    }

    /**
     * The password is written to preferences before the device is inserted. The retry calls
     * authenticateUser recursively, which repeats the signup and unregistered-device checks.
     */
    private void copyDeviceAndAuthenticate() throws CustomExceptions {
        mSharedPreferences.setPreferences("password", mUserManager.sPassword);
        mUserManager.insertDevice();
        if (mUserManager.nErrorCode == 0) {
            authenticateUser();
        }
    }


    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        // Closes the progress dialog and any earlier error dialog before routing, so only the
        // dialog for this result stays visible.
        mProgressDialog.dismiss();
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }
        handleResponseCode();
    }

    private void handleResponseCode() {
        // 0 means success and leads to the credential save. 1002 and 1030 go to the invalid-email
        // handling and 1003 to the invalid-password handling. Any other code disconnects and shows
        // the generic error dialog for that code.
        switch (mUserManager.nErrorCode) {
            case 0:
                saveCredentialClicked();
                break;
            case 1002:
            case 1030:

                // For a stored-credential login the client stays connected here, because
                // deleteCredentials needs it; its callback disconnects once the delete result
                // arrives.
                if(isCredentailsLogin){
                    showErrorDialog();
                    deleteCredentials();
                }else {
                    mCredentialsApiClient.stopAutoManage(mContext);
                    mCredentialsApiClient.disconnect();
                    handleInvalidEmailResponse();
                }
                break;
            case 1003:
                if(isCredentailsLogin){
                    showErrorDialog();
                    deleteCredentials();
                }else {
                    mCredentialsApiClient.stopAutoManage(mContext);
                    mCredentialsApiClient.disconnect();
                    handleInvalidPasswordResponse();
                }
                break;
            default:
                mCredentialsApiClient.stopAutoManage(mContext);
                mCredentialsApiClient.disconnect();
                showErrorDialog();
                break;
        }
    }

    /**
     * The credential to delete is rebuilt from the same email and password that were used to log
     * in. The result callback only dismisses the progress dialog and releases the client, whatever
     * the status.
     */
    private void deleteCredentials() {
        final Credential credential = new Credential.Builder(mUserEmail).setPassword(mUserPassword).build();
        Auth.CredentialsApi.delete(mCredentialsApiClient, credential).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                mProgressDialog.dismiss();
                mCredentialsApiClient.stopAutoManage(mContext);
                mCredentialsApiClient.disconnect();
            }
        });
    }

    /**
     * Every outcome here reaches handleSuccessResponse, including a failed save, except when a
     * resolution prompt is started, in which case onActivityResult finishes the flow.
     */
    private void saveCredentialClicked() {
        try{
            String name = "";
            if (mLogInUsing == Enumeration.LogInUsing.Email) {
                name = "G Cloud";
                // An email login typed as a phone number has an empty email, so the phone number
                // becomes the credential id.
                if (GSUtilities.isNullOrEmpty(mUserEmail) && !GSUtilities.isNullOrEmpty(mUserPhone)) {
                    mUserEmail = mUserPhone;
                }
            } else if (mLogInUsing == Enumeration.LogInUsing.FaceBook) {
                name = "FaceBook";
                // For social logins the account id is stored as the credential password.
                mUserPassword = mUserId;
            } else if (mLogInUsing == Enumeration.LogInUsing.GooglePlus) {
                name = "Google";
                mUserPassword = mUserId;
            }

            // Without both an id and a password nothing can be stored, so the flow goes straight
            // to success handling.
            if(!GSUtilities.isNullOrEmpty(mUserEmail) && !GSUtilities.isNullOrEmpty(mUserPassword)){

                // The progress dialog was dismissed in onPostExecute and is shown again while the
                // save request is pending.
                mProgressDialog.show();
                final Credential credential = new Credential.Builder(mUserEmail).setPassword(mUserPassword).setName(name).build();
                Auth.CredentialsApi.save(mCredentialsApiClient, credential).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        try {

                            mProgressDialog.dismiss();

                            if (status.isSuccess()) {
                                mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
                                mCredentialsApiClient.stopAutoManage(mContext);
                                mCredentialsApiClient.disconnect();
                                handleSuccessResponse();
                            } else {
                                // Prompt the user to choose a save location.
                                if (status.hasResolution()) {
                                    // Try saving the password; the prompt to show a dialog to
                                    // user and choose a save location.
                                    try {
                                        // Control returns through the activity's result for
                                        // REQUEST_SAVE_PASSWORD, so nothing else runs here.
                                        status.startResolutionForResult(mContext, REQUEST_SAVE_PASSWORD);
                                    } catch (IntentSender.SendIntentException e) {
                                        // If the prompt cannot be launched, login still counts as
                                        // successful; only the save is abandoned.
                                        Log.d("onUnresolvableFailure", e.getMessage());
                                        mCredentialsApiClient.stopAutoManage(mContext);
                                        mCredentialsApiClient.disconnect();
                                        handleSuccessResponse();
                                    }
                                } else {
                                    // Request has no resolution.
                                    mCredentialsApiClient.stopAutoManage(mContext);
                                    mCredentialsApiClient.disconnect();
                                    handleSuccessResponse();
                                    Log.d("onUnresolvableFailure", "Save Failed:" + status);
                                }
                            }
                        }catch (Exception e){
                            // Any failure while handling the save result clears the
                            // saved-credential flag, but login still proceeds as a success.
                            mSharedPreferences.setPreferences("is_password_save_in_smart_lock", false);
                            mCredentialsApiClient.stopAutoManage(mContext);
                            mCredentialsApiClient.disconnect();
                            handleSuccessResponse();
                            Log.d("onUnresolvableFailure", "Save Failed:" + status);

                        }
                    }

                });

            }else {
                handleSuccessResponse();
            }

        }catch (Exception ignored){
            mCredentialsApiClient.stopAutoManage(mContext);
            mCredentialsApiClient.disconnect();
            handleSuccessResponse();
        }

    }

    private void showErrorDialog() {
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }
        mErrorDialog = ErrorDialog.newInstance(mContext)
                .setErrorCode(mUserManager.nErrorCode)
                .show();
    }

    /**
     * Account-add logins, marked by bIsAOSAddUser, go through signup setup; all others hand the
     * stored email and password to handleSameEmailLogin.
     */
    private void handleSuccessResponse() {

        if (bIsAOSAddUser) {
            handleAOSSignupSuccess();
        } else {
            mUtility.handleSameEmailLogin(mUserManager.sEmailAddress, mUserManager.sPassword);
        }

    }

    private void handleAOSSignupSuccess() {
        // The phone is stored as GSUtilities.sGetPhoneFromFullPhone derives it; only when that
        // result is empty is the email stored as the user name.
        mSharedPreferences.setPreferences("phone_number", GSUtilities.sGetPhoneFromFullPhone(mUserManager.sPhoneNumber));
        if (GSUtilities.isNullOrEmpty(mSharedPreferences.getPreferences("phone_number", ""))) {
            mSharedPreferences.setPreferences("userName", mUserManager.sEmailAddress);
        }
        mSharedPreferences.setPreferences("password", mUserManager.sPassword);
        mSharedPreferences.setPreferences("country_code", mUserManager.sCountryCode);
        // The three flags below and the tutorial setting are set before the purchase, root key and
        // data selection steps that follow.
        mSharedPreferences.setPreferences("DataBaseRestored", false);
        mSharedPreferences.setPreferences("MultipleDeviceMigration", true);
        mSharedPreferences.setPreferences("ShowFirstTimeWizard", true);
        SharedPrefUtil.setShowTutorial(mContext, true);
        mLog.Log("LoginLastPageFr:: CheckPurchase:: " + "Checking Purchase");
        PurchaseCheck.checkPurchaseInBackground(mContext);
        CheckRootKeyUtil.getInstance(mContext).vCheckRootKey();
        IntentUtils.startDataSelection(mContext);
        AppsUtil.registerFCMTokenOnG9ServerIfNeeded(mContext);
    }

    private void handleInvalidPasswordResponse() {

        // The retry button only calls back to the caller; with the null callback passed by the
        // social helpers it does nothing.
        mErrorDialog = MaterialDialog.newInstance(mContext)
                .fillWidth()
                .setTitle(R.string.error_InvalidPasswordTitle)
                .setMessage(R.string.error_InvalidPasswordMsg);

        if(GSUtilities.isAOSFlavor()){
            mErrorDialog.setPositiveAction(R.string.general_OK);
        }else {
            mErrorDialog.setPositiveAction(R.string.general_Retry)
                    .setNegativeAction(R.string.general_Cancel);
        }
        mErrorDialog.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
            @Override
            public void onPositiveActionClicked() {
                if (mSignInCallBack != null) {
                    mSignInCallBack.onInvalidPasswordResponse();
                }
            }

            @Override
            public void onNegativeActionClicked() {
            }
        });

        mErrorDialog.build().show();

    }

    private void handleInvalidEmailResponse() {

        // The count is raised before the dialog is built, so the third invalid-email answer in a
        // process is already at the threshold below.
        mInvalidEmailRetries+=1;

        mErrorDialog = MaterialDialog.newInstance(mContext)
                .fillWidth()
                .setTitle(R.string.error_InvalidEmailTitle)
                .setMessage(R.string.error_InvalidEmailDescription);

        if(GSUtilities.isAOSFlavor()){
            mErrorDialog.setPositiveAction(R.string.general_OK);
        }else {
            mErrorDialog.setPositiveAction(R.string.general_Retry)
                    .setNegativeAction(R.string.general_Cancel);
        }

        mErrorDialog.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
            @Override
            public void onPositiveActionClicked() {
                if (mSignInCallBack != null) {
                    mSignInCallBack.onInvalidEmailResponse();
                }
            }

            @Override
            public void onNegativeActionClicked() {
                if (mShowForgetPassword) {
                    WebViewUtil.showForgetPassword(mContext);
                }
            }
        });

        // Example: a third failure with code 1002 makes the count 3, so the negative button reads
        // help and opens the forgot-password page. With code 1030 it never changes, whatever the
        // count.
        if(mInvalidEmailRetries >=3 && mUserManager.nErrorCode != 1030){
            mErrorDialog.setNegativeAction(R.string.help_title);
            mShowForgetPassword = true;
        }

        mErrorDialog.build().show();

    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //-------------------------------------------: STATIC METHODS :-------------------------------------------------
    public static SignInApi signInWithEmail(
            FragmentActivity mContext, String emailField, String password, boolean isCredentailsLogin, SignInCallBack signInCallBack) {

        // A non-empty trimmed phone means the field is treated as a phone number and sent in full
        // with its country code, leaving email empty. Otherwise the raw text is sent as email and
        // phone is empty.
        String phone = PhoneNumberUtil.getTrimmedPhone(emailField);
        String email = "";
        if (GSUtilities.isNullOrEmpty(phone)) {
            phone = "";
            email = emailField;
        } else {
            email = "";
            phone = CountryUtils.getFullPhoneNumberWithCountryCode(mContext, emailField);
        }
        return signIn(mContext, Enumeration.LogInUsing.Email, "", email, phone, password, isCredentailsLogin, signInCallBack);
    }

    public static SignInApi signInWithGoogle(FragmentActivity mContext, String userId, String email, boolean isCredentailsLogin
    ) {
        // The user id serves as both id and password, and no callback is passed, so retry buttons
        // have nothing to call.
        return signIn(mContext, Enumeration.LogInUsing.GooglePlus, userId, email, "",userId, isCredentailsLogin, null);
    }

    public static SignInApi signInWithFacebook(FragmentActivity mContext, String userId, String email, boolean isCredentailsLogin
    ) {
        return signIn(mContext, Enumeration.LogInUsing.FaceBook, userId, email, "",userId, isCredentailsLogin, null);
    }

    @SuppressWarnings("all")
    private static SignInApi signIn(
            FragmentActivity mContext, @NonNull Enumeration.LogInUsing logInUsing, String userId,
            String email, String phoneNumber, @NonNull String password, boolean isCredentailsLogin, SignInCallBack signInCallBack
    ) {
        // Null or empty inputs become "" so the trim calls below cannot throw. Email and user id
        // are trimmed; phone and password are passed as given.
        email = GSUtilities.isNullOrEmpty(email) ? "" : email;
        phoneNumber = GSUtilities.isNullOrEmpty(phoneNumber) ? "" : phoneNumber;
        userId = GSUtilities.isNullOrEmpty(userId) ? "" : userId;
        SignInApi signInApi = SignInApi.newInstance(mContext)
                .setLogInUsing(logInUsing)
                .setUserEmail(email.trim())
                .setUserPassword(password)
                .setUserId(userId.trim())
                .setUserPhone(phoneNumber)
                .setIsCredentialLogin(isCredentailsLogin)
                .setCallBack(signInCallBack);
        // The instance is returned so the caller can forward onActivityResult to it after a save
        // prompt.
        signInApi.start();
        return signInApi;
    }

    /**
     * Connection happens through auto-manage; these callbacks are required by the interfaces and
     * have no work to do.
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

    /**
     * The request code is not checked, so the activity should call this only for
     * REQUEST_SAVE_PASSWORD. Any result code finishes the login; only RESULT_OK records the
     * password as saved.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
        }
        mCredentialsApiClient.stopAutoManage(mContext);
        mCredentialsApiClient.disconnect();
        handleSuccessResponse();
    }

    /**
     * Invoked only from the positive button of the invalid-email or invalid-password dialogs, so
     * the caller can ask for new input.
     */
    public interface SignInCallBack {
        void onInvalidEmailResponse();

        void onInvalidPasswordResponse();
    }

}
