/*
 * Runs the account sign-up screen for three routes: email with a password, Google sign-in, and
 * Facebook login. Each route passes through the same steps. A connectivity and permission check in
 * handleSignUp leads to handleUserOperation, which shows a progress dialog and either registers
 * the account or signs in. Success then flows through handleSuccess, vSaveAccount and the
 * GetUserFlags request to handleSuccessSignUp and the initial wizard. The isSignUp field carries
 * the chosen mode across these asynchronous callbacks. Server failures go to handleServerErrors
 * first, and anything it does not handle goes to the shared RequestServerHandler.
 */
package com.obrono.intelli.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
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
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.SmartLockUtility;
import com.obrono.intelli.zoolz_inteli_apis.GetGeneralStatistics_API;
import com.obrono.intelli.zoolz_inteli_apis.GetUserFlags_API;
import com.obrono.intelli.zoolz_inteli_apis.ResendConfirmationEmail_API;
import com.obrono.intelli.zoolz_inteli_apis.SignUpAPI;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles clicks for the sign-up, Facebook and Google buttons itself. The confirm-password field's
 * keyboard action and the sign-in link use their own listeners, set up in onCreateView.
 */
public class SignupFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.btn_login_facebook)
    ImageView btnFacebookLogin;
    @BindView(R.id.btn_login_google)
    ImageView btnGoogleLogin;
    @BindView(R.id.privacyPolicy)
    TextView privacyPolicy;
    @BindView(R.id.tv_signin_instead_of_signup)
    LinearLayout tv_signin_instead_of_signup;
    @BindView(R.id.et_signup_EmailAddress)
    TextInputEditText et_signup_EmailAddress;
    @BindView(R.id.et_signup_Password)
    TextInputEditText et_signup_Password;
    @BindView(R.id.et_signup_confirm_password)
    TextInputEditText et_signup_confirm_password;
    @BindView(R.id.et_signup_fullname)
    TextInputEditText et_signup_fullname;
    @BindView(R.id.et_signup_referral_code)
    TextInputEditText et_signup_referral_code;
    @BindView(R.id.btn_signup)
    MaterialButton btn_signup;
    /**
     * Receives every failed response that handleServerErrors does not claim.
     */
    private RequestServerHandler requestServerHandler;
    /**
     * Used for Google login and for saving credentials after success. It is created at the end of
     * onCreateView, so click handlers that need it only run after the view exists.
     */
    private SmartLockUtility smartLockUtility;
    /**
     * Records whether the current operation is a registration or a sign-in. It is overwritten by
     * each handleUserOperation call and read later in handleSuccessSignUp, after the network
     * callbacks finish.
     */
    private boolean isSignUp = true;
    /**
     * Public and rebuilt on every onCreateView.
     */
    public FacebookUtil mFacebookUtil;
    /**
     * Assigned only in onActivityCreated. The focus listener built in setViewsFocusListeners
     * depends on it, so it must be set before a field gains focus.
     */
    LoginActivity mParentActivity;
    /**
     * Created in onCreateView but not read anywhere in this class.
     */
    private ResellerInfoUtil mResellerUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null parent means the layout's own root layout parameters are used and the view is
        // not attached here; the fragment manager attaches it.
        View view = inflater.inflate(R.layout.fragment_signup, null);
        ButterKnife.bind(this, view);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // These casts assume the host activity extends BaseFragmentActivity. A different host
        // fails with ClassCastException here.
        mFacebookUtil = new FacebookUtil((BaseFragmentActivity) getActivity());
        mFacebookUtil.callServicesAPI(false);
        mFacebookUtil.addLoginPermission();
        mResellerUtil = new ResellerInfoUtil(mContext);
        requestServerHandler = new RequestServerHandler((BaseFragmentActivity) getActivity());

        // Must run after ButterKnife.bind, because it attaches listeners to the bound edit texts.
        setViewsFocusListeners();

        btn_signup.setOnClickListener(this);
        btnFacebookLogin.setOnClickListener(this);
        btnGoogleLogin.setOnClickListener(this);
        // Makes the last field show a Done key, so a sign-up can be submitted from the keyboard
        // without tapping the button.
        et_signup_confirm_password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_signup_confirm_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts either the Done IME action or a hardware Enter key-down. Returning true
                // consumes the event even when validation fails, so the keyboard does not move on.
                if (EditorInfo.IME_ACTION_DONE == actionId
                        || (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Same call as the sign-up button in onClick. The password and referral code
                    // are passed untrimmed, while the email and full name are trimmed. The empty
                    // socialEmail marks this as an email account.
                    if (validateUserInput())
                        handleSignUp(true, et_signup_EmailAddress.getText().toString().trim(), et_signup_Password.getText().toString(), "", et_signup_fullname.getText().toString().trim(), Enumeration.LoginType.Email, et_signup_referral_code.getText().toString());

                    return true;
                }

                return false;
            }
        });
        // Swaps in the login fragment held by LoginActivity rather than starting a new screen.
        // This assumes both mContext and the host activity are a LoginActivity.
        tv_signin_instead_of_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginActivity) mContext).replaceFragment(((LoginActivity) getActivity()).loginFragment);
            }
        });

        // Built last in onCreateView. Google login and credential saving both go through this
        // instance.
        smartLockUtility = SmartLockUtility.getNewInstance((BaseFragmentActivity) getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to the tracker on every resume, not only on first display.
        mTracker.registerScreen("Sign Up Screen");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached here so the focus listener can scroll the parent without repeated casts.
        mParentActivity = (LoginActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The sign-up button validates first and only calls handleSignUp
        // when every check passes.
        switch (v.getId()) {
            case R.id.btn_login_facebook:
                signUpFacebook();
                break;
            case R.id.btn_login_google:
                signUpGoogle();
                break;
            case R.id.btn_signup:
                if (validateUserInput())
                    handleSignUp(true, et_signup_EmailAddress.getText().toString().trim(), et_signup_Password.getText().toString(), "", et_signup_fullname.getText().toString().trim(), Enumeration.LoginType.Email, et_signup_referral_code.getText().toString());
                break;
            default:
                break;
        }
    }

    // region SIGNUP: VALIDATION
    private boolean validateUserInput() {
        // The emptiness test uses the raw text, so a field holding only spaces counts as filled.
        // The email and name are trimmed later, in the individual checks.
        if (!(et_signup_EmailAddress.getText().toString().isEmpty()
                || et_signup_Password.getText().toString().isEmpty()
                || et_signup_confirm_password.getText().toString().isEmpty()
                || et_signup_fullname.getText().toString().isEmpty())) {
            // Character class of symbols not allowed in a full name: braces, quote, slash, colon,
            // exclamation, at, hash, percent, ampersand, question mark, angle brackets, asterisk,
            // semicolon, backslash, dollar, parentheses and plus. For example, "Ann (Lee)" matches
            // on "(" and is rejected.
            String nameStricterPattern = "[{}\"\\/:!@#%&\\?<>\\*\\;\\\\$()*+]";
            Pattern nameStricterCheck = Pattern.compile(nameStricterPattern, Pattern.CASE_INSENSITIVE);
            Matcher nameStricterMatcher = nameStricterCheck.matcher(et_signup_fullname.getText().toString().trim());
            // find() succeeds if any single forbidden character appears anywhere in the trimmed
            // name. A name containing only letters, spaces, dots or hyphens passes.
            if (nameStricterMatcher.find()) {
                showToast(getString(R.string.invalid_name));
                return false;
            }
            else if (!et_signup_Password.getText().toString().equals(et_signup_confirm_password.getText().toString())) {
                showToast(getString(R.string.passwords_dont_match));
                et_signup_confirm_password.requestFocus();
                return false;
            }
            else if (!AppUtil.bIsValidEmail(et_signup_EmailAddress.getText().toString().trim())) {
                showToast(getString(R.string.general_InvalidEmailAddress));
                et_signup_EmailAddress.requestFocus();
                return false;
            }
            else if (!AppUtil.isValidPassword(et_signup_Password.getText().toString())) {
                showToast(getString(R.string.invalid_password_text));
                et_signup_Password.requestFocus();
                return false;
            }
            else if (et_signup_Password.getText().toString().trim().equals(et_signup_EmailAddress.getText().toString().trim())) {
                showToast(getString(R.string.password_matches_email_error));
                return false;
            }

            return true;
        }

        // Reached when at least one of the four required fields is empty. The referral code is
        // optional and is never checked.
        showToast(getString(R.string.login_AllFieldsAreRequired));

        // Focus goes to the first empty field in the order full name, email, password, confirm
        // password. Only one field receives focus.
        if (AppUtil.isNullOrEmpty(et_signup_fullname.getText()))
            et_signup_fullname.requestFocus();
        else if (AppUtil.isNullOrEmpty(et_signup_EmailAddress.getText())) {
            et_signup_EmailAddress.requestFocus();
        } else if (AppUtil.isNullOrEmpty(et_signup_Password.getText())) {
            et_signup_Password.requestFocus();
        } else if (AppUtil.isNullOrEmpty(et_signup_confirm_password.getText())) {
            et_signup_confirm_password.requestFocus();
        }
        return false;
    }
    // endregion

    // region HANDLE LOGIN METHODS
    private void handleSignUp(final boolean isForSignup, final String userName, final String password, final String socialEmail, final String accountName, final Enumeration.LoginType accountType) {
        // Without a connection nothing else runs: no progress dialog and no permission prompt.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
        } else if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE)) {
            handleUserOperation(isForSignup, userName, password, socialEmail, accountName, accountType);
        } else
            mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), false, new PermissionUtil.onPermissionResultListener() {
                        @Override
                        public void onPermissionGranted() {
                            handleUserOperation(isForSignup, userName, password, socialEmail, accountName, accountType);
                        }

                        @Override
                        public void onPermissionDenied() {
                            showToast(getString(R.string.permissions_not_granted_toast_msg));
                        }
                    },
                    PermissionUtil.GPermissions.STORAGE_PERMISSION,
                    PermissionUtil.GPermissions.PHONE_STATE);
    }

    /**
     * Same as the overload above, but carries the referral code through to vSignup. Only the email
     * form uses this variant; the social routes use the version without a code.
     */
    private void handleSignUp(final boolean isForSignup, final String userName, final String password, final String socialEmail, final String accountName, final Enumeration.LoginType accountType, final String inviteCode) {
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
        } else if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE)) {
            handleUserOperation(isForSignup, userName, password, socialEmail, accountName, accountType, inviteCode);
        } else
            mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), false, new PermissionUtil.onPermissionResultListener() {
                        @Override
                        public void onPermissionGranted() {
                            handleUserOperation(isForSignup, userName, password, socialEmail, accountName, accountType, inviteCode);
                        }

                        @Override
                        public void onPermissionDenied() {
                            showToast(getString(R.string.permissions_not_granted_toast_msg));
                        }
                    },
                    PermissionUtil.GPermissions.STORAGE_PERMISSION,
                    PermissionUtil.GPermissions.PHONE_STATE);
    }

    private void handleUserOperation(boolean isForSignup, final String userName, final String password, final String socialEmail, final String accountName, final Enumeration.LoginType accountType) {
        // The dialog is shown only while the fragment is attached, since getString and the dialog
        // need a live host.
        if (isAdded())
            vShowProgressDialog(getString(R.string.creating_account), false);

        // Stored in the field because handleSuccessSignUp runs several callbacks later and needs
        // to know which branch started the flow.
        this.isSignUp = isForSignup;

        // The sign-in branch ignores accountName, so the same arguments can be passed when a
        // sign-up is redirected to sign-in.
        if (isSignUp) {
            vSignup(userName, password, socialEmail, accountName, accountType);
        } else {
            vSignIn(userName, password, socialEmail, accountType);
        }
    }

    /**
     * Invite-code variant. The sign-in branch drops the code, because vSignIn has no parameter for
     * it.
     */
    private void handleUserOperation(boolean isForSignup, final String userName, final String password, final String socialEmail, final String accountName, final Enumeration.LoginType accountType, final String inviteCode) {
        if (isAdded())
            vShowProgressDialog(getString(R.string.creating_account), false);

        this.isSignUp = isForSignup;

        if (isSignUp) {
            vSignup(userName, password, socialEmail, accountName, accountType, inviteCode);
        } else {
            vSignIn(userName, password, socialEmail, accountType);
        }
    }
    // endregion

    // region LOGIN METHOD 1: Google
    private void signUpGoogle() {
        // A failed Google login is ignored: no toast is shown and no progress dialog is open at
        // that point.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
        } else {
            smartLockUtility.doGoogleLogin(new SmartLockUtility.GoogleLoginListener() {
                @Override
                public void OnLoginSuccess(String userName, String socialEmail, String name) {
                    // The returned userName is passed as both the user name and the password, so
                    // social accounts get a password equal to their user name.
                    handleSignUp(true, userName, userName, socialEmail, name, Enumeration.LoginType.GooglePlus);
                }

                @Override
                public void OnLoginFailed() {
                }
            });
        }
    }
    // endregion

    // region LOGIN METHOD 2: Facebook
    private void signUpFacebook() {
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
        } else {
            // Starts the Facebook login. The callback registered just after receives its outcome.
            mFacebookUtil.Authenticate();
            mFacebookUtil.setLoginCallback(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Every outcome removes the progress dialog before continuing, so a cancel or
                    // error does not leave the spinner showing.
                    vRemoveProgressDialog();
                    getFacebookUserInfo(loginResult);
                }

                @Override
                public void onCancel() {
                    vRemoveProgressDialog();
                }

                @Override
                public void onError(FacebookException e) {
                    // handling missing permission exception
                    if (e instanceof FacebookAuthorizationException) {
                        // An authorization error while a token still exists is handled by logging
                        // out and retrying. Without a current token, only the dialog is removed
                        // and the user must tap again.
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                            Handler handler = new Handler();
                            // Posting the retry defers it until after the current callback
                            // returns. The LoginManager logout therefore takes effect before
                            // Authenticate runs again.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    signUpFacebook();
                                }
                            });
                        }
                    }
                    // Runs for every error, including the retry case, because the retry is posted
                    // and has not run yet.
                    vRemoveProgressDialog();
                }
            });
        }
    }

    private void getFacebookUserInfo(LoginResult loginResult) {
        // Logs out of the Facebook session right away. The graph request uses the token inside
        // loginResult, and the app keeps no Facebook session afterwards.
        LoginManager.getInstance().logOut();
        mFacebookUtil.doGraphRequest(loginResult, new FacebookUtil.FacebookLoginListener() {
            @Override
            public void OnLoginSuccess(String userName, String socialEmail, String name) {
                // As with Google, the Facebook user name is passed as both the user name and the
                // password, with the social email alongside.
                handleSignUp(true, userName, userName, socialEmail, name, Enumeration.LoginType.FaceBook);
            }

            @Override
            public void OnLoginFailed() {
                showToast(getString(R.string.connect_to_facebook_error));
            }
        });
    }
    // endregion

    // region LOGIN PROCEDURE
    private void vSignup(final String usrEmailAddress, final String usrPassword, final String socialEmail, final String name, final Enumeration.LoginType accountType) {
        //Do Signup
        SignUpAPI signUpApi = new SignUpAPI(mContext);
        // Sends the sign-up request without a referral code; the invite-code overload below
        // differs only at this call.
        signUpApi.setHeaderParameters(usrEmailAddress, usrPassword, socialEmail, name, accountType);
        signUpApi.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                handleSuccess(usrEmailAddress, usrPassword, socialEmail, accountType);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                // On a failure, the base listener's handling runs before this class decides
                // between retrying as a sign-in and reporting the error.
                super.onFailedResponse(response);
                // If the user is already being Registered then just SignIn. Dont need to Send Error Message
                if (response.getServerErrorCode() == 2035) {
                    handleUserOperation(false, usrEmailAddress, usrPassword, socialEmail, name, accountType);

                } else {
                    // Every other failure closes the dialog and clears the stored email and
                    // password in mUserInfoUtil, so the next attempt starts from empty session
                    // values.
                    vRemoveProgressDialog();
                    mG9Log.Log("EMAILLOG - SIGNUP FRAGMENT - Settings User Email with en empty string from vSignup failed response");
                    mUserInfoUtil.setUsrEmail("");
                    mUserInfoUtil.setUserPassword("");

                    // Clearing the stored credentials happens even after detach. Only the UI
                    // reporting below is skipped when the fragment is gone.
                    if (!isAdded())
                        return;

                    // ServiceError first tries handleServerErrors. If that returns false,
                    // execution falls through to the generic handler shared with NetworkError and
                    // GeneralError. Other states are not reported.
                    switch (response.getState()) {
                        case ServiceError:
                            if (handleServerErrors(response))
                                return;
                        case NetworkError:
                        case GeneralError:
                            requestServerHandler.handleRequestErrors(response);
                        default:
                            break;
                    }
                }
            }
        });
        // The request runs asynchronously, so the method returns right away and the listener above
        // carries on the flow.
        signUpApi.sendRequest();
    }

    private void vSignup(final String usrEmailAddress, final String usrPassword, final String socialEmail, final String name, final Enumeration.LoginType accountType, final String inviteCode) {
        //Do Signup
        SignUpAPI signUpApi = new SignUpAPI(mContext);
        // Same request as the overload above, with the referral code added to the header
        // parameters.
        signUpApi.setHeaderParameters(usrEmailAddress, usrPassword, socialEmail, name, accountType, inviteCode);
        signUpApi.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                handleSuccess(usrEmailAddress, usrPassword, socialEmail, accountType);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
                // If the user is already being Registered then just SignIn. Dont need to Send Error Message
                if (response.getServerErrorCode() == 2035) {
                    handleUserOperation(false, usrEmailAddress, usrPassword, socialEmail, name, accountType);
                } else {
                    vRemoveProgressDialog();
                    mG9Log.Log("EMAILLOG - SIGNUP FRAGMENT - Settings User Email with en empty string from vSignup failed response");
                    mUserInfoUtil.setUsrEmail("");
                    mUserInfoUtil.setUserPassword("");

                    if (!isAdded())
                        return;

                    switch (response.getState()) {
                        case ServiceError:
                            if (handleServerErrors(response))
                                return;
                        case NetworkError:
                        case GeneralError:
                            requestServerHandler.handleRequestErrors(response);
                        default:
                            break;
                    }
                }
            }
        });
        signUpApi.sendRequest();
    }

    private void handleSuccess(final String usrEmailAddress, final String usrPassword, final String socialEmail, final Enumeration.LoginType accountType) {
        // The timestamp is used both to build the sign code and as a header, so both must come
        // from this single value.
        String srHeaderDigistFormat = AppUtil.sGetFileTime32CurrentTimeStamp();

        // Uses the email and password held by mUserInfoUtil, not this method's parameters. Those
        // session values must already be set when a sign-up or sign-in succeeds.
        String srSignCode = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(),
                mUserInfoUtil.getUserPassword(),
                srHeaderDigistFormat);

        // The statistics response is not read here. Success and failure both go on to
        // vSaveAccount, so this request never blocks completion.
        GetGeneralStatistics_API getGeneralStatistics_api = new GetGeneralStatistics_API(mContext);
        getGeneralStatistics_api.setHeaderParameters(mUserInfoUtil.getUsrEmail(), srSignCode, srHeaderDigistFormat);
        getGeneralStatistics_api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                vSaveAccount(usrEmailAddress, usrPassword, socialEmail, accountType);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                // On failure, vSaveAccount is started before the base failure handling runs.
                vSaveAccount(usrEmailAddress, usrPassword, socialEmail, accountType);
                super.onFailedResponse(response);
            }
        }).sendRequest();
    }

    private void vSignIn(final String usrEmailorPhone, final String usrPassword, final String socialEmail, final Enumeration.LoginType accountType) {
        // Derives a timestamp from the current time and uses it to build the sign code for this
        // one sign-in request.
        String srTimeStampDigistFormat = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();
        // The sign code combines the identifier, password and timestamp, so the server can check
        // the password without receiving it in plain form in this call.
        final String srSignCode = AppUtil.sGetUserPassword(usrEmailorPhone, usrPassword, srTimeStampDigistFormat);

        // The three boolean flags and the account type are passed straight to
        // AppUtil.sGetUserInfo, which sends the request and decides what they control.
        AppUtil.sGetUserInfo((BaseFragmentActivity) getActivity(), usrEmailorPhone, srSignCode, socialEmail, srTimeStampDigistFormat, new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response_) {
                handleSuccess(usrEmailorPhone, usrPassword, socialEmail, accountType);
            }

            @Override
            public void onFailedResponse(ServerResponse serverResponse) {
                super.onFailedResponse(serverResponse);

                vRemoveProgressDialog();

                mG9Log.Log("EMAILLOG - SIGNUP FRAGMENT - Settings User Email with en empty string from vSignIn failed response");

                // The progress dialog is removed before these early returns, so a null response or
                // a detached fragment still leaves no spinner.
                if (serverResponse == null)
                    return;

                if (!isAdded())
                    return;

                // Code 2002 within a ServiceError response is treated like success and continues
                // into handleSuccess, keeping the stored credentials.
                if (serverResponse.getState() == ServerResponse.ResponseState.ServiceError && serverResponse.getServerErrorCode() == 2002) {
                    handleSuccess(usrEmailorPhone, usrPassword, socialEmail, accountType);
                } else {
                    // Any other failure clears the stored email and password before it is
                    // reported.
                    mUserInfoUtil.setUsrEmail("");
                    mUserInfoUtil.setUserPassword("");

                    // Codes 2035, 2006 and 2007 get a dedicated dialog instead of the general
                    // error path. Only the positive button leaves the screen.
                    if (serverResponse.getServerErrorCode() == 2035 || serverResponse.getServerErrorCode() == 2006 || serverResponse.getServerErrorCode() == 2007) {
                        ShowDialog(getString(R.string.email_already_used), getString(R.string.email_already_used_message), getString(R.string.btn_sign_in), getString(R.string.general_Cancel), new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment dialog) {
                                super.onPositiveClickListener(dialog);
                                dialog.dismiss();
                                // Goes back through the activity's back handling, which moves away
                                // from this sign-up screen.
                                getActivity().onBackPressed();
                            }

                            @Override
                            public void onNegativeClickListener(DialogFragment dialog) {
                                super.onNegativeClickListener(dialog);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Same fall-through pattern as in vSignup: codes that handleServerErrors
                        // does not handle reach requestServerHandler.
                        switch (serverResponse.getState()) {
                            case ServiceError:
                                if (handleServerErrors(serverResponse))
                                    return;
                            case NetworkError:
                            case GeneralError:
                                requestServerHandler.handleRequestErrors(serverResponse);
                            default:
                                break;
                        }
                    }
                }
            }
        }, true, false, false, accountType);
    }
    // endregion

    private void vSaveAccount(final String usrEmailAddress, final String usrPassword, final String socialEmail,
                              final Enumeration.LoginType accountType) {

        // Social accounts are saved under their social email and email accounts under the typed
        // address. For example, a Google user has socialEmail as the saved id and the user name as
        // the password.
        String id = (accountType == Enumeration.LoginType.GooglePlus || accountType == Enumeration.LoginType.FaceBook) ? socialEmail : usrEmailAddress;
        // Credential saving never stops the flow. Both outcomes request user flags and then finish
        // the sign-up.
        smartLockUtility.saveCredentials(accountType, id, usrPassword, new SmartLockUtility.SmartLockSaveLisnter() {

            @Override
            public void OnSavePasswordSuccess() {
                GetUserFlags_API getUserFlags_api = new GetUserFlags_API(mContext);
                // Only the successful-save path calls setCanStartBackup(false); the failed-save
                // path leaves the request's default.
                getUserFlags_api.setCanStartBackup(false);
                getUserFlags_api.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        handleSuccessSignUp(usrEmailAddress, usrPassword, accountType);
                    }

                    @Override
                    public void onFailedResponse(ServerResponse response) {
                        handleSuccessSignUp(usrEmailAddress, usrPassword, accountType);
                        super.onFailedResponse(response);
                    }
                });
                getUserFlags_api.sendRequest();
            }

            @Override
            public void OnSavePasswordFailed(SmartLockUtility.SmartLockError err) {
                // if saving the credentials fails, just proceed.
                GetUserFlags_API getUserFlags_api = new GetUserFlags_API(mContext);
                // The flags response is ignored: success and failure both lead to
                // handleSuccessSignUp. On failure the base handler runs after that call.
                getUserFlags_api.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        handleSuccessSignUp(usrEmailAddress, usrPassword, accountType);
                    }

                    @Override
                    public void onFailedResponse(ServerResponse response) {
                        handleSuccessSignUp(usrEmailAddress, usrPassword, accountType);
                        super.onFailedResponse(response);
                    }
                });
                getUserFlags_api.sendRequest();
            }
        });
    }

    /**
     * Runs once the flags request returns. isSignUp was set by the last handleUserOperation, so it
     * reflects a sign-up that was redirected to sign-in.
     */
    private void handleSuccessSignUp(final String usrEmailAddress, final String usrPassword, final Enumeration.LoginType accountType) {
        vRemoveProgressDialog();
        // A new registration marks backup as activated on this device. A sign-in instead stores
        // the password typed or derived for this session.
        if (isSignUp) {
            SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, true);
        } else {
            mUserInfoUtil.setUserPassword(usrPassword);
        }
        vRemoveProgressDialog();
        goToInitialWizard();
    }
    private void getResellerResourcesThenResume() {
        ((LoginActivity) getActivity()).downloadResellerResources(new ResourcesDownloadListener() {
            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onDownloadSuccess() {
                goToInitialWizard();
            }

            @Override
            public void onDownloadFailed() {
            }
        });
    }

    private void goToInitialWizard() {
        // The registration status is saved before the activity check, so it is recorded even when
        // the fragment is detached.
        SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.StillAtInitialWizard);
        // Returns without navigating when the fragment has no activity.
        if (getActivity() == null)
            return;
        // Starts the wizard and finishes the hosting login activity, so the back button does not
        // return to sign-up.
        startActivity((new Intent(mContext, InitialWizardActivity.class)));
        getActivity().finish();
    }

    private void setViewsFocusListeners() {
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Scrolls the parent only on gaining focus, keeping the focused field visible, for
                // example above the keyboard.
                if (v.hasFocus())
                    mParentActivity.scrollToView(v);
            }
        };

        // The referral code field gets no listener, so focusing it does not scroll.
        et_signup_EmailAddress.setOnFocusChangeListener(focusListener);
        et_signup_Password.setOnFocusChangeListener(focusListener);
        et_signup_confirm_password.setOnFocusChangeListener(focusListener);
        et_signup_fullname.setOnFocusChangeListener(focusListener);
    }

    /**
     * The positive button resends the confirmation email using the current text of the email and
     * password fields, not the session values.
     */
    private void showEmailConfirmationDialog() {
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
                        ResendConfirmationEmail_API email_api = new ResendConfirmationEmail_API(mContext);
                        // The raw field text is sent, untrimmed, which can differ from the trimmed
                        // email used at sign-up.
                        email_api.setHeaderParameters(et_signup_EmailAddress.getText().toString(), et_signup_Password.getText().toString());
                        email_api.setListener(new ResponseListener() {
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

    protected boolean handleServerErrors(ServerResponse serverResponse) {

        // Returns true when the code is handled here and false otherwise. Callers rely on false to
        // fall through to requestServerHandler.
        switch (serverResponse.getServerErrorCode()) {
            case 2055:
                ShowDialog(getString(R.string.general_user_deleted),
                        getString(R.string.user_deleted_message),
                        getString(R.string.general_OK));
                return true;
            case 2003:
            case 2005: {
                // Only 2003 maps to ACCOUNT_SUSPENDED and 2005 to ACCOUNT_EXPIRED. Both use the
                // same dialog title.
                Enumeration.ForceLogoutReason logoutReason = serverResponse.getServerErrorCode() == 2003 ?
                        Enumeration.ForceLogoutReason.ACCOUNT_SUSPENDED :
                        Enumeration.ForceLogoutReason.ACCOUNT_EXPIRED;

                // The message is chosen by the enum's ordinal, so reordering the ForceLogoutReason
                // constants would change which text is shown.
                String msg = getForceLogoutDialogMessage(logoutReason.ordinal());

                ShowDialog(getString(R.string.general_suspended),
                        msg,
                        getString(R.string.general_OK),
                        new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment dialog) {
                                super.onPositiveClickListener(dialog);
                                // Confirming the dialog resets the saved logout reason to NOT_SET.
                                SharedPrefUtil.setLogoutReason(mContext, Enumeration.ForceLogoutReason.NOT_SET);
                                dialog.dismiss();
                            }
                        });

                return true;
            }
            // These code groups only show the server's own message text. They are still counted as
            // handled, so no generic error follows.
            case 2006:
            case 2007: {
                showToast(serverResponse.getErrorMsg());
                return true;
            }
            case 2068:
            case 2034: {
                showToast(serverResponse.getErrorMsg());
                return true;
            }
            // Opens the confirmation dialog, which can resend the email.
            case 2061:
                showEmailConfirmationDialog();
                return true;
            case 2064:
                showToast(serverResponse.getErrorMsg());
                return true;
            case 2065:
                // Offers to open a store listing for another app. Cancel only closes the dialog.
                ShowDialog(getString(R.string.zoolz_viewer_dialog_title),
                        getString(R.string.use_zoolz_viewer_message),
                        getString(R.string.download_zoolz_viewer),
                        getString(R.string.general_Cancel),
                        new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment dialog) {
                                super.onPositiveClickListener(dialog);

                                try {
                                    // Tries the market scheme first, which needs an installed
                                    // store app to handle it.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Genie9.ZoolzViewerNew")));
                                } catch (ActivityNotFoundException anfe) {
                                    // If no activity handles the market scheme, the same listing
                                    // opens through a web address instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.Genie9.ZoolzViewerNew")));
                                }
                            }

                            @Override
                            public void onNegativeClickListener(DialogFragment dialog) {
                                dialog.dismiss();
                                super.onNegativeClickListener(dialog);
                            }
                        });
                return true;
        }

        // Any code not listed above is left to the caller.
        return false;
    }
}
