/*
 * Handles sign-in for existing accounts, either by email and password checked with Saripaar
 * annotations or through the Facebook and Google+ callbacks it overrides. Tapping the sign-in
 * button or pressing Enter in the password field both run validate(). On success, the phone-state
 * and storage permissions are checked before doLogin() calls SignInApi.signInWithEmail. Each
 * sign-in path stores its SignInApi in mSignInApi, and onActivityResult later passes the
 * save-password result to it. Permission results arrive in onRequestPermissionsResult, which
 * either shows a permission dialog or resumes the action tied to the request code: 1 for email, 2
 * for Facebook and 3 for Google+.
 */
package com.obrono.UI.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dd.CircularProgressButton;
import com.obrono.Api.SignInApi;
import com.obrono.UI.Adapter.EditTextViewDataAdapter;
import com.obrono.UI.Util.AnimationUtil;
import com.obrono.UI.Util.SnackBarUtil;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.Utility.gaTracker;
import com.obrono.Validation.PhoneEmail;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.SocialActivity;
import com.google.android.gms.plus.model.people.Person;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.rey.material.widget.EditText;
import com.rey.material.widget.TextView;

import java.util.List;

/**
 * Sign-in screen for users who already have an account, by email and
 * password or through Facebook / Google+.
 */
public class SignInActivity extends SocialActivity implements View.OnClickListener, Validator.ValidationListener, View.OnKeyListener {
    // region Fields and Consts
    public static final String TAQ = "SignUpActivity";
    /**
     * Built in onCreate with this activity as its target, so validate() must not run before
     * onCreate has finished.
     */
    private Validator mValidator;

    /**
     * Saripaar checks these annotations when validate() runs; the custom PhoneEmail rule works
     * only because onCreate registers it first.
     */
    @PhoneEmail(messageResId = R.string.signUp_InvalidEmailAddress)
    @NotEmpty(messageResId = R.string.field_required)
    @BindView(R.id.et_sign_in_email)
    EditText mEtSignInEmail;

    /**
     * Sets this field's place in Saripaar's validation order.
     */
    @Order(2)
    @Password(min = 6, messageResId = R.string.signUp_PasswordLength)
    @NotEmpty(messageResId = R.string.field_required)
    @BindView(R.id.et_sign_in_password)
    EditText mEtSignInPassword;

    @BindView(R.id.img_sign_in_password)
    ImageView mImgShowSignInPassword;

    @BindView(R.id.tv_forget_password)
    TextView mTvForgetPassword;

