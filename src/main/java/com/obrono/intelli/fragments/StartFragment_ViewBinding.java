/*
 * ButterKnife view binding for StartFragment. The constructor assigns the three bound views from
 * source, cast to their types, and unbind sets them back to null.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;
import com.rey.material.widget.Button;

import pl.droidsonroids.gif.GifTextView;

public class StartFragment_ViewBinding implements Unbinder {
  private StartFragment target;

  @UiThread
  public StartFragment_ViewBinding(StartFragment target, View source) {
    this.target = target;

    target.btn_create_new_account = Utils.findRequiredViewAsType(source, R.id.btn_create_new_account, "field 'btn_create_new_account'", GifTextView.class);
    target.btn_sign_in = Utils.findRequiredViewAsType(source, R.id.btn_sign_in, "field 'btn_sign_in'", Button.class);
    target.mLogoImageView = Utils.findRequiredViewAsType(source, R.id.intelli_logo, "field 'mLogoImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartFragment target = this.target;
    // Unbinding twice throws IllegalStateException, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_create_new_account = null;
    target.btn_sign_in = null;
    target.mLogoImageView = null;
  }
}
