/*
 * Looks up the permission screen's grant button by view id, assigns it to the activity's field,
 * and clears the field again on unbind. The one-argument constructor binds against the window's
 * decor view, so the content view must already be set. Unbind may run only once: after the first
 * call the target is null, and a second call throws IllegalStateException.
 */
package com.obrono.intelli.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;
import com.rey.material.widget.Button;

public class PermissionActivity_ViewBinding implements Unbinder {
  private PermissionActivity target;

  @UiThread
  public PermissionActivity_ViewBinding(PermissionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionActivity_ViewBinding(PermissionActivity target, View source) {
    this.target = target;

    target.btn_general_Permission_grant = Utils.findRequiredViewAsType(source, R.id.btn_general_Permission_grant, "field 'btn_general_Permission_grant'", Button.class);
  }

  @Override
  public void unbind() {
    PermissionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_general_Permission_grant = null;
  }
}
