/*
 * ButterKnife view binding for SignupFragment. The constructor looks up each view by id in source
 * and stores it, cast to its type, in the fragment's fields; unbind sets those fields back to
 * null. findRequiredViewAsType throws if a view is missing or has another type, naming the field
 * in its message.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public class SignupFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  private SignupFragment target;

  @UiThread
  public SignupFragment_ViewBinding(SignupFragment target, View source) {
    this.target = target;

    target.et_signup_EmailAddress = Utils.findRequiredViewAsType(source, R.id.et_signup_EmailAddress, "field 'et_signup_EmailAddress'", TextInputEditText.class);
    target.et_signup_Password = Utils.findRequiredViewAsType(source, R.id.et_signup_Password, "field 'et_signup_Password'", TextInputEditText.class);
    target.et_signup_confirm_password = Utils.findRequiredViewAsType(source, R.id.et_signup_confirm_password, "field 'et_signup_confirm_password'", TextInputEditText.class);
    target.et_signup_referral_code = Utils.findRequiredViewAsType(source, R.id.et_signup_referral_code, "field 'et_signup_referral_code'", TextInputEditText.class);
    target.et_signup_fullname = Utils.findRequiredViewAsType(source, R.id.et_signup_fullname, "field 'et_signup_fullname'", TextInputEditText.class);
    target.btn_signup = Utils.findRequiredViewAsType(source, R.id.btn_signup, "field 'btn_signup'", MaterialButton.class);
    target.tv_signin_instead_of_signup = Utils.findRequiredViewAsType(source, R.id.tv_signin_instead_of_signup, "field 'tv_signin_instead_of_signup'", LinearLayout.class);
    // The Facebook and Google button ids are bound as ImageView, so the signup layout must declare
    // those views with a compatible type.
    target.btnFacebookLogin = Utils.findRequiredViewAsType(source, R.id.btn_login_facebook, "field 'btnFacebookLogin'", ImageView.class);
    target.btnGoogleLogin = Utils.findRequiredViewAsType(source, R.id.btn_login_google, "field 'btnGoogleLogin'", ImageView.class);
    target.privacyPolicy = Utils.findRequiredViewAsType(source, R.id.privacyPolicy, "field 'privacyPolicy'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignupFragment target = this.target;
    // Calling unbind a second time throws IllegalStateException instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is released first, and the local copy is used to clear its fields.
    this.target = null;

    target.et_signup_EmailAddress = null;
    target.et_signup_Password = null;
    target.et_signup_confirm_password = null;
    target.et_signup_referral_code = null;
    target.et_signup_fullname = null;
    target.btn_signup = null;
    target.tv_signin_instead_of_signup = null;
    target.btnFacebookLogin = null;
    target.btnGoogleLogin = null;
    target.privacyPolicy = null;
  }
}
