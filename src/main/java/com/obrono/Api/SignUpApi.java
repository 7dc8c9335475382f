/*
 * Registers a new account from an email and password, or from an identifier plus email for the two
 * other sign-in types, and then routes the app by the error code that the server call leaves in
 * UserManager. The static signUp helpers normalise the inputs, configure an instance through
 * chained setters and call start(). onPreExecute shows a progress dialog, doInBackground copies
 * the inputs and device details into UserManager and calls vAddUser, and onPostExecute dismisses
 * the dialog and dispatches on nErrorCode. On code 0 the credential is first offered to the
 * Credentials API, and each path through that save ends in handleSuccessResponse. Referral codes
 * open SendReferralDialog, whose handleErrorCode callback feeds a new code back through the same
 * dispatch.
 */
package com.obrono.Api;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.ErrorDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.SendReferralDialog;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.CheckRootKeyUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.subscribtion.PurchaseCheck;
import com.obrono.timeline.IntentUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The three Google API client interfaces are needed by addConnectionCallbacks and
 * enableAutoManage. Their bodies below are empty, so connection state is never tracked and saving
 * relies on auto-manage having connected the client.
 */
public class SignUpApi extends CustomAsyncTask implements SendReferralDialog.SendReferralDialogCallBack,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Kept so that an already open referral dialog is dismissed before a new one replaces it.
     */
    private SendReferralDialog mSendReferralDialog;
    /**
     * A FragmentActivity is required because enableAutoManage binds the client to this activity,
     * and each stopAutoManage call must pass the same activity.
     */
    private FragmentActivity mContext;
    /**
     * Created only in onPreExecute; onPostExecute and the save callback dismiss it without a null
     * check, so they depend on onPreExecute having run.
     */
    private MaterialDialog mProgressDialog;
    /**
     * Holds the most recent error dialog so a new one never stacks on top of an old one.
     */
    private MaterialDialog mErrorDialog;

    /**
     * Empty for email sign-up; for the other types it is the trimmed identifier, which
     * saveCredentialClicked also stores as the Smart Lock password.
     */
    private String mUserId;
    private String mUserEmail;
    private String mUserPassword;
    /**
     * Must be set before start(), because prepareSignUp calls ordinal() on it and a null value
     * would throw there.
     */
    private Enumeration.LogInUsing mLogInUsing;
    private String mUserReferral;

    /**
     * Carries the request fields into vAddUser and the resulting nErrorCode from the background
     * step to handleResponseCode; handleErrorCode overwrites that code later.
     */
    private UserManager mUserManager;
    private G9SharedPreferences mSharedPreferences;
    // G9Utility class
    private G9Utility mUtility;
    // Logger class
    private G9Log mLog;

    /** Smart Lock */
    public final static int REQUEST_SAVE_PASSWORD = 5567;
    /**
     * Stays null if building the client fails, and every branch that uses it checks for null
     * first; a null client skips the Smart Lock save.
     */
    private GoogleApiClient mCredentialsApiClient;
    /** Smart Lock */

    public static SignUpApi getInstance(FragmentActivity context) {
        // Returns a fresh instance on each call rather than a shared one.
        return new SignUpApi(context);
    }

    /**
     * The credentials client is built here, at construction time, so enableAutoManage is
     * registered with the activity before the task is started.
     */
    public SignUpApi(FragmentActivity context) {
        // init Class Variables
        mContext = context;
        mUserManager = new UserManager(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mLog = new G9Log().prepareLogSession(getClass());
        mUtility = new G9Utility(mContext);
        if (mCredentialsApiClient != null) {
            mCredentialsApiClient.stopAutoManage(mContext);
            mCredentialsApiClient.disconnect();
        }
        if (mCredentialsApiClient == null) {
            buildCredentialApiClient();
        }
    }

    /**
     * Any exception is swallowed and leaves mCredentialsApiClient null, so sign-up still succeeds
     * but the credential is not saved.
     */
    private void buildCredentialApiClient() {
        try {
            mCredentialsApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .enableAutoManage(mContext, 12 /*clientId*/, this)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
        } catch (Exception ex) {

        }
    }

    /**
     * Every setter returns this so that signUp can configure an instance in one chain.
     */
    public SignUpApi setUserEmail(String userEmail) {
        mUserEmail = userEmail;

        return this;
    }

    public SignUpApi setUserPassword(String userPassword) {
        mUserPassword = userPassword;

        return this;
    }

    public SignUpApi setUserId(String userId) {
        mUserId = userId;

        return this;
    }
    public SignUpApi setUserReferral(String referral) {
        mUserReferral = referral;

        return this;
    }

    public SignUpApi setLogInUsing(Enumeration.LogInUsing type) {
        mLogInUsing = type;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = MaterialDialog.getProgressDialog(mContext);
        // Non-cancelable so the user cannot dismiss the dialog while the request is still running.
        mProgressDialog.setCancelable(false);
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    @Override
    protected void doInBackground() {
        // Waits half a second before any request work begins.
        SystemClock.sleep(500);

        // prepareSignUp must come first, because vAddUser sends whatever values these UserManager
        // fields hold.
        prepareSignUp();
        addUser();
    }

    private void prepareSignUp() {
        // Pass parameters value to signup Api class
        mUserManager.LoginUserID = mUserId;
        // Sends the enum's position as a string, for example "0" for the first constant, so
        // reordering Enumeration.LogInUsing changes the value the server receives.
        mUserManager.LoginUserMethod = String.valueOf(mLogInUsing.ordinal());
        mUserManager.sEmailAddress = mUserEmail;
        // The full name comes from G9Utility, not from any value the caller passed in.
        mUserManager.sFullName = mUtility.GetName();
        mUserManager.sPassword = mUserPassword;
        mUserManager.sReferralCode = mUserReferral;
        // Yields an empty string when no referral source has been stored.
        mUserManager.sReferralCodeSource = mSharedPreferences.getPreferences("G9RefSource","");

        //region Others
        mUserManager.sIMEI = mUtility.sGetPhoneIMEI();
        mUserManager.sSerialNumber = mUtility.sGetPhoneSerialNumber();
        mUserManager.sConnectionType = mUtility.sGetConnectionType();

        mUserManager.sAndroidVersion = Build.VERSION.RELEASE; // Current Android version
        mUserManager.sManufacturer = Build.MANUFACTURER; // Device manufacturer
        mUserManager.sModelNumber = Build.MODEL; // Model (number)

        // Yields "-1" when no battery level has been stored.
        mUserManager.sBatteryLevel = String.valueOf(mSharedPreferences.getPreferences("BatteryLevel", -1));
        mUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
        Locale locale = Locale.getDefault();
        mUserManager.sDeviceLanguage = locale.getDisplayName();

        mUserManager.sDeviceID = ""; // Device ID (empty for the app)
        //endregion
    }

    private void addUser() {
        try {

            // A canceled task skips the server call entirely; onPostExecute checks cancellation
            // again before dispatching.
            if (!isCanceled()) {
                mUserManager.vAddUser();

                // On 1004 the device list is fetched. Only when it is null or empty are the
                // password stored, this device inserted and the user authenticated. nErrorCode
                // remains 1004 unless those calls change it, so the dispatch then takes the
                // handleSameEmailLogin branch.
                if (mUserManager.nErrorCode == 1004) {
                    ArrayList<DeviceInfo> arDeviceInfo = DeviceInfoUtil.getDevicesList(mContext);

                    if (arDeviceInfo == null || (arDeviceInfo != null && arDeviceInfo.size() == 0)) {
                        // The user has no devices yet, so this device is inserted
                        mSharedPreferences.setPreferences("password", mUserManager.sPassword);

                        mUserManager.insertDevice();
                        mUserManager.authenticateUser();
                    }
                }
            }

        } catch (CustomExceptions ce) {
            // Copies the exception's code into nErrorCode so that onPostExecute dispatches on it;
            // exceptions of any other type are not caught here.
            mUserManager.nErrorCode = ce.getErrorCode();
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        mProgressDialog.dismiss();

        // After cancellation the progress dialog is still dismissed, but no further action is
        // taken.
        if (!isCanceled()) {
            handleResponseCode();
        }
    }

    private void handleResponseCode() {

        // Code 1003 shows the error dialog and returns before the four login preferences are
        // removed; every other code clears them first.
        if (mUserManager.nErrorCode == 1003) {
            showErrorDupEmailDialog();
        } else {
            mSharedPreferences.removePref("LoginStatus");
            mSharedPreferences.removePref("login_type");
            mSharedPreferences.removePref("phone_number_temp");
            mSharedPreferences.removePref("country_code_number");

            // Code 0 goes to the credential save. Codes 1004 and 1026 pass the credentials to
            // handleSameEmailLogin, and 1019, 1050, 1051, 1052 and 1061 open the referral dialog.
            // Any other code shows the error dialog. Each non-success branch first releases the
            // client from auto-manage.
            switch (mUserManager.nErrorCode) {
                case 0:
                    // A null client means building it failed, so the success flow runs without a
                    // save.
                    if (mCredentialsApiClient != null) {
                        saveCredentialClicked();
                    } else {
                        handleSuccessResponse();
                    }
                    break;
                case 1004:
                case 1026:
                    if (mCredentialsApiClient != null) {
                        mCredentialsApiClient.stopAutoManage(mContext);
                        mCredentialsApiClient.disconnect();
                    }

                    mUtility.handleSameEmailLogin(mUserManager.sEmailAddress, mUserManager.sPassword);
                    break;
                case 1019:
                case 1050:
                case 1051:
                case 1052:
                case 1061:
                    if (mCredentialsApiClient != null) {
                        mCredentialsApiClient.stopAutoManage(mContext);
                        mCredentialsApiClient.disconnect();
                    }
                    handleReferralResponse();
                    break;
                default:
                    if (mCredentialsApiClient != null) {
                        mCredentialsApiClient.stopAutoManage(mContext);
                        mCredentialsApiClient.disconnect();
                    }
                    showErrorDialog();
                    break;
            }
        }
    }

    // Saves the sign-up credential with Smart Lock, then continues with the success flow
    private void saveCredentialClicked() {
        try {
            String name = "";

            // Picks the credential name by login type. For the two identifier-based types, the
            // stored password becomes the trimmed identifier.
            if (mLogInUsing == Enumeration.LogInUsing.Email) {
                name = "G Cloud";
            } else if (mLogInUsing == Enumeration.LogInUsing.FaceBook) {
                name = "FaceBook";
                mUserPassword = mUserId;
            } else if (mLogInUsing == Enumeration.LogInUsing.GooglePlus) {
                name = "Google";
                mUserPassword = mUserId;
            }

            // With an empty email or password no save is attempted, and the success flow runs at
            // once.
            if (!GSUtilities.isNullOrEmpty(mUserEmail) && !GSUtilities.isNullOrEmpty(mUserPassword)) {
                // onPostExecute has already dismissed the dialog, so it is shown again to cover
                // the wait for the save callback.
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }

                Credential credential = new Credential.Builder(mUserEmail)
                        .setPassword(mUserPassword)
                        .setName(name)
                        .build();

                // The save completes asynchronously. In every branch the callback dismisses the
                // progress dialog, disconnects the client and then runs handleSuccessResponse;
                // only a successful status sets the Smart Lock preference to true.
                Auth.CredentialsApi.save(mCredentialsApiClient, credential).setResultCallback(
                        new ResultCallback<Status>() {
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
                                        // A resolvable status is handled like an unresolvable one:
                                        // the exception thrown here is caught at once and logged,
                                        // and the flow continues to success without launching any
                                        // resolution.
                                        if (status.hasResolution()) {
                                            try {
                                                throw new IntentSender.SendIntentException("ASD");

                                            } catch (IntentSender.SendIntentException e) {
                                                // Could not resolve the request
                                                Log.d("onUnresolvableFailure", e.getMessage());

                                                mCredentialsApiClient.stopAutoManage(mContext);
                                                mCredentialsApiClient.disconnect();
                                                handleSuccessResponse();
                                            }
                                        } else {
                                            mCredentialsApiClient.stopAutoManage(mContext);
                                            mCredentialsApiClient.disconnect();
                                            handleSuccessResponse();
                                            Log.d("onUnresolvableFailure", "Save Failed:" + status);
                                            // Request has no resolution
                                        }
                                    }
                                } catch (Exception ex) {
                                    // If anything in the callback throws, the preference is set to
                                    // false and the user still proceeds to the success flow.
                                    mSharedPreferences.setPreferences("is_password_save_in_smart_lock", false);
                                    mCredentialsApiClient.stopAutoManage(mContext);
                                    mCredentialsApiClient.disconnect();
                                    handleSuccessResponse();
                                    Log.d("onUnresolvableFailure", "Save Failed:" + status);
                                }
                            }
                        });
            } else {
                handleSuccessResponse();
            }
        } catch (Exception ex) {
            // An exception raised before the callback is registered also ends in the success flow,
            // after the client is released.
            if (mCredentialsApiClient != null) {
                mCredentialsApiClient.stopAutoManage(mContext);
                mCredentialsApiClient.disconnect();
            }
            handleSuccessResponse();
        }
    }

    /**
     * Stores session values from UserManager after the request. userName is written only when the
     * derived phone number is empty, so either the phone or the email becomes the stored login. It
     * then registers the FCM token, starts the purchase check and the root key check, and finally
     * opens data selection.
     */
    private void handleSuccessResponse() {
        mSharedPreferences.setPreferences("phone_number", GSUtilities.sGetPhoneFromFullPhone(mUserManager.sPhoneNumber));

        if (GSUtilities.isNullOrEmpty(mSharedPreferences.getPreferences("phone_number", ""))) {
            mSharedPreferences.setPreferences("userName", mUserManager.sEmailAddress);
        }

        mSharedPreferences.setPreferences("password", mUserManager.sPassword);
        mSharedPreferences.setPreferences("country_code", mUserManager.sCountryCode);
        mSharedPreferences.setPreferences("name", mUserManager.sFullName);
        mSharedPreferences.setPreferences("DataBaseRestored", false);
        mSharedPreferences.setPreferences("MultipleDeviceMigration", true);
        mSharedPreferences.setPreferences("ShowFirstTimeWizard", true);
        SharedPrefUtil.setShowTutorial(mContext, true);

        AppsUtil.registerFCMTokenOnG9ServerIfNeeded(mContext);

        mLog.Log("LoginLastPageFr:: CheckPurchase:: Checking Purchase");
        PurchaseCheck.checkPurchaseInBackground(mContext);

        CheckRootKeyUtil.getInstance(mContext).vCheckRootKey();
        IntentUtils.startDataSelection(mContext);
    }

    /**
     * Stores almost the same values as the success path, but always writes userName, also stores
     * licenseKey and skips the wizard flag, purchase check and navigation. It then shows the
     * referral dialog for the current code, with this instance as its callback.
     */
    private void handleReferralResponse() {
        mSharedPreferences.setPreferences("userName", mUserManager.sEmailAddress);
        mSharedPreferences.setPreferences("password", mUserManager.sPassword);
        mSharedPreferences.setPreferences("country_code", mUserManager.sCountryCode);
        mSharedPreferences.setPreferences("phone_number", GSUtilities.sGetPhoneFromFullPhone(mUserManager.sPhoneNumber));
        mSharedPreferences.setPreferences("name", mUserManager.sFullName);
        mSharedPreferences.setPreferences("licenseKey", mUserManager.sLicenseKey);
        mSharedPreferences.setPreferences("DataBaseRestored", false);
        mSharedPreferences.setPreferences("MultipleDeviceMigration", true);

        SharedPrefUtil.setShowTutorial(mContext, true);
        AppsUtil.registerFCMTokenOnG9ServerIfNeeded(mContext);

        if (mSendReferralDialog != null) {
            mSendReferralDialog.dismiss();
        }

        mSendReferralDialog = SendReferralDialog
                .newInstance(mContext)
                .setErrorCode(mUserManager.nErrorCode)
                .setCallBack(this);
        mSendReferralDialog.show();
    }

    /**
     * Called back by SendReferralDialog. It replaces the code and runs the whole dispatch again,
     * so a returned 0, for example, leads to the credential save and the success flow.
     */
    @Override
    public void handleErrorCode(int responseCode) {
        mUserManager.nErrorCode = responseCode;
        handleResponseCode();
    }

    /**
     * Dismisses both the previous error dialog and the progress dialog before showing the dialog
     * for the current code.
     */
    private void showErrorDialog() {
        if (mErrorDialog != null)
            mErrorDialog.dismiss();
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        mErrorDialog = ErrorDialog
                .newInstance(mContext)
                .setErrorCode(mUserManager.nErrorCode)
                .show();
    }

    /**
     * Always shows code 1004, whatever the actual code was; it is reached only for 1003.
     */
    private void showErrorDupEmailDialog() {
        if (mErrorDialog != null)
            mErrorDialog.dismiss();

        mErrorDialog = ErrorDialog
                .newInstance(mContext)
                .setErrorCode(1004)
                .show();
    }

    /**
     * Email sign-up uses an empty identifier, and the user's password is the secret.
     */
    public static SignUpApi signUpEmail(FragmentActivity context, String userName, String password, String referral) {
        return signUp(context, Enumeration.LogInUsing.Email, "", userName, password, referral);
    }

    /**
     * The identifier is passed both as the user id and as the password.
     */
    public static SignUpApi signUpGoogle(FragmentActivity context, String identifier, String email, String referral) {
        return signUp(context, Enumeration.LogInUsing.GooglePlus, identifier, email, identifier, referral);
    }

    public static SignUpApi signUpFacebook(FragmentActivity context, String identifier, String email, String referral) {
        return signUp(context, Enumeration.LogInUsing.FaceBook, identifier, email, identifier, referral);
    }

    /**
     * Null or empty email, identifier and referral are replaced by empty strings; pwd is not
     * normalised, hence its NonNull contract. Only the identifier and the referral are trimmed.
     * The instance is started and then returned, so the caller can forward onActivityResult to it.
     */
    private static SignUpApi signUp(FragmentActivity context, @NonNull Enumeration.LogInUsing logInUsing, String identifier, String email, @NonNull String pwd, String referral) {
        // Replace null values with empty strings
        email = GSUtilities.isNullOrEmpty(email) ? "" : email;
        identifier = GSUtilities.isNullOrEmpty(identifier) ? "" : identifier;
        referral = GSUtilities.isNullOrEmpty(referral) ? "" : referral;

        SignUpApi signUp = SignUpApi
                .getInstance(context)
                .setLogInUsing(logInUsing)
                .setUserEmail(email)
                .setUserPassword(pwd)
                .setUserId(identifier.trim())
                .setUserReferral(referral.trim());
        signUp.start();
        return signUp;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Ignores requestCode, resultCode and data. Any call releases the client and runs the success
     * flow.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCredentialsApiClient != null) {
            mCredentialsApiClient.stopAutoManage(mContext);
            mCredentialsApiClient.disconnect();
        }
        handleSuccessResponse();
    }
}
