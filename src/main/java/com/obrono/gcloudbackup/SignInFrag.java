/*
 * Signs the device into an account using an email address or phone number with a password, or a
 * Facebook or Google identity. Button clicks and the Enter key lead to validateFields, and the
 * social callbacks store profile data; each successful route ends in validateLogin, which starts a
 * new LoginTask. The task copies the form and the shared social state (LogInMethod, UserID,
 * UserEmail) into the UserManager fields, authenticates, and posts a result code to hHandler.
 * hHandler then shows a success flow or an error dialog. The social state must be set before
 * validateLogin is called, because the task reads it only when it runs.
 */
package com.obrono.gcloudbackup;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.CountryUtils;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SocialUserInfo;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class SignInFrag extends BaseFragment implements View.OnClickListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener {

    private View view;
    private View vSignInSpacer;
    private RelativeLayout llSignInEmailSection;
    private LinearLayout layoutContentHover;
    private LinearLayout layoutButtonsContainer;
    private CircularProgressButton btnSignIn;
    private EditText etSignInEmail, etSignInPassword;
    private TextView txtForgetPass;
    private LoginButton btnSignInFacebook;
    private SignInButton btnSignInGoogle;
    private TextView tvGoogleLogin;
    private CheckBox chkShowCharacters;
    private TextView tvSignInShowCharacters;
    private UserManager oUserManager;
    /**
     * Battery level handed to registerBatteryReceiver in handleOnCreate and read in vPrepareLogin
     * as sBatteryLevel; it stays -1 if nothing has stored a reading, and the atomic type lets the
     * task read it away from the thread that writes it.
     */
    private AtomicInteger level = new AtomicInteger(-1);
    private G9Log oG9Log;
    /**
     * Chooses both what vPrepareLogin sends as the password and which progress style iniProgress
     * and cancelProgress use; the social callbacks overwrite it and validateFields puts it back to
     * Email.
     */
    private Enumeration.LogInUsing LogInMethod = Enumeration.LogInUsing.Email;
    /**
     * Set only by a click on the Facebook button; the profile callback acts only while it is true
     * and clears it, so profile fetches not started by a click are ignored.
     */
    public boolean IsFacebookClicked = false;
    public LoginTask oLoginTask;
    private String UserID;
    private String UserEmail;
    /**
     * Counts 1002 and 1030 results over the fragment's lifetime; from the third one on, a 1002
     * dialog gains a help button.
     */
    private int InvalidEmailRetries = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oG9Log = new G9Log();
        oG9Log.PrepareLogSession(getClass());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.signin_frag, container, false);
        vSignInSpacer = view.findViewById(R.id.vSignInSpacer);
        etSignInEmail = (EditText) view.findViewById(R.id.etSignInEmail);
        etSignInPassword = (EditText) view.findViewById(R.id.etSignInPassword);
        txtForgetPass = (TextView) view.findViewById(R.id.txtForgetPass);
        btnSignIn = (CircularProgressButton) view.findViewById(R.id.btnSignIn);
        btnSignInFacebook = (LoginButton) view.findViewById(R.id.btnSignInFacebook);
        btnSignInGoogle = (SignInButton) view.findViewById(R.id.btnSignInGoogle);
        layoutContentHover = (LinearLayout) view.findViewById(R.id.layoutContentHover);
        layoutButtonsContainer = (LinearLayout) view.findViewById(R.id.layoutButtonsContainer);
        llSignInEmailSection = (RelativeLayout) view.findViewById(R.id.llSignInEmailSection);
        chkShowCharacters = (CheckBox) view.findViewById(R.id.chkSignInShowCharacters);
        tvSignInShowCharacters = (TextView) view.findViewById(R.id.tvSignInShowCharacters);

        String txt = getString(R.string.SignIn_Email);
        btnSignIn.setText(txt);
        btnSignIn.setCompleteText(txt);

            // The params objects are fetched once so that either branch below adds its rules to
            // the same instances that are set back afterwards.
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) tvSignInShowCharacters.getLayoutParams());
            RelativeLayout.LayoutParams chkParams = ((RelativeLayout.LayoutParams) chkShowCharacters.getLayoutParams());
            RelativeLayout.LayoutParams forgetParams = ((RelativeLayout.LayoutParams) txtForgetPass.getLayoutParams());

        // For Arabic or Hebrew the row is mirrored: the checkbox and the forgot-password link go
        // to the right edge and the label sits to the left of the checkbox.
        if (!GSUtilities.isArabicOrHebrewLanguage()) {
            params.addRule(RelativeLayout.RIGHT_OF, R.id.chkSignInShowCharacters);
            chkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            forgetParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.chkSignInShowCharacters);
            chkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            forgetParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // The params are assigned again so the views lay out with the rules just added.
        tvSignInShowCharacters.setLayoutParams(params);
        chkShowCharacters.setLayoutParams(chkParams);
        txtForgetPass.setLayoutParams(forgetParams);

        chkShowCharacters.setOnCheckedChangeListener(this);

        btnSignInFacebook.setOnClickListener(this);
        btnSignInFacebook.setReadPermissions(Arrays.asList("public_profile", "email"));
        btnSignInFacebook.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                if (user != null) {
                    // Clearing the flag first means a second profile update for the same click
                    // does not start another login.
                    if (IsFacebookClicked) {
                        IsFacebookClicked = false;
                        LogInMethod = Enumeration.LogInUsing.FaceBook;
                        UserID = user.getId();
                        try {
                            // Any failure while reading the email leaves an empty string. An empty
                            // or null UserEmail makes vPrepareLogin fall back to the text typed in
                            // the email field.
                            UserEmail = (String) user.getProperty("email");
                        } catch (Exception e) {
                            UserEmail = "";
                        }
                        SocialUserInfo userInfo = new SocialUserInfo();
                        userInfo.setLoginId(UserID);
                        userInfo.setLoginMethod(LogInMethod);
                        // One failed getter, for example a missing gender property making equals
                        // throw, skips the setters after it; the partly filled info is still
                        // written below.
                        try {
                            userInfo.setBirthDay(user.getBirthday());
                            userInfo.setName(user.getName());
                            if (user.getProperty("gender").equals("male")) userInfo.setGender(SocialUserInfo.Gender.Male);
                            if (user.getProperty("gender").equals("female")) userInfo.setGender(SocialUserInfo.Gender.Female);
                            // The image address is the Graph picture endpoint for this user's ID,
                            // built from UserID alone.
                            userInfo.setImageUrl(String.format("https://graph.facebook.com/%s/picture", UserID));
                            userInfo.setLocation(null != user.getLocation() ? user.getLocation().getLocation().toString() : "");
                        } catch (Exception e) {
                        }

                        mContext.oDataStorage.vWriteSocialUserInfo(userInfo);
                        // For Facebook logins vPrepareLogin sends the Facebook user ID as the
                        // password.
                        validateLogin();
                    }
                }
            }
        });

        SpannableString spString = new SpannableString(getString(R.string.forget_password));
        spString.setSpan(new UnderlineSpan(), 0, spString.length(), 0);
        txtForgetPass.setText(spString);

        btnSignIn.setOnClickListener(this);

        btnSignInGoogle.setOnClickListener(this);
        btnSignInGoogle.setSize(SignInButton.SIZE_WIDE);
        // restyle the text label inside the Google sign-in button
        for (int i = 0; i < btnSignInGoogle.getChildCount(); i++) {
            View v = btnSignInGoogle.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(R.string.SignIn_GooglePlus);
                tv.setTypeface(Typeface.DEFAULT);
                tvGoogleLogin = tv;
                break;
            }
        }

        txtForgetPass.setOnClickListener(this);
        etSignInPassword.setOnKeyListener(this);

        handleTextSize();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleOnCreate();
    }

    private void handleOnCreate() {
        ((BaseFragmentActivity) mContext).oUtility.registerBatteryReceiver(level);
        // The manager exists only from onActivityCreated on, and every LoginTask writes its
        // request fields into it.
        oUserManager = new UserManager(mContext);
    }

    private void handleTextSize() {
        // handle text size
        ((BaseFragmentActivity) mContext).oUtility.handleTextSize(mContext, 15, etSignInEmail, etSignInPassword);
        ((BaseFragmentActivity) mContext).oUtility.handleTextSize(mContext, 14, txtForgetPass);
        ((BaseFragmentActivity) mContext).oUtility.handleTextSize(mContext, 18, btnSignIn, btnSignInFacebook, tvGoogleLogin);
        // The padding is derived from the scaled size for 10 and then converted before being
        // applied to all four sides of both fields.
        int pad = ((BaseFragmentActivity) mContext).oUtility.getTextSize(mContext, 10);
        pad = ((BaseFragmentActivity) mContext).oUtility.convertValue(pad);
        etSignInEmail.setPadding(pad, pad, pad, pad);
        etSignInPassword.setPadding(pad, pad, pad, pad);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignIn:
                // The first tap only reveals the hidden email section and hides the spacer;
                // validation happens on a later tap, once the section is visible.
                if (llSignInEmailSection.getVisibility()==View.GONE)
                {
                    vSignInSpacer.setVisibility(View.GONE);
                    llSignInEmailSection.setVisibility(View.VISIBLE);
                    break;
                }
                validateFields();
                break;
            case R.id.btnSignInGoogle:
                ((LoginActivity) mContext).LogIntoGoogle(this);
                break;
            case R.id.btnSignInFacebook:
                // Only the flag is set here; the LoginButton runs its own login flow, and
                // onUserInfoFetched continues once the user data arrives.
                this.IsFacebookClicked = true;
                break;
            case R.id.txtForgetPass:
                showForgotPasswordPage();
                break;
            default:
                break;
        }
    }

    public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            GSUtilities.vShowHideSoftKeyboard(this.mContext, false, v);
            validateFields();
        }
        // Returning false lets the key event continue to the field's default handling even after
        // validation has started.
        return false;
    }

    private void showForgotPasswordPage() {
        ((BaseFragmentActivity) mContext).oUtility.vShowPage("http://portal.example/Account/ForgetPassword");
    }

    private void showForgotEmailPage() {
        ((BaseFragmentActivity) mContext).oUtility.vShowPage("http://wiki.portal.example/index.php/i-forgot-the-email-i-have-signed-up-with-what-should-i-do/");
    }

    private void validateFields() {
        // Checks run in order: both fields non-empty, then a password of at least six characters,
        // then an identifier that is either a phone number or a valid email.
        if (etSignInEmail.length() == 0 || etSignInPassword.length() == 0) {
            mContext.showToast(R.string.signUp_AllFieldsAreRequired);
            if (etSignInEmail.length() == 0) {
                etSignInEmail.requestFocus();
            } else {
                etSignInPassword.requestFocus();
            }
        } else {
            // A five-character password such as "abcde" is rejected here, while a six-character
            // one passes.
            if (etSignInPassword.getText().length() <= 5) {
                mContext.showToast(R.string.signUp_PasswordLength);
                etSignInPassword.requestFocus();
            } else {
                String text = etSignInEmail.getText().toString().trim();
                // A non-empty result from getTrimmedPhone marks the input as a phone number, and
                // vPrepareLogin tests it the same way.
                String phone = ((BaseFragmentActivity) mContext).oUtility.getTrimmedPhone(text);

                if (!GSUtilities.isNullOrEmpty(phone) || GSUtilities.bIsValidEmail(text)) {
                    // Resetting to Email stops a prior social attempt from making vPrepareLogin
                    // send UserID as the password.
                    LogInMethod = Enumeration.LogInUsing.Email;
                    validateLogin();
                } else {
                    mContext.showToast(R.string.signUp_InvalidEmailAddress);
                    etSignInEmail.requestFocus();
                }
            }
        }
    }

    private void validateLogin() {
        // A fresh task is created for each attempt; the field keeps only the latest one, which is
        // the task onDestroy cancels.
        oLoginTask = new LoginTask();
        oLoginTask.start();
    }

    /**
     * Runs one login attempt. The hooks around doInBackground show and hide progress, and the
     * outcome is reported only as a code posted to hHandler.
     */
    class LoginTask extends CustomAsyncTask {
        CustomProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new CustomProgressDialog(mContext);
            progress.setMessage(R.string.dataSelection_RestartServiceWait);
            progress.setCancelable(false);

            // Clears any progress state left on the button by an earlier attempt before the new
            // progress is shown.
            cancelProgress(progress, false);
            iniProgress(progress);
        }

        @Override
        protected void doInBackground() {
            //give some time to showProgress
            SystemClock.sleep(500);
            // The UserManager fields must be filled before authenticateAccount reads them.
            vPrepareLogin();
            authenticateUser();
        }

        @Override
        protected void onPostExecute() {
            super.onPostExecute();
            cancelProgress(progress, true);
        }

        private void vPrepareLogin() {
            // When getTrimmedPhone returns empty, the trimmed text is used as the email. Otherwise
            // the trimmed text, not the trimmed phone, is expanded with the country code and email
            // stays null.
            String text = etSignInEmail.getText().toString().trim();
            String phone = ((BaseFragmentActivity) mContext).oUtility.getTrimmedPhone(text);
            String Password = etSignInPassword.getText().toString();
            String email = null;
            if (GSUtilities.isNullOrEmpty(phone)) {
                email = text;
            } else {
                phone = text;
                phone = CountryUtils.getFullPhoneNumberWithCountryCode(mContext, phone);
            }
            switch (LogInMethod) {
                case Email:
                    break;
                case FaceBook:
                case GooglePlus:
                    // Social logins keep the provider email when there is one and otherwise the
                    // typed email; in both cases the password becomes the provider user ID.
                    email = !GSUtilities.isNullOrEmpty(UserEmail) ? UserEmail : email;
                    Password = UserID;
                    break;
            }
            oUserManager.LoginUserID = UserID;
            // The method is sent as its ordinal, so reordering the LogInUsing constants changes
            // the value sent.
            oUserManager.LoginUserMethod = String.valueOf(LogInMethod.ordinal());
            oUserManager.sEmailAddress = email;
            oUserManager.sPhoneNumber = phone;
            oUserManager.sPassword = Password;
            oUserManager.sIMEI = ((BaseFragmentActivity) mContext).oUtility.sGetPhoneIMEI();
            oUserManager.sSerialNumber = ((BaseFragmentActivity) mContext).oUtility.sGetPhoneSerialNumber();
            oUserManager.sConnectionType = ((BaseFragmentActivity) mContext).oUtility.sGetConnectionType();
            oUserManager.sManufacturer = android.os.Build.BRAND;
            oUserManager.sModelNumber = android.os.Build.MODEL;
            oUserManager.sAndroidVersion = android.os.Build.VERSION.RELEASE;
            oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
            oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
            oUserManager.sBatteryLevel = String.valueOf(level.get());
        }

        /**
         * A 1008 code triggers a device copy followed by another authentication; any other code,
         * or the code of a thrown CustomExceptions, is posted to hHandler.
         */
        private void authenticateUser() {
            try {
                oUserManager.authenticateAccount();
                if (oUserManager.nErrorCode == 1008) {
                    copyDeviceAndAuthenticate();
                } else {
                    hHandler.sendEmptyMessage(oUserManager.nErrorCode);
                }
            } catch (CustomExceptions e) {
                hHandler.sendEmptyMessage(e.getErrorCode());
            }

        }

        /**
         * A non-zero code from vCopyDevice is posted directly. A zero code repeats
         * authenticateUser, which can copy again if 1008 comes back, and any exception from
         * vCopyDevice is caught by the caller's catch.
         */
        private void copyDeviceAndAuthenticate() throws CustomExceptions {
            oUserManager.vCopyDevice();
            if (oUserManager.nErrorCode == 0) {
                authenticateUser();
            } else {
                hHandler.sendEmptyMessage(oUserManager.nErrorCode);
            }
        }

    }

    private void iniProgress(CustomProgressDialog progress) {
        try {
            // Email logins on platforms after HoneyComb show an indeterminate spinner inside the
            // sign-in button and make the overlay clickable so it takes taps. Social logins, or
            // older platforms, use the modal dialog instead. Exceptions are swallowed.
            if (LogInMethod == Enumeration.LogInUsing.Email && ((BaseFragmentActivity) mContext).oUtility.isAfterHoneyComb()) {
                btnSignIn.setIndeterminateProgressMode(true);
                btnSignIn.setProgress(50);
                layoutContentHover.setClickable(true);
            } else {
                progress.show();
            }
        } catch (Exception e) {
        }
    }

    private void cancelProgress(CustomProgressDialog progress, boolean isComplete) {
        try {
            // This test must match the one in iniProgress, so LogInMethod must not change between
            // the two calls; otherwise the wrong indicator is dismissed.
            if (LogInMethod == Enumeration.LogInUsing.Email && ((BaseFragmentActivity) mContext).oUtility.isAfterHoneyComb()) {
                btnSignIn.setIndeterminateProgressMode(false);
                // The button moves to its complete state at 100 only if it is not idle; a button
                // that never showed progress stays idle.
                if (btnSignIn.getProgress() != CircularProgressButton.IDLE_STATE_PROGRESS) btnSignIn.setProgress(100);
                layoutContentHover.setClickable(false);
            } else {
                progress.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns result codes into UI: 0 is success, 1002 and 1030 bring up the invalid-email dialog,
     * 1003 brings up the invalid-password dialog, and any other code is forwarded to the
     * activity's handler.
     */
    private Handler hHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 0) {// success
                vRemoveProgressDialog();

                ((BaseFragmentActivity) mContext).oUtility.handleSameEmailLogin(oUserManager.sEmailAddress,
                        oUserManager.sPassword);
            } else if (msg.what == 1002 || msg.what == 1030) {
                InvalidEmailRetries++;
                vRemoveProgressDialog();
                final CustomDialog oInvalidEmail=new CustomDialog(mContext);
                oInvalidEmail.setTitle(R.string.error_InvalidEmailTitle);
                oInvalidEmail.setMessage(R.string.error_InvalidEmailMsg);
                oInvalidEmail.setPositiveButton(R.string.general_TryAgain,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oInvalidEmail.dismiss();
                        etSignInEmail.requestFocus();
                    }
                });
                // The help button appears only for a 1002 once the count reaches 3. For example,
                // three 1002 results in a row show it on the third, while 1030 results raise the
                // count but never show it.
                if (InvalidEmailRetries>=3 && msg.what!=1030)
                {
                    oInvalidEmail.setNegativeButton(R.string.help_title,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            oInvalidEmail.dismiss();
                            showForgotEmailPage();
                        }
                    });
                }
                oInvalidEmail.show();
            } else if (msg.what == 1003) {
                vRemoveProgressDialog();

                final CustomDialog oInvalidEmail=new CustomDialog(mContext);
                oInvalidEmail.setTitle(R.string.error_InvalidPasswordTitle);
                oInvalidEmail.setMessage(R.string.error_InvalidPasswordMsg);
                oInvalidEmail.setPositiveButton(R.string.general_TryAgain,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oInvalidEmail.dismiss();
                        etSignInPassword.requestFocus();
                    }
                });
                oInvalidEmail.setNegativeButton(R.string.general_ResetPassword,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oInvalidEmail.dismiss();
                        showForgotPasswordPage();
                    }
                });
                oInvalidEmail.show();
            } else {
                // Codes not handled here, including unknown server errors, are left to the
                // activity's handler.
                mContext.hBaseActivity.sendEmptyMessage(msg.what);
            }
        }
    };

    /**
     * Entry point for a finished Google sign-in: it sets the shared method, ID and email before
     * validateLogin, so the task sends the Google ID as the password.
     */
    public void OnGoogleLogInResult(Person person, String Email) {
        LogInMethod = Enumeration.LogInUsing.GooglePlus;
        UserID = person.getId();
        UserEmail = Email;

        SocialUserInfo userInfo = new SocialUserInfo();
        userInfo.setLoginId(UserID);
        userInfo.setLoginMethod(LogInMethod);
        try {
            userInfo.setBirthDay(person.getBirthday());
            userInfo.setName(person.getDisplayName());
            userInfo.setLocation(person.getCurrentLocation());
            userInfo.setNickName(person.getNickname());
            // The gender index from Google is used directly as an index into Gender.values(); an
            // index out of range throws and skips the image URL, which is the last setter.
            userInfo.setGender(SocialUserInfo.Gender.values()[person.getGender()]);
            userInfo.setImageUrl(person.getImage().getUrl());
        } catch (Exception e) {
        }
        mContext.oDataStorage.vWriteSocialUserInfo(userInfo);
        validateLogin();
    }

    @Override
    public void onDestroy() {
        // Cancels the most recent login task when the fragment is destroyed.
        if (oLoginTask != null) oLoginTask.cancel();
        super.onDestroy();
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chkSignInShowCharacters:
                if (isChecked) {
                    // TYPE_CLASS_TEXT is needed with either variation; the visible-password
                    // variation shows the characters, while the password variation masks them
                    // again.
                    etSignInPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etSignInPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
        }
    }
}
