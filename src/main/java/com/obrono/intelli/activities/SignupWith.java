/*
 * Drives account creation through Google, Facebook or email buttons. A Google or Facebook login
 * result goes to handleSignUp, which checks connectivity and storage and phone-state permissions,
 * then handleUserOperation shows a progress dialog and sends the sign-up request; a sign-up
 * failure with server code 2035 retries as a sign-in with the same details. On success, each step
 * runs a statistics request, saves credentials through the smart-lock helper, fetches user flags
 * and opens the initial wizard, moving on whether or not its request succeeded. The isSignUp flag,
 * set before the request, decides at the end whether the backup flag or the password is stored.
 */
package com.obrono.intelli.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.RequestServerHandler;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.ServicesSDK.FacebookUtil;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.SignupFragment;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.SmartLockUtility;
import com.obrono.intelli.zoolz_inteli_apis.GetGeneralStatistics_API;
import com.obrono.intelli.zoolz_inteli_apis.GetUserFlags_API;
import com.obrono.intelli.zoolz_inteli_apis.SignUpAPI;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;

public class SignupWith extends BaseFragmentActivity implements View.OnClickListener {
    private CardView btnSignupGoogle, btnSignupFacebook, btnSignupEmail;
    private LinearLayout singUpDontHaveAccount;
    private boolean isAuthenticating = false;
    private boolean isSmartLockSignIn = false;
    private TextView privacyPolicy;
    private SmartLockUtility smartLockUtility;
    private G9Log oLog;
    public FacebookUtil mFacebookUtil;
    /**
     * Set by handleUserOperation before each request and read in handleSuccessSignUp, so it
     * reflects the latest operation, including a sign-in started after a refused sign-up.
     */
    private boolean isSignUp;
    private RequestServerHandler requestServerHandler;
    ResellerInfoUtil mResellerUtil;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 364 skip the Facebook helper and go straight to the base
        // activity.
        if (requestCode == 364) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        //Facebook
        if (mFacebookUtil != null) {
            if (!mFacebookUtil.onActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_with);
        // The Facebook helper is built and given its login permission here, before any button can
        // be tapped, because signUpFacebook uses it without a null check.
        mFacebookUtil = new FacebookUtil(this);
        mFacebookUtil.callServicesAPI(false);
        mFacebookUtil.addLoginPermission();
        mResellerUtil = new ResellerInfoUtil(mContext);
        smartLockUtility = SmartLockUtility.getNewInstance(this);

        oLog = G9Log.getInstance(mContext, getClass());
        requestServerHandler = new RequestServerHandler(this);

        btnSignupGoogle = (CardView) findViewById(R.id.btn_signup_google);
        btnSignupFacebook = (CardView) findViewById(R.id.btn_signup_facebook);
        btnSignupEmail = (CardView) findViewById(R.id.btn_signup_email);
        singUpDontHaveAccount = (LinearLayout) findViewById(R.id.sing_up_dont_have_account);
        privacyPolicy = (TextView) findViewById(R.id.privacyPolicy);

        btnSignupGoogle.setOnClickListener(this);
        btnSignupFacebook.setOnClickListener(this);
        btnSignupEmail.setOnClickListener(this);
        singUpDontHaveAccount.setOnClickListener(this);

        // Without a link movement method, links inside the privacy-policy text would show but not
        // respond to taps.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_signup_google:
                signUpGoogle();
                break;
            case R.id.btn_signup_facebook:
                signUpFacebook();
                break;
            case R.id.btn_signup_email:
                // Email sign-up reuses LoginActivity, which is told through the fragmentName extra
                // which fragment to show, and this screen is finished so back does not return
                // here.
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("fragmentName", SignupFragment.class.getName());
                startActivity(intent);
                finish();
                break;
            case R.id.sing_up_dont_have_account:
                // Unlike the email path, this screen stays on the back stack while the sign-in
                // chooser is open.
                startActivity(new Intent(mContext, SigninWith.class));
                break;
            default:
                break;
        }
    }

    private void signUpGoogle() {
        // Checked before starting Google login so no account picker appears while offline; a
        // failed Google login does nothing further.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
            return;
        }
        smartLockUtility.doGoogleLogin(new SmartLockUtility.GoogleLoginListener() {
            @Override
            public void OnLoginFailed() {

            }

            @Override
            public void OnLoginSuccess(String userName, String password, String accountName) {
                // Arguments map by position, not by name: userName goes into both the userName and
                // password parameters, password into accountName and accountName into accountType.
                handleSignUp(true, userName, userName, password, accountName, Enumeration.LoginType.GooglePlus);
            }
        });
    }

    private void handleSignUp(final boolean isForSignup,final String userName, final String password, final String accountName, final String accountType,final Enumeration.LoginType loginType) {
        // Connectivity is checked again because this runs later, after an asynchronous login. The
        // operation runs at once when both storage and phone-state permissions are held, otherwise
        // only after the user grants them; a denial shows a toast and nothing else.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
        } else if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE)) {
            handleUserOperation(isForSignup, userName, password, accountName, accountType, loginType);
        } else {
            mPermissionUtil.grantPermission(SignupWith.this, false, new PermissionUtil.onPermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                    handleUserOperation(isForSignup, userName, password, accountName, accountType, loginType);
                }

                @Override
                public void onPermissionDenied() {
                    showToast(getString(R.string.permissions_not_granted_toast_msg));
                }
            }, PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE);
        }
    }
    private void handleUserOperation(boolean isForSignup, String userName, String password, String accountName, String accountType,Enumeration.LoginType loginType) {
        // The dialog is shown before the request; the success path closes it in
        // handleSuccessSignUp and each failure path that does not retry closes it before reporting
        // the error.
        vShowProgressDialog(getString(R.string.creating_account), false);
        this.isSignUp = isForSignup;
        if (isForSignup) {
            vSignup(userName, password, accountName, accountType, loginType);
        } else {
            vSignIn(userName, password, accountName, loginType);
        }
    }

    /**
     * Sends the sign-up request and, on success, hands the original parameters to handleSuccess;
     * on failure it either retries as a sign-in or clears the stored email and password and
     * reports the error.
     */
    private void vSignup(final String emailaddress, final String password, final String accountName, final String accountType, final Enumeration.LoginType accountTypeEnum) {
        final SignUpAPI oSignUpAPI = new SignUpAPI(mContext);
        oSignUpAPI.setHeaderParameters(emailaddress, password, accountName, accountType, accountTypeEnum);
        oSignUpAPI.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
               handleSuccess(emailaddress,password,accountName,accountTypeEnum);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
                // Server code 2035 turns this into a sign-in with the same details;
                // handleUserOperation sets isSignUp to false and shows the progress dialog again.
                if (response.getServerErrorCode() == 2035) {
                    handleUserOperation(false,emailaddress,password,accountName,accountType,accountTypeEnum);
                } else {
                    vRemoveProgressDialog();
                    /*EMAILLOG*/
                    mG9Log.Log("EMAILLOG - SIGNUP FRAGMENT - Settings User Email with en empty string from vSignup failed response");
                    // The stored email and password are blanked on any failure that is not
                    // retried.
                    mUserInfoUtil.setUsrEmail("");
                    mUserInfoUtil.setUserPassword("");
                    switch (response.getState()) {
                        case ServiceError:
                            // When handleServerErrors returns false there is no break, so the
                            // ServiceError case falls through to the generic network and general
                            // error handling.
                            if (handleServerErrors(response)) {
                                return;
                            }
                        case NetworkError:
                        case GeneralError:
                            requestServerHandler.handleRequestErrors(response);
                            break;
                    }
                }
            }
        });
        oSignUpAPI.sendRequest();
    }

    /**
     * Same flow as the other vSignup overload, except that the promo code is also passed to the
     * request headers.
     */
    private void vSignup(final String emailaddress, final String password, final String accountName, final String accountType, final Enumeration.LoginType accountTypeEnum, String promocode) {
        final SignUpAPI oSignUpAPI = new SignUpAPI(mContext);
        oSignUpAPI.setHeaderParameters(emailaddress, password, accountName, accountType, accountTypeEnum,promocode);
        oSignUpAPI.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                handleSuccess(emailaddress,password,accountName,accountTypeEnum);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
                if (response.getServerErrorCode() == 2035) {
                    handleUserOperation(false,emailaddress,password,accountName,accountType,accountTypeEnum);
                } else {
                    vRemoveProgressDialog();
                    /*EMAILLOG*/
                    mG9Log.Log("EMAILLOG - SIGNUP FRAGMENT - Settings User Email with en empty string from vSignup failed response");
                    mUserInfoUtil.setUsrEmail("");
                    mUserInfoUtil.setUserPassword("");
                    switch (response.getState()) {
                        case ServiceError:
                            if (handleServerErrors(response)) {
                                return;
                            }
                        case NetworkError:
                        case GeneralError:
                            requestServerHandler.handleRequestErrors(response);
                            break;
                    }
                }
            }
        });
        oSignUpAPI.sendRequest();
    }

    private void handleSuccess(final String emailaddress, final String password, final String accountName,final Enumeration.LoginType accountTypeEnum) {
        // The statistics request is signed with the email and password held in mUserInfoUtil plus
        // a fresh timestamp, not with this method's parameters, and vSaveAccount runs whether that
        // request succeeds or fails.
        String timestamp = AppUtil.sGetFileTime32CurrentTimeStamp();
        String userEncryptedPass = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail()
                , mUserInfoUtil.getUserPassword(), timestamp);
        GetGeneralStatistics_API getGeneralStatistics_api = new GetGeneralStatistics_API(mContext);
        getGeneralStatistics_api.setHeaderParameters(mUserInfoUtil.getUsrEmail(), userEncryptedPass, timestamp);
        getGeneralStatistics_api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                vSaveAccount(emailaddress,password,accountName,accountTypeEnum);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                // vSaveAccount is called before the base listener's own failure handling, so the
                // flow continues even when the request fails.
                vSaveAccount(emailaddress,password,accountName,accountTypeEnum);
                super.onFailedResponse(response);
            }
        }).sendRequest();

    }

    private void vSaveAccount(final String emailaddress, final String password, final String accountName, final Enumeration.LoginType accountTypeEnum) {
        // For Google and Facebook accounts the credential is saved under accountName; for example,
        // a Facebook result saves accountName with the password, while other types keep the email
        // address.
        String userName = emailaddress;
        if (accountTypeEnum == Enumeration.LoginType.GooglePlus || accountTypeEnum == Enumeration.LoginType.FaceBook)
            userName = accountName;
        // Both save outcomes fetch user flags and then reach handleSuccessSignUp, so a smart-lock
        // failure never stops the flow; only the success branch calls setCanStartBackup(false) on
        // the flags request.
        smartLockUtility.saveCredentials(accountTypeEnum, userName, password, new SmartLockUtility.SmartLockSaveLisnter() {
            @Override
            public void OnSavePasswordSuccess() {
                GetUserFlags_API oGetUserInfoAPI = new GetUserFlags_API(mContext);
                oGetUserInfoAPI.setCanStartBackup(false);
                oGetUserInfoAPI.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        handleSuccessSignUp(emailaddress,password,accountTypeEnum);
                    }

                    @Override
                    public void onFailedResponse(ServerResponse response) {
                        handleSuccessSignUp(emailaddress,password,accountTypeEnum);
                        super.onFailedResponse(response);
                    }
                });
                oGetUserInfoAPI.sendRequest();
            }

            @Override
            public void OnSavePasswordFailed(SmartLockUtility.SmartLockError error) {
                GetUserFlags_API oGetUserInfoAPI = new GetUserFlags_API(mContext);
                oGetUserInfoAPI.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        handleSuccessSignUp(emailaddress,password,accountTypeEnum);
                    }

                    @Override
                    public void onFailedResponse(ServerResponse response) {
                        handleSuccessSignUp(emailaddress,password,accountTypeEnum);
                        super.onFailedResponse(response);
                    }
                });
                oGetUserInfoAPI.sendRequest();
            }
        });
    }

    private void handleSuccessSignUp(String emailaddress,String password,Enumeration.LoginType loginType) {
        // isSignUp decides what is kept: a completed sign-up marks the current device's backup as
        // activated, while a sign-in stores the plain password on the user info.
        vRemoveProgressDialog();
        if (isSignUp)
            SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, true);
        else
            mUserInfoUtil.setUserPassword(password);
        vRemoveProgressDialog();
        goToInitialWizard();
    }

    private void goToInitialWizard() {
        // The registration status is recorded before the wizard starts, and this activity is
        // finished so back cannot return to the sign-up choices.
        SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.StillAtInitialWizard);
        startActivity(new Intent(mContext, InitialWizardActivity.class));
        finish();
    }

    /**
     * Returns true when the server error code is handled here with a toast or dialog, and false
     * for any other code, so callers fall through to generic handling; for example, code 2034
     * shows the server's message and returns true.
     */
    protected boolean handleServerErrors(ServerResponse response) {
        switch (response.getServerErrorCode()) {
            case 2034:
            case 2068:
                showToast(response.getErrorMsg());
                return true;
            case 2055:
                ShowDialog(getString(R.string.general_user_deleted), getString(R.string.user_deleted_message), getString(R.string.general_OK));
                return true;
            case 2006:
                showToast(response.getErrorMsg());
                return true;
            case 2007:
                showToast(response.getErrorMsg());
                return true;
            case 2064:
                showToast(response.getErrorMsg());
                return true;
            case 2003:
            case 2065:
                ShowDialog(getString(R.string.zoolz_viewer_dialog_title), getString(R.string.use_zoolz_viewer_message), getString(R.string.download_zoolz_viewer), getString(R.string.general_Cancel),
                        new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment dialogFragment) {
                                super.onPositiveClickListener(dialogFragment);
                                // The store app page is tried first; when no activity handles the
                                // market scheme, the same listing is opened through the web URL.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Genie9.ZoolzViewerNew")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.Genie9.ZoolzViewerNew")));
                                }
                            }

                            @Override
                            public void onNegativeClickListener(DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                                super.onNegativeClickListener(dialogFragment);
                            }
                        });
                return true;
        }
        return false;
    }

    private void vSignIn(final String emailaddress, final String password, final String accountName, final Enumeration.LoginType accountTypeEnum) {

        // The password sent is derived from the email, the plain password and this timestamp, and
        // a successful sign-in reuses handleSuccess just as sign-up does.
        String timeStamp = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();
        String encryptedPass = AppUtil.sGetUserPassword(emailaddress, password, timeStamp);
        AppUtil.sGetUserInfo(this, emailaddress, encryptedPass, accountName, timeStamp, new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                handleSuccess(emailaddress,password,accountName,accountTypeEnum);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
                vRemoveProgressDialog();
                /*EMAILLOG*/
                mG9Log.Log("EMAILLOG - SIGNUP FRAGMENT - Settings User Email with en empty string from vSignIn failed response");
                // A null response ends the flow here, after the progress dialog is closed and
                // before any stored credentials are touched.
                if (response == null)
                    return;

                // A ServiceError with code 2002 is treated as a successful sign-in and continues
                // to handleSuccess without clearing the stored credentials.
                if (response.getState() == ServerResponse.ResponseState.ServiceError && response.getServerErrorCode() == 2002) {
                    handleSuccess(emailaddress,password,accountName,accountTypeEnum);
                    return;
                }
                mUserInfoUtil.setUsrEmail("");
                mUserInfoUtil.setUserPassword("");
                // Codes 2035, 2006 and 2007 show a dialog instead of the generic handling; its
                // positive button navigates back from this screen, and its negative button only
                // closes the dialog.
                if (response.getServerErrorCode() == 2035 || response.getServerErrorCode() == 2006 ||
                        response.getServerErrorCode() == 2007) {
                    ShowDialog(getString(R.string.email_already_used), getString(R.string.email_already_used_message), getString(R.string.btn_sign_in), getString(R.string.general_Cancel),
                            new onDialogListener() {
                                @Override
                                public void onPositiveClickListener(DialogFragment dialogFragment) {
                                    super.onPositiveClickListener(dialogFragment);
                                    dialogFragment.dismiss();
                                    onBackPressed();
                                }

                                @Override
                                public void onNegativeClickListener(DialogFragment dialogFragment) {
                                    super.onNegativeClickListener(dialogFragment);
                                    dialogFragment.dismiss();
                                }
                            }
                    );
                } else {
                    // Same fall-through as in vSignup: a ServiceError that handleServerErrors does
                    // not handle continues into the generic handling.
                    switch (response.getState()) {
                        case ServiceError:
                            if (handleServerErrors(response)) {
                                return;
                            }
                        case NetworkError:
                        case GeneralError:
                            requestServerHandler.handleRequestErrors(response);
                            break;
                    }

                }
            }
        }, true, false,false,accountTypeEnum);

    }

    private void signUpFacebook() {
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
            return;
        }
        // Login is started before the callback is attached, and the callback is replaced on every
        // call, including the retry from onError.
        mFacebookUtil.Authenticate();
        mFacebookUtil.setLoginCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                vRemoveProgressDialog();
                getFacebookUserInfo(loginResult);
            }

            @Override
            public void onCancel() {
                vRemoveProgressDialog();
            }

            @Override
            public void onError(FacebookException e) {
                // An authorization error while an access token is still current logs out and
                // retries; the retry is posted to the current thread's handler so it runs after
                // this callback returns. Any other error only closes the progress dialog.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                signUpFacebook();
                            }
                        });
                    }
                }
                vRemoveProgressDialog();
            }
        });
    }

    private void getFacebookUserInfo(LoginResult loginResult) {
        // Logging out clears the SDK's current session, while the graph request still uses the
        // LoginResult already received.
        LoginManager.getInstance().logOut();
        mFacebookUtil.doGraphRequest(loginResult, new FacebookUtil.FacebookLoginListener() {
            @Override
            public void OnLoginFailed() {
                showToast(getString(R.string.connect_to_facebook_error));
            }

            @Override
            public void OnLoginSuccess(String userName, String password, String accountName) {
                // Same positional argument mapping as the Google path, with FaceBook as the login
                // type.
                handleSignUp(true,userName, userName, password, accountName, Enumeration.LoginType.FaceBook);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The helper is kept across pause so that pending sign-up and Google login callbacks can
        // still use it.
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new smart-lock helper is taken on every resume, including the first one right after
        // onCreate, so calls made while the screen is visible use this latest instance.
        smartLockUtility = SmartLockUtility.getNewInstance(this);
    }
}
