/*
 * ButterKnife binding: the constructor finds btn_ds_save in the inflated view and assigns it to
 * the fragment, and unbind clears that field.
 */
package com.obrono.intelli.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;
import com.rey.material.widget.Button;

public class DataSelectionsFragment_ViewBinding implements Unbinder {
  private DataSelectionsFragment target;

  public DataSelectionsFragment_ViewBinding(DataSelectionsFragment target, View source) {
    this.target = target;

    target.btn_ds_save = Utils.findRequiredViewAsType(source, R.id.btn_ds_save, "field 'btn_ds_save'", Button.class);
  }

  @Override
  public void unbind() {
    DataSelectionsFragment target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_ds_save = null;
  }
}