    @BindView(R.id.btn_sign_in_email)
    CircularProgressButton mBtnSignInEmail;
    G9Log logger;
    /**
     * Holds whichever SignInApi was started last by the email, Facebook or Google+ path;
     * onActivityResult forwards the save-password result to this instance.
     */
    private SignInApi mSignInApi;
    public static Enumeration.LogInUsing mLogInUsing;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gaTracker tracker = new gaTracker(mContext);
        tracker.StartScreen(getString(R.string.Analytics_SigninActivity));
        setContentView(R.layout.activity_sign_in);
        AnimationUtil.newInstance(mContext)
                .startFade();
        ButterKnife.bind(this);
        setUpSocialViews(LoginType.SIGN_IN);
        mImgShowSignInPassword.setOnClickListener(this);
        mTvForgetPassword.setOnClickListener(this);
        mBtnSignInEmail.setOnClickListener(this);
        mEtSignInPassword.setOnKeyListener(this);
        // Right-aligns the password text when the language is Arabic or Hebrew.
        if (GSUtilities.isArabicOrHebrewLanguage()) {
            mEtSignInPassword.setGravity(Gravity.RIGHT);
        }
        mValidator = new Validator(this);
        // The annotation and the adapter are registered before any validate() call, so the custom
        // rule applies and Saripaar can read text from the material EditText.
        Validator.registerAnnotation(PhoneEmail.class);
        mValidator.registerAdapter(EditText.class, new EditTextViewDataAdapter());
        mValidator.setValidationListener(this);
        logger = new G9Log()
                .initilizeLogFile()
                .prepareLogSession(getClass());
    }

    @Override
    public void onFacebookRegistrationSuccess(String userId, String userEmail) {
        mSignInApi = SignInApi.signInWithFacebook(mContext, userId, userEmail, false);
    }

    @Override
    public void onFacebookRegistrationFailed() {
        SnackBarUtil.showLoginFailed(mContext);
    }

    @Override
    public void onGooglePlusRegistrationSuccess(Person currentPerson, String accountEmail) {
        // The Google+ person id serves as the account id, matching the user id passed on the
        // Facebook path.
        mSignInApi = SignInApi.signInWithGoogle(mContext, currentPerson.getId(), accountEmail, false);
    }

    @Override
    public void onGooglePlusRegistrationFailed() {
        SnackBarUtil.showLoginFailed(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_sign_in_password:
                UiUtil.showHidePasswordText(mEtSignInPassword);
                break;

            case R.id.tv_forget_password:
                WebViewUtil.showForgetPassword(mContext);
                break;

            case R.id.btn_sign_in_email:
                validate();
                break;

            default: {
                //do nothing
            }
        }
    }

    private void validate() {
        // Exceptions from Saripaar are printed and go no further, so such a run shows neither
        // field errors nor a login.
        try {
            mValidator.validate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onValidationSucceeded() {

        String phoneStatus = PermissionsUtil.GPermissions.PHONE_STATE.getPerName();
        String storageStatus = PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName();

        // When both permissions report status 2, the settings page opens instead of a new request.
        if (permissionsUtil.getPermissionStatus(this,phoneStatus) == 2 && permissionsUtil.getPermissionStatus(this,storageStatus) == 2) {
            permissionsUtil.openPermissionSettingPage();
        } else {
            // The && short-circuits, so storage is not checked if phone state fails. When a check
            // fails, login waits for onRequestPermissionsResult, where request code 1 calls this
            // method again; the 1 passed here matches that case.
            if (permissionsUtil.checkPermission(phoneStatus, 1) && permissionsUtil.checkPermission(storageStatus, 1)) {
                doLogin();
            }
        }
    }

    private void doLogin() {

        // Email and password are sent exactly as typed. The callback moves focus back to whichever
        // field the server rejected.
        mSignInApi = SignInApi.signInWithEmail(mContext, mEtSignInEmail.getText().toString(),
                mEtSignInPassword.getText().toString(), false,new SignInApi.SignInCallBack() {
                    @Override
                    public void onInvalidPasswordResponse() {
                        mEtSignInPassword.requestFocus();
                    }

                    @Override
                    public void onInvalidEmailResponse() {
                        mEtSignInEmail.requestFocus();
                    }
                });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            List<Rule> rules = error.getFailedRules();
            // Only the last failed rule's message is shown for each field, and only on the
            // material EditText; errors on other views are skipped.
            if (!rules.isEmpty()) {
                String message = rules.get(rules.size() - 1).getMessage(mContext);
                if (view instanceof EditText) {
                    ((EditText) view).setError(message);
                }
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacting only to the key-down of Enter means one press validates once, not once for down
        // and again for up.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            GSUtilities.vShowHideSoftKeyboard(mContext, false, v);
            validate();
        }
        // Returning false leaves the key event unconsumed, so the field still receives it.
        return false;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to super.
        if (requestCode == SignInApi.REQUEST_SAVE_PASSWORD)
            mSignInApi.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Records these permissions as already asked before the results are examined.
        GSUtilities.addPermissionAsChecked(mContext,permissions);
        boolean show=false;
        int i = 1;
        // only the first five results are taken into account
        for(int g: grantResults){
            // i is pre-incremented from 1, so it reads 2 to 6 for the first five results and 7
            // from then on. With seven results, only indices 0 to 4 can set show.
            if(++i <= 6 && g==PackageManager.PERMISSION_DENIED){
                show=true;
            }
        }
        StorageUtil.restAll();
        CacheUtil.restAll();
        // Indexes permissions and grantResults together because they are parallel arrays. A new
        // log session is prepared whenever storage appears as granted.
        for(int j = 0;j<permissions.length;j++){
            if(permissions[j].equals(PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName()) && grantResults[j] ==PackageManager.PERMISSION_GRANTED){
                new G9Log().initilizeLogFile().prepareLogSession(getClass());
            }
        }
        // Any denial among the first five results shows the dialog and drops the pending action;
        // otherwise the request code resumes the action that asked.
        if(show == true) {
            permissionsUtil.showGrantPhoneStatusPermissionDialog();
        }else {
            switch (requestCode) {
                case 1:
                    onValidationSucceeded();
                    break;
                case 2:
                    mFacebookSdkUtil.login();
                    break;
                case 3:
                    skipGoogleConnection = true;
                    mGooglePlusSdkUtil.login();
                    break;
            }
        }
    }
}
