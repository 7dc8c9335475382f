/*
 * Looks up eight views of the LoginFragment layout by id and assigns them to the fragment's
 * fields, checking each view's class, then sets those fields back to null on unbind. A missing id
 * or a view of another class makes the constructor throw through Utils.findRequiredViewAsType,
 * naming the field in the message.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    target.et_Login_EmailAddress = Utils.findRequiredViewAsType(source, R.id.et_Login_EmailAddress, "field 'et_Login_EmailAddress'", TextInputEditText.class);
    target.et_Login_Password = Utils.findRequiredViewAsType(source, R.id.et_Login_Password, "field 'et_Login_Password'", TextInputEditText.class);
    // Bound as a LinearLayout, so the fragment field has to be declared as LinearLayout or one of
    // its supertypes; the class passed here decides the cast.
    target.tv_sing_in_dont_have_account = Utils.findRequiredViewAsType(source, R.id.sing_in_dont_have_account, "field 'tv_sing_in_dont_have_account'", LinearLayout.class);
    target.forgot_pass_text = Utils.findRequiredViewAsType(source, R.id.forgot_pass_text, "field 'forgot_pass_text'", TextView.class);
    target.btn_Login_SignIn = Utils.findRequiredViewAsType(source, R.id.btn_Login_SignIn, "field 'btn_Login_SignIn'", MaterialButton.class);
    // Both social login controls are bound as ImageView, so their fields must accept that type,
    // and any click handling comes from listeners set on them.
    target.btnFacebookLogin = Utils.findRequiredViewAsType(source, R.id.btn_login_facebook, "field 'btnFacebookLogin'", ImageView.class);
    target.btnGoogleLogin = Utils.findRequiredViewAsType(source, R.id.btn_login_google, "field 'btnGoogleLogin'", ImageView.class);
    target.privacyPolicy = Utils.findRequiredViewAsType(source, R.id.privacyPolicy, "field 'privacyPolicy'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind finds the target already cleared and throws, so each binding is released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_Login_EmailAddress = null;
    target.et_Login_Password = null;
    target.tv_sing_in_dont_have_account = null;
    target.forgot_pass_text = null;
    target.btn_Login_SignIn = null;
    target.btnFacebookLogin = null;
    target.btnGoogleLogin = null;
    target.privacyPolicy = null;
  }
}
