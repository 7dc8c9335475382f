/*
 * Binds EarnFreeSpaceFragment's RecyclerView by its id from the inflated layout and clears it on
 * unbind. A second unbind throws, because target is already null.
 */
package com.obrono.intelli.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;

public class EarnFreeSpaceFragment_ViewBinding implements Unbinder {
  private EarnFreeSpaceFragment target;

  @UiThread
  public EarnFreeSpaceFragment_ViewBinding(EarnFreeSpaceFragment target, View source) {
    this.target = target;

    // Throws an exception naming mRecyclerView if the id is missing or the view is not a
    // RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_earn_free_space_recycler, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EarnFreeSpaceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
