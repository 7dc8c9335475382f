/*
 * Offers sign-in through Google, Facebook or email, plus a link to sign-up. A social login first
 * checks the connection and storage permission, then asks the provider for an id and email, and
 * sends them to the server as a user-info request. On success, the credentials are saved through
 * SmartLockUtility, user flags and general statistics are requested, and the user is sent to the
 * initial wizard whatever those two requests return. On failure, known server error codes become
 * dialogs or toasts in handleUIError, and anything else goes to the generic request handler. The
 * smartLockUtility field is rebuilt in onResume and nulled in onPause, so server callbacks fall
 * back to a fresh instance when it is null.
 */
package com.obrono.intelli.activities;

import static com.obrono.intelli.enumerations.Enumeration.ForceLogoutReason.ACCOUNT_SUSPENDED;
import static com.obrono.intelli.enumerations.Enumeration.ForceLogoutReason.NOT_SET;
import static com.obrono.intelli.enumerations.Enumeration.ForceLogoutReason.USER_SUSPENDED;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.RequestServerHandler;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.ServicesSDK.FacebookUtil;
import com.obrono.intelli.enumerations.Enumeration.ForceLogoutReason;
import com.obrono.intelli.enumerations.Enumeration.LoginType;
import com.obrono.intelli.enumerations.Enumeration.ResellerType;
import com.obrono.intelli.enumerations.Enumeration.UserRegistrationStatus;
import com.obrono.intelli.fragments.LoginFragment;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.SmartLockUtility;
import com.obrono.intelli.utility.SmartLockUtility.DeleteCredentialsListener;
import com.obrono.intelli.utility.SmartLockUtility.SmartLockError;
import com.obrono.intelli.utility.SmartLockUtility.SmartLockSaveLisnter;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetGeneralStatistics_API;
import com.obrono.intelli.zoolz_inteli_apis.GetUserFlags_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

public class SigninWith extends BaseFragmentActivity implements View.OnClickListener {

    private CardView btn_login_google, btn_login_facebook, btn_login_email;
    public FacebookUtil mFacebookUtil;
    private RequestServerHandler requestServerHandler;
    private G9Log oLog;
    private TextView privacyPolicy;
    private LinearLayout sing_in_dont_have_account;
    ResellerInfoUtil mResellerUtil;
    /**
     * Set true in vLogin before the user-info request, and reset on failure or in loginDone.
     */
    private boolean isAuthenticating = false;
    private SmartLockUtility smartLockUtility;
    /**
     * When true, a failed user-info request deletes the credentials just used from
     * SmartLockUtility.
     */
    private boolean isSmartLockSignIn = false;

