package com.obrono.UI.Activity;

import android.view.View;
import com.rey.material.widget.EditText;
import android.widget.ImageView;
import com.rey.material.widget.TextView;

import com.dd.CircularProgressButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SignInActivity_ViewBinding implements Unbinder {
  private SignInActivity target;

  public SignInActivity_ViewBinding(SignInActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  // findRequiredViewAsType fails with the quoted field name if the layout lacks the id, and casts
  // the view to the field's type.
  public SignInActivity_ViewBinding(SignInActivity target, View source) {
    this.target = target;

    target.mEtSignInEmail = Utils.findRequiredViewAsType(source, com.obrono.gcloudbackup.R.id.et_sign_in_email, "field 'mEtSignInEmail'", EditText.class);
    target.mEtSignInPassword = Utils.findRequiredViewAsType(source, com.obrono.gcloudbackup.R.id.et_sign_in_password, "field 'mEtSignInPassword'", EditText.class);
    target.mImgShowSignInPassword = Utils.findRequiredViewAsType(source, com.obrono.gcloudbackup.R.id.img_sign_in_password, "field 'mImgShowSignInPassword'", ImageView.class);
    target.mTvForgetPassword = Utils.findRequiredViewAsType(source, com.obrono.gcloudbackup.R.id.tv_forget_password, "field 'mTvForgetPassword'", TextView.class);
    target.mBtnSignInEmail = Utils.findRequiredViewAsType(source, com.obrono.gcloudbackup.R.id.btn_sign_in_email, "field 'mBtnSignInEmail'", CircularProgressButton.class);
  }

  /**
   * Clears every bound field so the activity stops referencing its views.
   */
  @Override
  public void unbind() {
    SignInActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtSignInEmail = null;
    target.mEtSignInPassword = null;
    target.mImgShowSignInPassword = null;
    target.mTvForgetPassword = null;
    target.mBtnSignInEmail = null;
  }
}
