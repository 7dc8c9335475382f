/*
 * Base activity for sign-up and sign-in screens that wires Facebook and Google sign-in buttons to
 * their helper objects and ties those helpers to the activity lifecycle. Subclasses call
 * setUpSocialViews with a LoginType, which titles the toolbar and creates both helpers with this
 * activity as their callback. onStart connects the Google helper, onStop disconnects it, and
 * activity results are forwarded to both.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.facebook.FacebookSdk;
import com.obrono.UI.Activity.CustomAppCompatActivity;
import com.obrono.UI.Util.SocialUiUtil;
import com.obrono.Utility.FacebookSdkUtil;
import com.obrono.Utility.GooglePlusSdkUtil;
import com.google.android.gms.common.SignInButton;
import com.rey.material.widget.Button;

public abstract class SocialActivity extends CustomAppCompatActivity implements
        GooglePlusSdkUtil.OnGooglePlusRegisterCallBack, FacebookSdkUtil.OnFacebookRegisterCallBack {
    protected SocialActivity mContext = this;
    protected FacebookSdkUtil mFacebookSdkUtil;
    protected GooglePlusSdkUtil mGooglePlusSdkUtil;
    protected LoginType mLoginType;
    public boolean skipGoogleConnection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised here, before any subclass builds the Facebook helper in
        // setUpSocialViews.
        FacebookSdk.sdkInitialize(mContext);
    }

    /**
     * Has to be called during onCreate, because onStart uses mGooglePlusSdkUtil without a null
     * check.
     */
    protected void setUpSocialViews(LoginType loginType) {
        mLoginType = loginType;

        setUpToolbar();
        setBackForToolbar();
        setToolbarTitle(mLoginType.getTitle());

        final Button btnFacebook = (Button) findViewById(R.id.btn_facebook);
        final SignInButton btnSignUpGoogle = (SignInButton) findViewById(R.id.btn_google_plus);
        btnFacebook.setBackgroundColor(Color.parseColor("#3B5998"));
        // social sign-in is hidden in the AOS build
        if ("gcloudbackup".equals("aoscloud")) {
            btnFacebook.setVisibility(View.GONE);
            btnSignUpGoogle.setVisibility(View.GONE);
            View orView = findViewById(R.id.layout_or_view_loginactivity);
            if (orView != null) orView.setVisibility(View.GONE);
        }

        SocialUiUtil.setFacebookButton(mContext, btnFacebook, mLoginType);
        SocialUiUtil.setGooglePlusButton(mContext, btnSignUpGoogle, mLoginType);

        mFacebookSdkUtil = new FacebookSdkUtil(this)
                .setCallBack(this)
                .setButtonFacebook(btnFacebook);

        mGooglePlusSdkUtil = new GooglePlusSdkUtil(this)
                .setCallBack(this)
                .setButton(btnSignUpGoogle);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!"gcloudbackup".equals("aoscloud")) {
            // skipGoogleConnection suppresses one connect only: it is cleared here, so the next
            // onStart connects again.
            if (!skipGoogleConnection)
                mGooglePlusSdkUtil.connect();
            else skipGoogleConnection = false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!"gcloudbackup".equals("aoscloud")) {
            mFacebookSdkUtil.onActivityResult(requestCode, resultCode, data);
            mGooglePlusSdkUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!"gcloudbackup".equals("aoscloud")) mGooglePlusSdkUtil.disconnect();
    }

    public enum LoginType {
        SIGN_UP, SIGN_IN;

        /**
         * Maps each login type to its toolbar title string resource. The trailing return 0
         * satisfies the compiler, which does not treat an enum switch as exhaustive, and is
         * reached only by a constant without a case.
         */
        public int getTitle() {
            switch (this) {
                case SIGN_UP:
                    return R.string.title_activity_sign_up;
                case SIGN_IN:
                    return R.string.login_SignInTitle;
            }
            return 0;
        }
    }
}
