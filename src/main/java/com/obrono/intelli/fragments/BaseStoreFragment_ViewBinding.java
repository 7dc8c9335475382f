/*
 * Connects a BaseStoreFragment to its plan RecyclerView and its upgrade-question TextView. unbind
 * clears both fields and can be called only once.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;

public class BaseStoreFragment_ViewBinding implements Unbinder {
  private BaseStoreFragment target;

  /**
   * Both lookups are required and type-checked, so a missing or mistyped view throws here.
   */
  public BaseStoreFragment_ViewBinding(BaseStoreFragment target, View source) {
    this.target = target;

    target.mStoreRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_store_list, "field 'mStoreRecyclerView'", RecyclerView.class);
    target.tvUpgradeQuestion = Utils.findRequiredViewAsType(source, R.id.tv_upgrade_question, "field 'tvUpgradeQuestion'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseStoreFragment target = this.target;
    // The target is nulled before the fields are cleared, so a repeated unbind throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStoreRecyclerView = null;
    target.tvUpgradeQuestion = null;
  }
}
