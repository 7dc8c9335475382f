package com.obrono.UI.Activity;

import android.view.View;

import butterknife.ButterKnife;

public class SignInActivity$$ViewBinder<T extends com.obrono.UI.Activity.SignInActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the layout lacks the id; castView then
    // converts the view to the field's type.
    view = finder.findRequiredView(source, com.obrono.gcloudbackup.R.id.et_sign_in_email, "field 'mEtSignInEmail'");
    target.mEtSignInEmail = finder.castView(view, com.obrono.gcloudbackup.R.id.et_sign_in_email, "field 'mEtSignInEmail'");
    view = finder.findRequiredView(source, com.obrono.gcloudbackup.R.id.et_sign_in_password, "field 'mEtSignInPassword'");
    target.mEtSignInPassword = finder.castView(view, com.obrono.gcloudbackup.R.id.et_sign_in_password, "field 'mEtSignInPassword'");
    view = finder.findRequiredView(source, com.obrono.gcloudbackup.R.id.img_sign_in_password, "field 'mImgShowSignInPassword'");
    target.mImgShowSignInPassword = finder.castView(view, com.obrono.gcloudbackup.R.id.img_sign_in_password, "field 'mImgShowSignInPassword'");
    view = finder.findRequiredView(source, com.obrono.gcloudbackup.R.id.tv_forget_password, "field 'mTvForgetPassword'");
    target.mTvForgetPassword = finder.castView(view, com.obrono.gcloudbackup.R.id.tv_forget_password, "field 'mTvForgetPassword'");
    view = finder.findRequiredView(source, com.obrono.gcloudbackup.R.id.btn_sign_in_email, "field 'mBtnSignInEmail'");
    target.mBtnSignInEmail = finder.castView(view, com.obrono.gcloudbackup.R.id.btn_sign_in_email, "field 'mBtnSignInEmail'");
  }

  /**
   * Clears every bound field so the activity stops referencing its views.
   */
  @Override public void unbind(T target) {
    target.mEtSignInEmail = null;
    target.mEtSignInPassword = null;
    target.mImgShowSignInPassword = null;
    target.mTvForgetPassword = null;
    target.mBtnSignInEmail = null;
  }
}
