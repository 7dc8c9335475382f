package com.obrono.UI.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dd.CircularProgressButton;
import com.google.android.gms.plus.model.people.Person;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.obrono.Api.SignUpApi;
import com.obrono.UI.Adapter.EditTextViewDataAdapter;
import com.obrono.UI.Util.SnackBarUtil;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.gaTracker;
import com.obrono.Validation.PhoneEmail;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.SocialActivity;
import com.rey.material.widget.EditText;

import java.util.List;

/**
 * Sign-up screen: a new account from an email and password (with an optional referral code), or
 * from a Facebook or Google account, created on the server by SignUpApi.
 */
public class SignUpActivity extends SocialActivity implements View.OnClickListener, Validator.ValidationListener {

    private Validator mValidator;

    @PhoneEmail(messageResId = R.string.signUp_InvalidEmailAddress)
    @NotEmpty(messageResId = R.string.field_required)
    EditText mEtSignUpEmail;

    @Order(2)
    @Password(min = 6, messageResId = R.string.signUp_PasswordLength)
    @NotEmpty(messageResId = R.string.field_required)
    EditText mEtSignUpPassword;

    EditText mEtSignUpReferral;
    ImageView mImgShowSignUpPassword;
    CircularProgressButton mBtnSignUpEmail;

    private SignUpApi mSignUpApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new gaTracker(mContext).StartScreen(getString(R.string.Analytics_SignupActivity));
        setContentView(R.layout.activity_sign_up);
        mEtSignUpEmail = (EditText) findViewById(R.id.et_sign_up_email);
        mEtSignUpPassword = (EditText) findViewById(R.id.et_sign_up_password);
        mEtSignUpReferral = (EditText) findViewById(R.id.et_sign_up_referral);
        mImgShowSignUpPassword = (ImageView) findViewById(R.id.img_sign_up_password);
        mBtnSignUpEmail = (CircularProgressButton) findViewById(R.id.btn_sign_up_email);
        setUpSocialViews(LoginType.SIGN_UP);
        mImgShowSignUpPassword.setOnClickListener(this);
        mBtnSignUpEmail.setOnClickListener(this);

        mValidator = new Validator(this);
        Validator.registerAnnotation(PhoneEmail.class);
        mValidator.registerAdapter(EditText.class, new EditTextViewDataAdapter());
        mValidator.setValidationListener(this);
    }

    @Override
    public void onFacebookRegistrationSuccess(String userId, String userEmail) {
        mSignUpApi = SignUpApi.getInstance(mContext).setUserId(userId).setUserEmail(userEmail)
                .setLogInUsing(Enumeration.LogInUsing.FaceBook);
        mSignUpApi.start();
    }

    @Override
    public void onFacebookRegistrationFailed() {
        SnackBarUtil.showLoginFailed(mContext);
    }

    @Override
    public void onGooglePlusRegistrationSuccess(Person currentPerson, String accountEmail) {
        mSignUpApi = SignUpApi.getInstance(mContext).setUserId(currentPerson.getId()).setUserEmail(accountEmail)
                .setLogInUsing(Enumeration.LogInUsing.GooglePlus);
        mSignUpApi.start();
    }

    @Override
    public void onGooglePlusRegistrationFailed() {
        SnackBarUtil.showLoginFailed(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_sign_up_password:
                UiUtil.showHidePasswordText(mEtSignUpPassword);
                break;
            case R.id.btn_sign_up_email:
                mValidator.validate();
                break;
        }
    }

    /**
     * Like sign-in, sign-up needs the phone state and storage permissions first; their answer
     * (request code 1) comes back through onRequestPermissionsResult.
     */
    @Override
    public void onValidationSucceeded() {
        String phoneStatus = PermissionsUtil.GPermissions.PHONE_STATE.getPerName();
        String storageStatus = PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName();
        if (permissionsUtil.getPermissionStatus(this, phoneStatus) == 2 && permissionsUtil.getPermissionStatus(this, storageStatus) == 2) {
            permissionsUtil.openPermissionSettingPage();
        } else if (permissionsUtil.checkPermission(phoneStatus, 1) && permissionsUtil.checkPermission(storageStatus, 1)) {
            doSignUp();
        }
    }

    private void doSignUp() {
        mSignUpApi = SignUpApi.getInstance(mContext)
                .setUserEmail(mEtSignUpEmail.getText().toString())
                .setUserPassword(mEtSignUpPassword.getText().toString())
                .setUserReferral(mEtSignUpReferral.getText().toString())
                .setLogInUsing(Enumeration.LogInUsing.Email);
        mSignUpApi.start();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            List<Rule> rules = error.getFailedRules();
            if (!rules.isEmpty() && error.getView() instanceof EditText) {
                ((EditText) error.getView()).setError(rules.get(rules.size() - 1).getMessage(mContext));
            }
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SignUpActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SignUpApi.REQUEST_SAVE_PASSWORD && mSignUpApi != null)
            mSignUpApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GSUtilities.addPermissionAsChecked(mContext, permissions);
        for (int grant : grantResults) {
            if (grant == PackageManager.PERMISSION_DENIED) {
                permissionsUtil.showGrantPhoneStatusPermissionDialog();
                return;
            }
        }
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