    /**
     * Results other than 364 are offered to FacebookUtil first and reach the base class only when
     * it returns false. When mFacebookUtil is null, those results are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request 364 is always handled by the base class
        if (requestCode == 364)
            super.onActivityResult(requestCode, resultCode, data);
        else if ((mFacebookUtil != null) && (!mFacebookUtil.onActivityResult(requestCode, resultCode, data)))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_with);
        // The Facebook helper is built and given its permissions before any button can be clicked,
        // so facebookLogin can use it straight away.
        mFacebookUtil = new FacebookUtil(this);
        mFacebookUtil.callServicesAPI(false);
        mFacebookUtil.addLoginPermission();

        mResellerUtil = new ResellerInfoUtil(mContext);
        // This first instance is replaced in onResume, which runs after onCreate.
        smartLockUtility = SmartLockUtility.getNewInstance(this);
        oLog = G9Log.getInstance(mContext, getClass());
        requestServerHandler = new RequestServerHandler(this);

        btn_login_google = (CardView) findViewById(R.id.btn_login_google);
        btn_login_facebook = (CardView) findViewById(R.id.btn_login_facebook);
        btn_login_email = (CardView) findViewById(R.id.btn_login_email);
        sing_in_dont_have_account = (LinearLayout) findViewById(R.id.sing_in_dont_have_account);

        privacyPolicy = (TextView) findViewById(R.id.privacyPolicy);
        btn_login_google.setOnClickListener(this);
        btn_login_facebook.setOnClickListener(this);
        btn_login_email.setOnClickListener(this);
        sing_in_dont_have_account.setOnClickListener(this);
        // Makes links in the privacy policy text respond to taps.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_google:
                checkPermissionsAndLogin(LoginType.GooglePlus);
                break;
            case R.id.btn_login_facebook:
                checkPermissionsAndLogin(LoginType.FaceBook);
                break;
            // The email path hands off to LoginActivity and names the fragment to show. It then
            // finishes this screen, while the sign-up path leaves it on the back stack.
            case R.id.btn_login_email:
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("fragmentName", LoginFragment.class.getName());
                startActivity(intent);
                finish();
                break;
            case R.id.sing_in_dont_have_account:
                startActivity(new Intent(mContext, SignupWith.class));
                break;
        }
    }

    /**
     * Checks run in order: connection first, then storage permission. When storage is already
     * granted, login goes ahead at once. Otherwise storage and phone-state permissions are
     * requested together, and a denial only shows a toast.
     */
    private void checkPermissionsAndLogin(final LoginType loginType) {
        if (!AppUtil.isInternetConnectionsAvailble(this))
            ToastUtil.show(this, getString(R.string.connection_NoInternetConnection));
        else if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION))
            continueLogin(loginType);
        else
            mPermissionUtil.grantPermission(this, false, new PermissionUtil.onPermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                    continueLogin(loginType);
                }

                @Override
                public void onPermissionDenied() {
                    showToast(getString(R.string.permissions_not_granted_toast_msg));
                }
            }, PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE);
    }

    /**
     * Only the Google path shows the progress dialog here. Other login types are ignored.
     */
    private void continueLogin(LoginType loginType) {
        if (loginType == LoginType.FaceBook)
            facebookLogin();
        else if (loginType == LoginType.GooglePlus) {
            vShowProgressDialog(getString(R.string.signin_Authenticating), false);
            googleLogin();
        }
    }

    /**
     * A successful Facebook login goes on to a graph request for the user's id and email. Cancel
     * and error both clear the dialog and show the same toast.
     */
    private void facebookLogin() {
        mFacebookUtil.Authenticate();
        mFacebookUtil.setLoginCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getFacebookUserInfo(loginResult);
            }

            @Override
            public void onCancel() {
                vRemoveProgressDialog();
                showToast(getString(R.string.connect_to_facebook_error));
            }

            @Override
            public void onError(FacebookException e) {
                vRemoveProgressDialog();
                showToast(getString(R.string.connect_to_facebook_error));
            }
        });
    }

    private void googleLogin() {
        // No Google login is attempted while the helper is null, as it is between onPause and
        // onResume.
        if (AppUtil.isNullOrEmpty(smartLockUtility)) return;
        smartLockUtility.doGoogleLogin(new SmartLockUtility.GoogleLoginListener() {
            @Override
            public void OnLoginSuccess(String socialId, String socialEmail, String uName) {
                // The Google id fills both the account identifier and the password. The Google
                // email becomes the social email used later as the saved user name.
                vLogin(socialId, socialId, socialEmail, LoginType.GooglePlus);
            }

            @Override
            public void OnLoginFailed() {
                showToast(getString(R.string.connect_to_google_error));
                vRemoveProgressDialog();
            }
        });
    }

    private void vLogin(final String emailaddress, final String password, final String socialEmail, final LoginType accountType) {
        isAuthenticating = true;
        getUserInfo(emailaddress, password, socialEmail, accountType);
    }

    private void getUserInfo(final String emailaddress, final String password, final String socialEmail,
                             final LoginType accountType) {
        // The email and password are stored before the request because handleLoginSuccess reads
        // them back to build the statistics checksum. On most failures, handleUIError blanks them
        // again.
        mUserInfoUtil.setUsrEmail(emailaddress);
        mUserInfoUtil.setUserPassword(password);
        // One timestamp is taken and passed both to the password hash and to the request, so the
        // two agree.
        String epochtime = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();
        String usrPass = AppUtil.sGetUserPassword(emailaddress, password, epochtime);
        AppUtil.sGetUserInfo(SigninWith.this, emailaddress, usrPass, socialEmail, epochtime, new ResponseListener() {

            @Override
            public void onSuccessResponse(ServerResponse response) {
                // vLogin is only called here with GooglePlus or FaceBook, so in this activity the
                // saved user name is always the social email.
                String userName = (accountType != LoginType.FaceBook && accountType != LoginType.GooglePlus) ?
                        emailaddress : socialEmail;
                // Turns a server success into a failure for a branded-partner reseller on the
                // gcloud flavor. Traced: the state becomes ServiceError with code 2034, so
                // onFailedResponse calls handleUIError. Since 2034 is not 2002, the credentials
                // are cleared, the invalid-email toast is shown, and generic handling is skipped.
                if (AppUtil.gcloudFlavor() && mAccountInfoUtil.getIsResellerUser() && mResellerUtil.getResellerType() == ResellerType.BrandedPartner) {
                    response.setState(ServerResponse.ResponseState.ServiceError);
                    response.setServerErrorCode(2034);
                    onFailedResponse(response);
                    return;
                }
                // The field may be null if the activity was paused while the request was in
                // flight, so a fresh helper is made instead.
                SmartLockUtility lockUtility = (smartLockUtility != null) ? smartLockUtility : SmartLockUtility.getNewInstance(SigninWith.this);
                // Both save outcomes go on to fetch user flags. Only a failed save turns off
                // starting a backup from that request.
                lockUtility.saveCredentials(accountType, userName, password, new SmartLockSaveLisnter() {
                    @Override
                    public void OnSavePasswordSuccess() {
                        GetUserFlags_API getUserFlags_api = new GetUserFlags_API(mContext);
                        getUserFlags_api.setListener(new ResponseListener() {
                            // Login continues whether or not the flags request succeeds. The
                            // failure case also passes the response to the base listener's
                            // handling.
                            @Override
                            public void onSuccessResponse(ServerResponse response) {
                                handleLoginSuccess(true);
                            }

                            @Override
                            public void onFailedResponse(ServerResponse response) {
                                handleLoginSuccess(true);
                                super.onFailedResponse(response);
                            }
                        });
                        getUserFlags_api.sendRequest();
                    }

                    @Override
                    public void OnSavePasswordFailed(SmartLockError smartLockError) {
                        GetUserFlags_API getUserFlags_api = new GetUserFlags_API(mContext);
                        // Backup start is disabled because the credentials could not be saved.
                        getUserFlags_api.setCanStartBackup(false);
                        getUserFlags_api.setListener(new ResponseListener() {
                            @Override
                            public void onSuccessResponse(ServerResponse response) {
                                handleLoginSuccess(true);
                            }

                            @Override
                            public void onFailedResponse(ServerResponse response) {
                                handleLoginSuccess(true);
                                super.onFailedResponse(response);
                            }
                        });
                        getUserFlags_api.sendRequest();
                    }
                });
            }

            @Override
            public void onFailedResponse(ServerResponse response) {

                // Deleting the credentials only runs when isSmartLockSignIn is set. Its success
                // callback does nothing.
                if (isSmartLockSignIn)
                    ((smartLockUtility != null) ? smartLockUtility : SmartLockUtility.getNewInstance(SigninWith.this)).deleteCredentialsFromSmartLock(emailaddress, password, new DeleteCredentialsListener() {
                        @Override
                        public void OnDeleteSuccess() {
                        }
                    });
                // The dialog is removed before any error UI so that it doesn't cover the toast or
                // dialog.
                vRemoveProgressDialog();
                // Response states not listed here get no message. The dialog is still removed and
                // the flag is still reset.
                switch (response.getState()) {
                    case ServiceError:
                        if (handleUIError(response)) {
                            break;
                        }
                        // unhandled service errors fall through to the generic handling
                    case NetworkError:
                    case GeneralError:
                        requestServerHandler.handleRequestErrors(response);
                        break;
                }
                // Reset on every failure path, whichever case ran.
                isAuthenticating = false;
            }
        }, true, false, false, accountType);

    }

    private void getFacebookUserInfo(LoginResult loginResult) {
        // The graph request supplies the Facebook id and email. As with Google, the id serves as
        // both identifier and password.
        mFacebookUtil.doGraphRequest(loginResult, new FacebookUtil.FacebookLoginListener() {
            @Override
            public void OnLoginSuccess(String fbId, String fbEmail, String uName) {
                vLogin(fbId, fbId, fbEmail, LoginType.FaceBook);
            }

            @Override
            public void OnLoginFailed() {
                vRemoveProgressDialog();
                showToast(getString(R.string.connect_to_facebook_error));
            }
        });
    }

    /**
     * With true, a statistics request is signed with a fresh timestamp and a checksum over the
     * stored email and password, and either outcome ends in loginDone. With false, as for code
     * 2002, it goes straight to loginDone.
     */
    private void handleLoginSuccess(boolean loadGeneralStatictics) {
        if (loadGeneralStatictics) {

            final String checksum;
            final String epochtimeinseconds;

            epochtimeinseconds = AppUtil.sGetFileTime32CurrentTimeStamp();
            checksum = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(), mUserInfoUtil.getUserPassword(), epochtimeinseconds);
            GetGeneralStatistics_API getGeneralStatistics_api = new GetGeneralStatistics_API(mContext);
            getGeneralStatistics_api.setHeaderParameters(mUserInfoUtil.getUsrEmail(), checksum, epochtimeinseconds);
            getGeneralStatistics_api.setListener(new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse response) {
                    // Replaces the activity's logger with one tagged for LoginFragment, and later
                    // log calls in this activity use that one.
                    oLog = G9Log.getInstance(mContext, LoginFragment.class);
                    oLog.Log("GetGeneralStatistics_onSuccessResponse ", response.getData().toString());


                    loginDone();
                }

                @Override
                public void onFailedResponse(ServerResponse response) {
                    oLog = G9Log.getInstance(mContext, LoginFragment.class);
                    oLog.Log("GetGeneralStatistics_onFailedResponse ", response.getErrorMsg());

                    loginDone();
                }
            }).sendRequest();
        } else {
            loginDone();
        }
    }

    /**
     * Returns false only for codes without a case, so the caller passes those to generic handling.
     * Code 2002 keeps the stored credentials and ends as a login success without statistics. For
     * code 2007, a BlockedUser header of "true" shows the blocked-user dialog, while a missing
     * header or any other value shows the invalid-password toast.
     */
    private boolean handleUIError(ServerResponse response) {
        boolean isHandled = true;
        // every error except 2002 clears the stored credentials
        if (response.getServerErrorCode() != 2002) {
            mG9Log.Log("EMAILLOG - LOGIN FRAGMENT - Settings User Email with en empty string from handleUIError");
            mUserInfoUtil.setUsrEmail("");
            mUserInfoUtil.setUserPassword("");
        }
        switch (response.getServerErrorCode()) {
            case 2005:
                // Both suspension dialogs get their text from the ForceLogoutReason ordinal, and
                // pressing OK resets the saved logout reason to NOT_SET.
                ShowDialog(getString(R.string.general_suspended), getForceLogoutDialogMessage(USER_SUSPENDED.ordinal()), getString(R.string.general_OK), new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(com.rey.material.app.DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        SharedPrefUtil.setLogoutReason(mContext, NOT_SET);
                        dialog.dismiss();
                    }
                });
                break;
            case 2003:
                ShowDialog(getString(R.string.general_suspended), getForceLogoutDialogMessage(ACCOUNT_SUSPENDED.ordinal()), getString(R.string.general_OK), new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(com.rey.material.app.DialogFragment dialogFragment) {
                        super.onPositiveClickListener(dialogFragment);
                        SharedPrefUtil.setLogoutReason(mContext, NOT_SET);
                        dialogFragment.dismiss();
                    }
                });
                break;
            case 2006:
            case 2034:
            case 2064:
                showToast(getString(R.string.general_InvalidEmailAddress));
                break;
            case 2007:
                // The header value is cast to String. Boolean.parseBoolean returns true only for
                // "true", ignoring case, and false for null.
                if (response.getHeaders().containsKey("BlockedUser")
                        && Boolean.parseBoolean((String) response.getHeaders().get("BlockedUser"))) {
                    ShowDialog(getString(R.string.blocked_user_error_title),
                            getString(R.string.blocked_user_error_msg),
                            getString(R.string.general_OK), new onDialogListener() {
                                @Override
                                public void onPositiveClickListener(com.rey.material.app.DialogFragment dialog) {
                                    super.onPositiveClickListener(dialog);
                                    dialog.dismiss();
                                }
                            });
                } else {
                    showToast(getString(R.string.general_invalidPassword));
                }
                break;
            case 2002:
                handleLoginSuccess(false);
                break;
            case 2061:
                // handled without showing anything
                break;
            case 2063:
                ShowDialog(getString(R.string.general_error_string), getString(R.string.error_demo_account_login_msg), getString(R.string.general_OK));
                break;
            case 2065:
                ShowDialog(getString(R.string.zoolz_viewer_dialog_title), getString(R.string.use_zoolz_viewer_message),
                        getString(R.string.download_zoolz_viewer),
                        getString(R.string.general_Cancel),
                        new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(com.rey.material.app.DialogFragment dialog) {
                                super.onPositiveClickListener(dialog);
                                try {
                                    // Opens the store app first. If no activity handles that URI,
                                    // ActivityNotFoundException switches to the web page of the
                                    // same listing.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Genie9.ZoolzViewerNew")));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.Genie9.ZoolzViewerNew")));
                                }
                            }

                            @Override
                            public void onNegativeClickListener(com.rey.material.app.DialogFragment dialog) {
                                // Dismisses before passing the click to the base listener.
                                dialog.dismiss();
                                super.onNegativeClickListener(dialog);
                            }
                        });
                break;
            case 2055:
                ShowDialog(getString(R.string.general_user_deleted), getString(R.string.user_deleted_message), getString(R.string.general_OK));
                break;
            default:
                isHandled = false;
                break;
        }
        return isHandled;
    }

    /**
     * The index must be a valid ForceLogoutReason ordinal, or values() throws
     * ArrayIndexOutOfBoundsException. Callers pass ordinal(), so the value maps back to the same
     * constant.
     */
    protected String getForceLogoutDialogMessage(int index) {
        return getString(ForceLogoutReason.values()[index].getMessageResID());
    }

    /**
     * The single end point of a successful login, reached from statistics success, statistics
     * failure and code 2002.
     */
    private void loginDone() {
        isAuthenticating = false;
        vRemoveProgressDialog();
        goToInitialWizard();
    }

    private void goToInitialWizard() {
        // The registration status is saved before the wizard starts, and finishing here keeps Back
        // from returning to sign-in.
        SharedPrefUtil.setUserRegistrationStatus(mContext, UserRegistrationStatus.StillAtInitialWizard);
        startActivity(new Intent(mContext, InitialWizardActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropped on pause and recreated in onResume. Until then googleLogin does nothing, and the
        // server callbacks build their own instance.
        if (smartLockUtility != null)
            smartLockUtility = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        smartLockUtility = SmartLockUtility.getNewInstance(this);
    }
}
