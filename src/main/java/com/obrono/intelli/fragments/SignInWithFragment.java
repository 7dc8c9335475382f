/*
 * Sign-in screen offering Google, Facebook or email login, plus a path to sign-up. A Google or
 * Facebook click first needs a network connection and storage permission. It then runs the
 * provider's sign-in, whose id and email go through vLogin into getUserInfo for the account
 * request. On success the credentials are offered to smartLockUtility and a general statistics
 * request is sent; the flow ends in loginDone, which opens InitialWizardActivity and finishes the
 * host. Failures go through handleUIError, which shows dialogs for known server error codes, and
 * otherwise through requestServerHandler.
 */
package com.obrono.intelli.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.activities.LoginActivity;
import com.obrono.intelli.activities.SignupWith;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.RequestServerHandler;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.ServicesSDK.FacebookUtil;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.SmartLockUtility;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetGeneralStatistics_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;

public class SignInWithFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set true when vLogin starts an account request, and back to false in loginDone or when that
     * request fails.
     */
    private boolean isAuthenticating = false;
    public FacebookUtil mFacebookUtil;
    /**
     * Starts false; when true, a failed account request also asks smartLockUtility to delete the
     * credentials just tried.
     */
    private boolean isSmartLockSignIn = false;
    private CardView btn_login_google, btn_login_facebook, btn_login_email;
    private LinearLayout sing_in_dont_have_account;
    private TextView privacyPolicy;
    private G9Log oLog;
    private RequestServerHandler requestServerHandler;
    private SmartLockUtility smartLockUtility;
    /**
     * Supplies the reseller type that, together with mAccountInfoUtil, makes a branded-partner
     * login on the gcloud flavor count as a failure.
     */
    ResellerInfoUtil mResellerUtil;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signinwith, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a BaseFragmentActivity, or this cast and the ones below throw
        // ClassCastException. The Facebook helper gets its login permissions here, before any
        // click can reach facebookLogin.
        mFacebookUtil = new FacebookUtil((BaseFragmentActivity) getActivity());
        mFacebookUtil.callServicesAPI(false);
        mFacebookUtil.addLoginPermission();
        mResellerUtil = new ResellerInfoUtil(mContext);
        smartLockUtility = SmartLockUtility.getNewInstance((BaseFragmentActivity) getActivity());
        oLog = G9Log.getInstance(mContext, getClass());
        requestServerHandler = new RequestServerHandler((BaseFragmentActivity) getActivity());
        btn_login_google = view.findViewById(R.id.btn_login_google);
        btn_login_facebook = view.findViewById(R.id.btn_login_facebook);
        btn_login_email = view.findViewById(R.id.btn_login_email);
        sing_in_dont_have_account = view.findViewById(R.id.sing_in_dont_have_account);
        privacyPolicy = view.findViewById(R.id.privacyPolicy);
        btn_login_google.setOnClickListener(this);
        btn_login_facebook.setOnClickListener(this);
        btn_login_email.setOnClickListener(this);
        sing_in_dont_have_account.setOnClickListener(this);
        // Makes links inside the privacy policy text clickable; this view gets no click listener
        // of its own.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_google:
                checkPermissionsAndLogin(Enumeration.LoginType.GooglePlus);
                break;
            case R.id.btn_login_facebook:
                checkPermissionsAndLogin(Enumeration.LoginType.FaceBook);
                break;
            case R.id.btn_login_email:

                // Email sign-in runs in a separate LoginActivity, which the fragmentName extra
                // tells to show LoginFragment.
                Intent loginActivity = new Intent(mContext, LoginActivity.class);
                loginActivity.putExtra("fragmentName", LoginFragment.class.getName());
                startActivity(loginActivity);
                break;
            case R.id.sing_in_dont_have_account:
                startActivity(new Intent(mContext, SignupWith.class));
                break;
        }
    }

    /**
     * Gate for both social logins. With no connection it shows a toast and stops. If storage
     * permission is missing, it requests storage and phone state and continues only from
     * onPermissionGranted; a denial shows a toast and ends the attempt. If storage is already
     * granted, phone state is not checked.
     */
    private void checkPermissionsAndLogin(final Enumeration.LoginType type) {
        //check connectivity
        if (!AppUtil.isInternetConnectionsAvailble(getActivity())) {
            ToastUtil.show(getActivity(), getString(R.string.connection_NoInternetConnection));
            return;
        }
        //check permission
        if (!mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION))
            mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), false, new PermissionUtil.onPermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                    continueLogin(type);
                }

                @Override
                public void onPermissionDenied() {
                    SignInWithFragment.this.showToast(getString(R.string.permissions_not_granted_toast_msg));
                }
            }, PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE);
        else continueLogin(type);
    }

    /**
     * Only Facebook and Google are handled; any other type does nothing. Only the Google branch
     * shows the authenticating dialog before starting.
     */
    private void continueLogin(Enumeration.LoginType type) {
        //login facebook
        if (type == Enumeration.LoginType.FaceBook) {
            facebookLogin();
            //login google
        } else if (type == Enumeration.LoginType.GooglePlus) {
            vShowProgressDialog(getString(R.string.signin_Authenticating), false);
            googleLogin();
        }
    }

    /**
     * Social logins pass the provider user id as both emailaddress and password, with the provider
     * email as socialEmail.
     */
    private void vLogin(final String emailaddress, final String password, final String socialEmail, final Enumeration.LoginType accountType) {
        isAuthenticating = true;

        getUserInfo(emailaddress, password, socialEmail, accountType);
    }

    private void getUserInfo(final String emailaddress, final String password, final String socialEmail, final Enumeration.LoginType accountType) {

        // Stored before the request so handleLoginSuccess can later read them back to build the
        // statistics request headers.
        mUserInfoUtil.setUsrEmail(emailaddress);
        mUserInfoUtil.setUserPassword(password);

        // One timestamp string is made and used both to derive pass and as the time sent with the
        // request, so the two match.
        String time = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();
        String pass = AppUtil.sGetUserPassword(emailaddress, password, time);

        AppUtil.sGetUserInfo(getActivity(), emailaddress, pass, socialEmail, time, new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                String emailAddress = (accountType == Enumeration.LoginType.FaceBook || accountType == Enumeration.LoginType.GooglePlus ? socialEmail : emailaddress);

                // On the gcloud flavor a branded-partner reseller is refused even after a
                // successful reply. The response is rewritten to ServiceError with code 2034 and
                // passed to onFailedResponse, where handleUIError clears the stored email and
                // password and shows the user-deleted dialog.
                if (AppUtil.gcloudFlavor() && mAccountInfoUtil.getIsResellerUser() &&
                        mResellerUtil.getResellerType() == Enumeration.ResellerType.BrandedPartner) {
                    response.setState(ServerResponse.ResponseState.ServiceError);
                    response.setServerErrorCode(2034);
                    onFailedResponse(response);
                    return;
                }


                // Saving is best effort: both success and failure continue to
                // handleLoginSuccess(true).
                smartLockUtility.saveCredentials(accountType, emailAddress, password, new SmartLockUtility.SmartLockSaveLisnter() {
                    @Override
                    public void OnSavePasswordSuccess() {
                        handleLoginSuccess(true);
                    }

                    @Override
                    public void OnSavePasswordFailed(SmartLockUtility.SmartLockError error) {
                        handleLoginSuccess(true);
                    }
                });

            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                // The deletion result is ignored; the success callback does nothing.
                if (isSmartLockSignIn) {
                    smartLockUtility.deleteCredentialsFromSmartLock(emailaddress, password, new SmartLockUtility.DeleteCredentialsListener() {
                        @Override
                        public void OnDeleteSuccess() {

                        }
                    });
                }
                // A detached fragment skips the UI work, since dialogs and getString need an
                // attached fragment.
                if (!isAdded())
                    return;
                vRemoveProgressDialog();
                // ServiceError falls through when handleUIError returns false, so unknown server
                // codes get the same generic handling as network and general errors.
                switch (response.getState()) {
                    case ServiceError:
                        if (handleUIError(response)) break;
                    case NetworkError:
                    case GeneralError:
                        requestServerHandler.handleRequestErrors(response);
                        break;
                }
                isAuthenticating = false;
            }
        }, true, false, false, accountType);
    }

    //facebook
    private void facebookLogin() {
        mFacebookUtil.Authenticate();
        mFacebookUtil.setLoginCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A Facebook login result still needs a graph request for the id and email before
                // vLogin can run.
                getFacebookUserInfo(loginResult);
            }

            @Override
            public void onCancel() {
                vRemoveProgressDialog();
                SignInWithFragment.this.showToast(getString(R.string.connect_to_facebook_error));
            }

            @Override
            public void onError(FacebookException error) {
                vRemoveProgressDialog();
                SignInWithFragment.this.showToast(getString(R.string.connect_to_facebook_error));
            }
        });
    }

    private void getFacebookUserInfo(final LoginResult loginResult) {
        mFacebookUtil.doGraphRequest(loginResult, new FacebookUtil.FacebookLoginListener() {
            @Override
            public void OnLoginSuccess(String id, String email, String firstName) {
                vLogin(id, id, email, Enumeration.LoginType.FaceBook);
            }

            @Override
            public void OnLoginFailed() {
                // getString would throw once the fragment is detached, so the toast is skipped
                // then.
                if (!isAdded())
                    return;
                vRemoveProgressDialog();
                SignInWithFragment.this.showToast(getString(R.string.connect_to_facebook_error));
            }
        });
    }

    //google
    private void googleLogin() {
        // On failure this removes the dialog shown in continueLogin. On success the dialog is
        // removed later, by loginDone or by the failure path of the account request.
        smartLockUtility.doGoogleLogin(new SmartLockUtility.GoogleLoginListener() {
            @Override
            public void OnLoginSuccess(String id, String email, String firstName) {
                vLogin(id, id, email, Enumeration.LoginType.GooglePlus);
            }

            @Override
            public void OnLoginFailed() {
                SignInWithFragment.this.showToast(getString(R.string.connect_to_google_error));
                vRemoveProgressDialog();
            }
        });
    }


    /**
     * getStatistics is false only when error 2002 is treated as success. The statistics call never
     * blocks login, because its success and failure listeners both end in loginDone.
     */
    private void handleLoginSuccess(final boolean getStatistics) {
        if (getStatistics) {
            // The password is re-derived from the stored email and password with a fresh
            // timestamp, and that same time goes in the headers.
            String time = AppUtil.sGetFileTime32CurrentTimeStamp();
            String password = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(), mUserInfoUtil.getUserPassword(), time);
            GetGeneralStatistics_API oGetGeneralStatistics = new GetGeneralStatistics_API(mContext);
            oGetGeneralStatistics.setHeaderParameters(mUserInfoUtil.getUsrEmail(), password, time);
            oGetGeneralStatistics.setListener(new ResponseListener() {


                @Override
                public void onSuccessResponse(ServerResponse oResponseServer) {
                    // oLog is replaced with a logger tagged for LoginFragment before the reply is
                    // logged.
                    oLog = G9Log.getInstance(mContext, LoginFragment.class);
                    oLog.Log("GetGeneralStatistics_onSuccessResponse ", oResponseServer.getData().toString());
                    loginDone();

                }


                @Override
                public void onFailedResponse(ServerResponse oResponseServer) {
                    oLog = G9Log.getInstance(mContext, LoginFragment.class);
                    oLog.Log("GetGeneralStatistics_onFailedResponse ", oResponseServer.getErrorMsg());
                    loginDone();
                }
            }).sendRequest();
        } else {
            loginDone();
        }
    }

    /**
     * Returns true when the code was handled here, so the caller skips generic handling; false
     * sends the response on to requestServerHandler.
     */
    private boolean handleUIError(ServerResponse response) {
        // Code 2002 counts as a successful login and goes to loginDone without the statistics
        // request, before any stored credentials are cleared.
        if (response.getServerErrorCode() == 2002) {
            handleLoginSuccess(false);
            return true;
        }

        mG9Log.Log("EMAILLOG - LOGIN FRAGMENT - Settings User Email with en empty string from handleUIError");
        // Every other code first clears the stored email and password, including codes that end up
        // unhandled.
        mUserInfoUtil.setUsrEmail("");
        mUserInfoUtil.setUserPassword("");

        switch (response.getServerErrorCode()) {
            case 2003:
            case 2005:
                String dialogMessage = "";
                int errorCode = response.getServerErrorCode();
                Enumeration.ForceLogoutReason logoutReason;
                // 2003 maps to ACCOUNT_SUSPENDED and 2005 to USER_SUSPENDED. The ordinal passed on
                // is turned back into the same enum by getForceLogoutDialogMessage to pick the
                // message.
                if (errorCode == 2003)
                    logoutReason = Enumeration.ForceLogoutReason.ACCOUNT_SUSPENDED;
                else
                    logoutReason = Enumeration.ForceLogoutReason.USER_SUSPENDED;
                dialogMessage = getForceLogoutDialogMessage(logoutReason.ordinal());

                ShowDialog(getString(R.string.general_suspended),
                        dialogMessage,
                        getString(R.string.general_OK),
                        new onDialogListener() {

                            @Override
                            public void onPositiveClickListener(DialogFragment oDia) {
                                super.onPositiveClickListener(oDia);
                                // Pressing OK resets the stored logout reason to NOT_SET before
                                // closing the dialog.
                                SharedPrefUtil.setLogoutReason(mContext, Enumeration.ForceLogoutReason.NOT_SET);
                                oDia.dismiss();
                            }
                        });
                return true;

            case 2063:

                ShowDialog(getString(R.string.general_error_string),
                        getString(R.string.error_demo_account_login_msg),
                        getString(R.string.general_OK));
                return true;

            case 2065:
                ShowDialog(getString(R.string.zoolz_viewer_dialog_title),
                        getString(R.string.use_zoolz_viewer_message),
                        getString(R.string.download_zoolz_viewer),
                        getString(R.string.general_Cancel),
                        new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment oDia) {
                                super.onPositiveClickListener(oDia);

                                // Tries the store app first; if no activity handles the market
                                // link, ActivityNotFoundException opens the same listing over the
                                // web.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Genie9.ZoolzViewerNew")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.Genie9.ZoolzViewerNew")));
                                }
                            }

                            @Override
                            public void onNegativeClickListener(DialogFragment oDia) {
                                oDia.dismiss();
                                super.onNegativeClickListener(oDia);
                            }
                        });
                return true;

            // These three codes share the user-deleted dialog, which the branded-partner check in
            // getUserInfo also reaches through 2034.
            case 2034:
            case 2055:
            case 2064:
                ShowDialog(getString(R.string.general_user_deleted),
                        getString(R.string.user_deleted_message),
                        getString(R.string.general_OK));
                return true;
        }
        return false;
    }

    @Override
    protected String getForceLogoutDialogMessage(int reasonIndex) {
        // reasonIndex must be a valid ordinal of ForceLogoutReason, or the array access throws
        // ArrayIndexOutOfBoundsException.
        return getString(Enumeration.ForceLogoutReason.values()[reasonIndex].getMessageResID());
    }

    /**
     * Common end point of a successful login: clears the authenticating flag and the dialog before
     * leaving the screen.
     */
    private void loginDone() {
        isAuthenticating = false;
        vRemoveProgressDialog();
        goToInitialWizard();
    }

    private void goToInitialWizard() {
        if (!isAdded())
            return;
        // The status is saved before the wizard starts, and the host is finished so Back does not
        // return to sign-in.
        SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.StillAtInitialWizard);
        startActivity(new Intent(mContext, InitialWizardActivity.class));
        getActivity().finish();
    }
}
