/*
 * Butter Knife binder that fills StoreContainerFragment's button and button-layout fields from an
 * inflated view and clears them again on unbind.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;
import com.rey.material.widget.Button;

public class StoreContainerFragment_ViewBinding implements Unbinder {
  private StoreContainerFragment target;

  public StoreContainerFragment_ViewBinding(StoreContainerFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name is used in that error message.
    target.btnGeneralStoreLayout = Utils.findRequiredViewAsType(source, R.id.store_bottom_btn_layout, "field 'btnGeneralStoreLayout'", LinearLayout.class);
    target.btnGeneralStore = Utils.findRequiredViewAsType(source, R.id.store_bottom_btn, "field 'btnGeneralStore'", Button.class);
  }

  @Override
  public void unbind() {
    StoreContainerFragment target = this.target;
    // A second unbind call fails here because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnGeneralStoreLayout = null;
    target.btnGeneralStore = null;
  }
}
