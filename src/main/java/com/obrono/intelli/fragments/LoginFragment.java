/*
 * Runs the sign-in screen. It checks the typed email and password, asks for storage and
 * phone-state permissions, and then signs in by email, with a Facebook or Google account, or with
 * a credential returned by Smart Lock. Every path ends in vLogin, which shows a progress dialog,
 * sets isAuthenticating and calls getUserInfo to send a timestamped, derived password to the
 * server. On success the credentials are offered to Smart Lock, general statistics are requested
 * and InitialWizardActivity replaces the host. On failure, handleUIError turns server error codes
 * into focused fields, toasts or dialogs before falling back to RequestServerHandler.
 */
package com.obrono.intelli.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.activities.LoginActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.RequestServerHandler;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.ResourcesDownloadListener;
import com.obrono.intelli.entities.ServicesSDK.FacebookUtil;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.SmartLockUtility;
import com.obrono.Utility.WebViewUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetGeneralStatistics_API;
import com.obrono.intelli.zoolz_inteli_apis.ResendConfirmationEmail_API;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in onActivityCreated from the host activity; the focus listener from
     * setViewsFocusListeners uses it to scroll a focused field into view.
     */
    private LoginActivity mParentActivity;
    private RequestServerHandler requestServerHandler;
    private G9Log oLog;
    /**
     * Smart Lock utility to handle smart lock requests
     */
    private SmartLockUtility smartLockUtility;
    /**
     * Rebuilt on each onCreateView; facebookLogin starts authentication through it and registers
     * the result callback on it.
     */
    public FacebookUtil mFacebookUtil;

    @BindView(R.id.privacyPolicy)
    TextView privacyPolicy;
    @BindView(R.id.et_Login_EmailAddress)
    TextInputEditText et_Login_EmailAddress;
    @BindView(R.id.et_Login_Password)
    TextInputEditText et_Login_Password;
    @BindView(R.id.forgot_pass_text)
    TextView forgot_pass_text;
    @BindView(R.id.btn_Login_SignIn)
    MaterialButton btn_Login_SignIn;
    @BindView(R.id.btn_login_google)
    ImageView btnGoogleLogin;
    @BindView(R.id.btn_login_facebook)
    ImageView btnFacebookLogin;
    @BindView(R.id.sing_in_dont_have_account)
    LinearLayout tv_sing_in_dont_have_account;

    /**
     * Read in getUserInfo's success callback to find the reseller type of the signed-in user.
     */
    ResellerInfoUtil mResellerUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reassigned inside the statistics callbacks in handleLoginSuccess, so the logger is
        // always rebuilt from mContext there.
        oLog = G9Log.getInstance(mContext, getClass());
    }

    /**
     * True from vLogin until loginDone or the end of a failed response; onBackPressed reads it to
     * decide whether the base class handles back.
     */
    private boolean isAuthenticating = false; // to handle cancel on press authentication dialog back
    /**
     * Set when Smart Lock returns a credential; on a ServiceError login failure the matching
     * stored credential is deleted from Smart Lock.
     */
    private boolean isSmartLockSignIn = false;
    /**
     * Raw id and password from the latest getUserInfo call, kept so showEmailConfirmationDialog
     * can send them as headers of the resend request.
     */
    private String lastLoginEmail = "";
    private String lastLoginPassword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to root.
        View root = inflater.inflate(R.layout.fragment_login, null);
        // Binding must come before any use of the @BindView fields, including
        // setViewsFocusListeners on the next line, or they would still be null.
        ButterKnife.bind(this, root);
        setViewsFocusListeners();
        mResellerUtil = new ResellerInfoUtil(mContext);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // The enable_SignUp boolean resource hides the link to the sign-up fragment for builds
        // where sign-up is off.
        if(!getResources().getBoolean(R.bool.enable_SignUp)){
            tv_sing_in_dont_have_account.setVisibility(View.GONE);
        }

        mResellerUtil = new ResellerInfoUtil(mContext);
        et_Login_EmailAddress.clearFocus();

        btn_Login_SignIn.setOnClickListener(this);
        btnGoogleLogin.setOnClickListener(this);
        btnFacebookLogin.setOnClickListener(this);


        //facebook initiation
        mFacebookUtil = new FacebookUtil((BaseFragmentActivity) getActivity());
        // The Facebook helper is prepared here, before the Facebook button can reach
        // facebookLogin, which calls Authenticate on it.
        mFacebookUtil.callServicesAPI(false);
        mFacebookUtil.addLoginPermission();

        requestServerHandler = new RequestServerHandler((BaseFragmentActivity) getActivity());

        // Makes the keyboard's action key send IME_ACTION_DONE, which the editor listener below
        // treats like pressing sign in.
        et_Login_Password.setImeOptions(EditorInfo.IME_ACTION_DONE);

        et_Login_Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the Done action or a hardware Enter key-down; it returns true
                // when either matches, even if validation then fails, so the key event is
                // consumed.
                if ((EditorInfo.IME_ACTION_DONE == actionId) || ((event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if (validateUserInput()) {
                        // This path calls vLogin directly instead of going through
                        // checkPermissionsAndLogin, so there is no connectivity check here; vLogin
                        // shows its own progress dialog.
                        if (mPermissionUtil.checkIfAllPermissionsGranted(
                                PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
                            vLogin(et_Login_EmailAddress.getText().toString(),
                                    et_Login_Password.getText().toString(),"", Enumeration.LoginType.Email);

                        } else {
                            // Asks for both storage and phone-state permissions even though only
                            // storage is checked; the login only resumes from onPermissionGranted.
                            mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true,
                                    new PermissionUtil.onPermissionResultListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                            vLogin(et_Login_EmailAddress.getText().toString(),
                                                    et_Login_Password.getText().toString(),"", Enumeration.LoginType.Email);

                                        }

                                        @Override
                                        public void onPermissionDenied() {
                                            showToast(getString(R.string.permissions_not_granted_toast_msg));
                                        }
                                    },
                                    PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // Swaps in the signupFragment instance held by the LoginActivity host.
        tv_sing_in_dont_have_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) mContext).replaceFragment(((LoginActivity) getActivity()).signupFragment);
            }
        });


        forgot_pass_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgot-password address from a string resource through WebViewUtil
                // instead of an external browser.
                WebViewUtil.show(mContext, getString(R.string.forgot_password_url));
            }
        });

        // The activity flag is cleared before credentials are requested, so recreating this view
        // in the same activity does not ask Smart Lock again.
        smartLockUtility = SmartLockUtility.getNewInstance((BaseFragmentActivity) getActivity());
        if (((LoginActivity) getActivity()).shouldRequestCredentials) {
            ((LoginActivity) getActivity()).shouldRequestCredentials = false;
            requestSmartLockAccounts();
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name to the tracker on every resume, not only on first display.
        mTracker.registerScreen("Sign In Screen");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParentActivity = (LoginActivity) getActivity();
    }

    @Override
    public void onClick(View view) {
        // Only email sign-in needs typed input to be validated; the Facebook and Google buttons go
        // straight to the permission and connectivity checks.
        switch (view.getId()) {
            case R.id.btn_Login_SignIn:
                if (validateUserInput()) {
                    checkPermissionsAndLogin(Enumeration.LoginType.Email);
                }
                break;
            case R.id.btn_login_facebook:
                checkPermissionsAndLogin(Enumeration.LoginType.FaceBook);
                break;
            case R.id.btn_login_google:
                checkPermissionsAndLogin(Enumeration.LoginType.GooglePlus);
                break;
        }
    }
    /**
     * Shows a toast and stops when there is no connection; otherwise continues at once if storage
     * permission is held, or asks for storage and phone state and continues only when they are
     * granted.
     */
    private void checkPermissionsAndLogin(final Enumeration.LoginType loginType){
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
            return;
        }
        if (mPermissionUtil.checkIfAllPermissionsGranted(
                PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
            oLog.Log("checkPermissionsAndLogin");
            continueLogin(loginType);
        } else {
            mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), false,
                    new PermissionUtil.onPermissionResultListener() {
                        @Override
                        public void onPermissionGranted() {
                            continueLogin(loginType);
                        }

                        @Override
                        public void onPermissionDenied() {
                            showToast(getString(R.string.permissions_not_granted_toast_msg));
                        }
                    },
                    PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE);
        }
    }
    /**
     * Shows the progress dialog before dispatching; the email branch then reaches vLogin, which
     * shows the same dialog again with the same text.
     */
    private void continueLogin(Enumeration.LoginType loginType) {

        vShowProgressDialog(getString(R.string.signin_Authenticating), false);
        if (loginType == Enumeration.LoginType.Email) { //BY EMAIL

            oLog.Log("By Email ", "continueLogin");
            vLogin(et_Login_EmailAddress.getText().toString(),
                    et_Login_Password.getText().toString(),"",Enumeration.LoginType.Email);


        } else if (loginType == Enumeration.LoginType.FaceBook) { //BY FACEBOOK
            facebookLogin();


        } else if (loginType == Enumeration.LoginType.GooglePlus) { //BY GOOGLE
            googleLogin(); // already have progress bar

        }
    }
    /**
     * On success the Google account id is passed as both login id and password, and the account
     * email becomes socialEmail, which getUserInfo later saves to Smart Lock.
     */
    private void googleLogin (){
        smartLockUtility.doGoogleLogin(new SmartLockUtility.GoogleLoginListener() {
            @Override
            public void OnLoginSuccess(String id, String socialEmail, String token) {
                vLogin(id,id,socialEmail,Enumeration.LoginType.GooglePlus);
            }

            @Override
            public void OnLoginFailed() {
                // The callback can arrive after the fragment is detached; getString on an
                // unattached fragment throws IllegalStateException, so the toast and dialog
                // removal are skipped then.
                if(isAdded()) {
                    showToast(getString(R.string.connect_to_google_error));
                    vRemoveProgressDialog();
                }

            }
        });
    }
    private void facebookLogin (){

        // The outcome comes through the callback registered just below; success continues with a
        // Graph request for the user's id and email.
        mFacebookUtil.Authenticate();
        mFacebookUtil.setLoginCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getFacebookUserInfo(loginResult);
            }

            @Override
            public void onCancel() {
                // Cancel and error both clear the dialog whether or not the fragment is attached,
                // but show the toast only while it is added.
                vRemoveProgressDialog();
                if(isAdded()) {
                    showToast(getString(R.string.connect_to_facebook_error));
                }
            }

            @Override
            public void onError(FacebookException exception) {
                vRemoveProgressDialog();
                if(isAdded()) {
                    showToast(getString(R.string.connect_to_facebook_error));
                }
            }
        });
    }
    private void getFacebookUserInfo(LoginResult loginResult) {

        mFacebookUtil.doGraphRequest(loginResult, new FacebookUtil.FacebookLoginListener() {
            @Override
            public void OnLoginSuccess(String FacebookID, String email, String FacebookToken) {
               // Same shape as the Google path: the Facebook id serves as both login id and
               // password, and the returned email is the social email.
               vLogin(FacebookID, FacebookID, email, Enumeration.LoginType.FaceBook);
            }

            @Override
            public void OnLoginFailed() {
                if(isAdded()) {
                    vRemoveProgressDialog();
                    showToast(getString(R.string.connect_to_facebook_error));
                }
            }
        });
    }

    private boolean validateUserInput() {
        if(et_Login_EmailAddress.getText().toString().isEmpty() || et_Login_Password.getText().toString().isEmpty()) {
            showToast(getString(R.string.login_AllFieldsAreRequired));
            return false;
        } else if (!AppUtil.bIsValidEmail(et_Login_EmailAddress.getText())) {
            showToast(getString(R.string.general_InvalidEmailAddress));
            return false;
        } else
            return true;
    }

    /**
     * Every login route ends here, whether from typed input, a social callback or a Smart Lock
     * credential, so the dialog and isAuthenticating are set the same way for all of them.
     */
    private void vLogin(String mLoginemailAddress, String pass, String socialEmail, Enumeration.LoginType accountType) {
        vShowProgressDialog(getString(R.string.signin_Authenticating), false);
        isAuthenticating = true;
        oLog.Log("vLogin");
        getUserInfo(mLoginemailAddress, pass, socialEmail,accountType);
    }

    /**
     * Returns an empty string when the view has not been bound yet, so callers never get null.
     */
    public String getEnteredEmail() {
        if (et_Login_EmailAddress != null) {
            return et_Login_EmailAddress.getText().toString();
        }
        return "";
    }

    private void getUserInfo(final String loginemailAddress, final String password, final String socialEmail, final Enumeration.LoginType accountType){
        // The raw id and password are stored before the request; handleLoginSuccess reads them
        // back to build the statistics request, and handleUIError clears them on most errors.
        mUserInfoUtil.setUsrEmail(loginemailAddress);
        mUserInfoUtil.setUserPassword(password);
        lastLoginEmail = loginemailAddress;
        lastLoginPassword = password;

        // A single timestamp is used both to derive the password and as a request parameter, so
        // the two values sent together match.
        final String timeStamp = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();
        final String encryptedPassword = AppUtil.sGetUserPassword(loginemailAddress, password, timeStamp);
        oLog.Log(LoginFragment.class.getName(), "getUserInfo");
        AppUtil.sGetUserInfo((BaseFragmentActivity) getActivity(), loginemailAddress, encryptedPassword, socialEmail, timeStamp,
                new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        oLog.Log("getUserInfo");
                        // For social logins the social email becomes the Smart Lock id and the
                        // social id becomes the password, which is the form
                        // requestSmartLockAccounts decodes.
                        String emailBeingSaved = loginemailAddress;
                        if (accountType == Enumeration.LoginType.FaceBook || accountType == Enumeration.LoginType.GooglePlus) {
                            emailBeingSaved = socialEmail;
                        }

                        //reseller app: a reseller user of a branded partner is rejected with server error code 2034
                        if (AppUtil.gcloudFlavor()){
                            if (mAccountInfoUtil.getIsResellerUser()){
                                if (mResellerUtil.getResellerType() == Enumeration.ResellerType.BrandedPartner){
                                    response.setState(ServerResponse.ResponseState.ServiceError);
                                    response.setServerErrorCode(2034);
                                    // Calling onFailedResponse directly with ServiceError and code
                                    // 2034 sends this case through handleUIError, which focuses
                                    // the email field and shows the invalid-email toast.
                                    onFailedResponse(response);
                                    return;
                                }
                            }
                        }
                        //end reseller app
                        smartLockUtility.saveCredentials(accountType, emailBeingSaved, password, new SmartLockUtility.SmartLockSaveLisnter() {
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
                        // The stored credential is deleted only on ServiceError, not on network or
                        // general errors, and this happens before the isAdded check, so it runs
                        // even if the fragment is detached.
                        if(isSmartLockSignIn && response.getState() == ServerResponse.ResponseState.ServiceError){
                            smartLockUtility.deleteCredentialsFromSmartLock(loginemailAddress, password, new SmartLockUtility.DeleteCredentialsListener() {
                                @Override
                                public void OnDeleteSuccess() {}});
                        }
                        if(!isAdded()){
                            return;
                        }
                        vRemoveProgressDialog();
                        // Service errors go to handleUIError first and reach RequestServerHandler
                        // only when it returns false; network and general errors go straight to
                        // RequestServerHandler.
                        switch (response.getState()) {
                            case ServiceError:
                                if(!handleUIError(response)){
                                    requestServerHandler.handleRequestErrors(response);
                                }
                                break;
                            case NetworkError:
                            case GeneralError:
                                requestServerHandler.handleRequestErrors(response);
                                break;
                        }

                        isAuthenticating = false;
                    }
                }, true, false, false, accountType);
    }

    /**
     * Returns without asking Smart Lock when the fragment is not attached, because the callbacks
     * need getActivity and string resources.
     */
    private void requestSmartLockAccounts() {
        if (!isAdded()) {
            return;
        }

        smartLockUtility.requestCredentials(new SmartLockUtility.RequestCredentialsListener() {
            @Override
            public void OnCredentialsRetrieveSuccess(final Credential credentialRetrieved) {
                isSmartLockSignIn = true;
                try {
                    if (mPermissionUtil.checkIfAllPermissionsGranted(
                            PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
                        // The credential name selects the login type. The Smart Lock account name
                        // means email login with id and password. "Facebook" or "Google" means the
                        // password field holds the social id, used as both id and password, with
                        // the credential id as the social email.
                        if (credentialRetrieved.getName().equals(SmartLockUtility.ACCOUNT_NAME_SMARTLOCK)) {
                            vLogin(credentialRetrieved.getId(), credentialRetrieved.getPassword(), "", Enumeration.LoginType.Email);
                        }
                        if (credentialRetrieved.getName().equals("Facebook")) {
                            vLogin(credentialRetrieved.getPassword(), credentialRetrieved.getPassword(),
                                    credentialRetrieved.getId(), Enumeration.LoginType.FaceBook);
                        }
                        if (credentialRetrieved.getName().equals("Google")) {
                            vLogin(credentialRetrieved.getPassword(), credentialRetrieved.getPassword(),
                                    credentialRetrieved.getId(), Enumeration.LoginType.GooglePlus);
                        }
                    } else {
                        // Without storage permission, both permissions are requested; the same
                        // name-based dispatch then runs from onPermissionGranted.
                        mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), false,
                                new PermissionUtil.onPermissionResultListener() {
                                    @Override
                                    public void onPermissionGranted() {
                                        try {
                                            if (credentialRetrieved.getName().equals(SmartLockUtility.ACCOUNT_NAME_SMARTLOCK)) {
                                                vLogin(credentialRetrieved.getId(), credentialRetrieved.getPassword(), "", Enumeration.LoginType.Email);
                                            }
                                            if (credentialRetrieved.getName().equals("Facebook")) {
                                                vLogin(credentialRetrieved.getPassword(), credentialRetrieved.getPassword(),
                                                        credentialRetrieved.getId(), Enumeration.LoginType.FaceBook);
                                            }
                                            if (credentialRetrieved.getName().equals("Google")) {
                                                vLogin(credentialRetrieved.getPassword(), credentialRetrieved.getPassword(),
                                                        credentialRetrieved.getId(), Enumeration.LoginType.GooglePlus);
                                            }
                                        } catch (Exception exx) {
                                            OnCredentialsRetrieveFailed(SmartLockUtility.SmartLockError.GENERAL_EXCEPTION);
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        showToast(getString(R.string.permissions_not_granted_toast_msg));
                                        // After a denial the whole Smart Lock request starts over,
                                        // so the user is offered the credential and asked for
                                        // permissions again.
                                        requestSmartLockAccounts();
                                    }
                                },
                                PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE);
                    }
                } catch (Exception ex) {
                    // Any exception while reading or dispatching the credential goes to the
                    // failure callback, which clears isSmartLockSignIn.
                    OnCredentialsRetrieveFailed(SmartLockUtility.SmartLockError.GENERAL_EXCEPTION);
                }

            }

            @Override
            public void OnCredentialsRetrieveFailed(SmartLockUtility.SmartLockError error) {
                error.getResMessage();
                isSmartLockSignIn = false;
            }
        });

    }

    /**
     * Returns true when the error was dealt with here and false to let the caller use
     * RequestServerHandler. Code 2002 counts as a success that skips the statistics request, and
     * it returns before the stored credentials are cleared.
     */
    private boolean handleUIError(ServerResponse response) {
        if (response.getServerErrorCode() == 2002) {
            handleLoginSuccess(false);
            return true;
        }

        mG9Log.Log("EMAILLOG - LOGIN FRAGMENT - Settings User Email with en empty string from handleUIError");
        // Every code other than 2002 clears the stored email and password, including codes that
        // end up unhandled.
        mUserInfoUtil.setUsrEmail("");
        mUserInfoUtil.setUserPassword("");

        boolean wasHandled = true;

        switch (response.getServerErrorCode()) {
            // 2003: suspended account, 2005: suspended user
            case 2003:
            case 2005:
                // Example: code 2003 maps to ACCOUNT_SUSPENDED and 2005 to USER_SUSPENDED; the
                // enum ordinal selects the message from getForceLogoutDialogMessage.
                Enumeration.ForceLogoutReason reason = response.getServerErrorCode() == 2003 ?
                        Enumeration.ForceLogoutReason.ACCOUNT_SUSPENDED :
                        Enumeration.ForceLogoutReason.USER_SUSPENDED;

                String dialogMessage = getForceLogoutDialogMessage(reason.ordinal());

                ShowDialog(getString(R.string.general_suspended), dialogMessage,
                        getString(R.string.general_OK), new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment dialog) {
                                super.onPositiveClickListener(dialog);
                                // Acknowledging the dialog resets the saved logout reason to
                                // NOT_SET.
                                SharedPrefUtil.setLogoutReason(mContext, Enumeration.ForceLogoutReason.NOT_SET);
                                dialog.dismiss();
                            }
                        });
                break;
            case 2006:
            case 2034:
            case 2064:
                // Codes 2006, 2034 and 2064 all give the same result; 2034 can also be set locally
                // by getUserInfo for branded-partner reseller users.
                et_Login_EmailAddress.requestFocus();
                showToast(getString(R.string.general_InvalidEmailAddress));
                break;
            case 2007:
                // The header value is parsed with Boolean.parseBoolean, so only a case-insensitive
                // "true" shows the blocked dialog; a missing header or any other value is treated
                // as a wrong password.
                if (response.getHeaders().containsKey("BlockedUser") && Boolean.parseBoolean((String) response.getHeaders().get("BlockedUser"))) {
                    // show dialog for block user
                    ShowDialog(getString(R.string.blocked_user_error_title),
                            getString(R.string.blocked_user_error_msg), getString(R.string.general_OK), new onDialogListener() {
                                @Override
                                public void onPositiveClickListener(DialogFragment dialog) {
                                    super.onPositiveClickListener(dialog);
                                    dialog.dismiss();
                                }
                            });

                } else {
                    et_Login_Password.requestFocus();
                    showToast(getString(R.string.general_invalidPassword));
                }
                break;
            case 2063:
                ShowDialog(getString(R.string.general_error_string), getString(R.string.error_demo_account_login_msg), getString(R.string.general_OK));
                break;
            case 2065:
                ShowDialog(getString(R.string.zoolz_viewer_dialog_title), getString(R.string.use_zoolz_viewer_message), getString(R.string.download_zoolz_viewer), getString(R.string.general_Cancel),
                        new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment dialog) {
                                super.onPositiveClickListener(dialog);
                                try {
                                    // Opens the store listing through the market scheme and falls
                                    // back to the web listing when no activity can handle that
                                    // scheme.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Genie9.ZoolzViewerNew")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.Genie9.ZoolzViewerNew")));
                                }
                            }

                            @Override
                            public void onNegativeClickListener(DialogFragment dialog) {
                                dialog.dismiss();
                                super.onNegativeClickListener(dialog);
                            }
                        });
                break;
            case 2055:
                ShowDialog(getString(R.string.general_user_deleted), getString(R.string.user_deleted_message), getString(R.string.general_OK));
                break;
            case 2061:
                showEmailConfirmationDialog();
                break;
            default:
                //wasn't handled so return false that will redirect the action to the default error handling
                wasHandled = false;
        }

        // Only the default branch sets this to false; every listed code returns true even when it
        // only shows a toast.
        return wasHandled;
    }

    /**
     * Removes the progress dialog, then offers to resend the confirmation email; the progress
     * dialog returns only while that request runs.
     */
    private void showEmailConfirmationDialog() {
        vRemoveProgressDialog();

        ShowDialog(getString(R.string.general_unconfirmed),
                getString(Enumeration.ForceLogoutReason.ACCOUNT_UNCOMFIRMED.getMessageResID()),
                getString(R.string.resend_confirmation_email),
                getString(R.string.general_Cancel),
                new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        dialog.dismiss();

                        vShowProgressDialog(getString(R.string.general_please_wait), false);

                        ResendConfirmationEmail_API resendConfirmationEmail_api = new ResendConfirmationEmail_API(mContext);
                        // Sends the raw id and password kept by getUserInfo as headers, not the
                        // timestamped derived password used for sign-in.
                        resendConfirmationEmail_api.setHeaderParameters(lastLoginEmail, lastLoginPassword);
                        resendConfirmationEmail_api.setListener(new ResponseListener() {
                            @Override
                            public void onSuccessResponse(ServerResponse response) {
                                vRemoveProgressDialog();
                            }

                            @Override
                            public void onFailedResponse(ServerResponse response) {
                                super.onFailedResponse(response);
                                vRemoveProgressDialog();
                            }
                        }).sendRequest();
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialog) {
                        super.onNegativeClickListener(dialog);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Set focus listeners of EditText in Login View to determine view's scroll
     */
    private void setViewsFocusListeners() {
        // One listener is shared by both fields; whichever field gains focus is scrolled into view
        // by the parent activity.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.hasFocus()) {
                    mParentActivity.scrollToView(v);
                }
            }
        };

        et_Login_EmailAddress.setOnFocusChangeListener(onFocusChangeListener);
        et_Login_Password.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Handle login success
     *
     */
    private void handleLoginSuccess(boolean goToWizard) {
        // With goToWizard true, a general-statistics request is sent first and loginDone runs on
        // both its success and failure; with false, loginDone runs at once.
        if(goToWizard){
            // Builds a fresh timestamp and derives the password again from the email and password
            // stored by getUserInfo.
            String timeStamp = AppUtil.sGetFileTime32CurrentTimeStamp();
            final String encryptedPassword = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(), mUserInfoUtil.getUserPassword(), timeStamp);

            GetGeneralStatistics_API generalStatisticsApi = new GetGeneralStatistics_API(mContext);
            generalStatisticsApi.setHeaderParameters(mUserInfoUtil.getUsrEmail(), encryptedPassword, timeStamp);
            generalStatisticsApi.setListener(new ResponseListener() {

                @Override
                public void onSuccessResponse(ServerResponse response) {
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
        }else{
            loginDone();
        }
    }

    /**
     * Clears the authenticating flag and the dialog before leaving for the wizard.
     */
    private void loginDone() {
        isAuthenticating = false;
        vRemoveProgressDialog();

        goToInitialWizard();
    }

    @Override
    protected boolean onBackPressed() {
        // When no login is in progress it returns true without the base class; during a login it
        // defers to the base class.
        if (!isAuthenticating) {
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Downloads reseller resources through the host and opens the wizard only when the download
     * succeeds; start and failure are ignored.
     */
    private void getResellerResourcesThenResume() {
        ((LoginActivity) getActivity()).downloadResellerResources(new ResourcesDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                goToInitialWizard();
            }

            @Override
            public void onDownloadFailed() {}

            @Override
            public void onDownloadStarted() {}
        });
    }

    private void goToInitialWizard() {
        // Skipped when detached. It records that the user is still at the initial wizard, starts
        // the wizard and finishes the login activity, which removes that activity from the back
        // stack.
        if(isAdded()) {
            SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.StillAtInitialWizard);
            Intent toInitialWizard = new Intent(mContext, InitialWizardActivity.class);
            startActivity(toInitialWizard);
            getActivity().finish();
        }
    }

}
