/*
 * Connects a RestoreFragment to the views in its inflated layout and later lets go of them. The
 * constructor finds each view by resource id under the given root and writes it straight into a
 * fragment field, so those fields must be visible from this package. unbind() sets the same fields
 * to null so the fragment keeps no views once its layout is gone. The constructor runs first, and
 * unbind() may run only once.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;
import com.rey.material.widget.Button;

public class RestoreFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(); the check at the start of unbind() relies on this to catch a second
   * call.
   */
  private RestoreFragment target;

  @UiThread
  public RestoreFragment_ViewBinding(RestoreFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the id is missing from
    // the layout or the view is not of the given class, so a layout change fails here rather than
    // later.
    target.mRestoreRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_restore_list, "field 'mRestoreRecyclerView'", RecyclerView.class);
    target.restore_header_Path = Utils.findRequiredViewAsType(source, R.id.restore_header_Path, "field 'restore_header_Path'", TextView.class);
    target.restore_header_count = Utils.findRequiredViewAsType(source, R.id.restore_header_count, "field 'restore_header_count'", TextView.class);
    target.tvLongClickHint = Utils.findRequiredViewAsType(source, R.id.tvRestore_click_hint, "field 'tvLongClickHint'", TextView.class);
    target.longTabLayout = Utils.findRequiredViewAsType(source, R.id.longTabLayout, "field 'longTabLayout'", LinearLayout.class);
    // Plain View lookup with no cast, so any widget type under this id is accepted.
    target.restore_fragment_loading_view = Utils.findRequiredView(source, R.id.restore_fragment_loading_view, "field 'restore_fragment_loading_view'");
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.restore_empty_layout, "field 'mEmptyView'", TextView.class);
    target.mErrorView = Utils.findRequiredView(source, R.id.rl_general_error_layout, "field 'mErrorView'");
    target.btn_general_Err_retry = Utils.findRequiredViewAsType(source, R.id.btn_general_Err_retry, "field 'btn_general_Err_retry'", Button.class);
    target.ll_restore_footer_buttons= Utils.findRequiredView(source, R.id.ll_restore_footer_buttons, "field 'll_restore_footer_buttons'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RestoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails at the check above.
    this.target = null;

    target.mRestoreRecyclerView = null;
    target.restore_header_Path = null;
    target.restore_header_count = null;
    target.tvLongClickHint = null;
    target.longTabLayout = null;
    target.restore_fragment_loading_view = null;
    target.mEmptyView = null;
    target.mErrorView = null;
    target.btn_general_Err_retry=null;
    target.ll_restore_footer_buttons=null;
  }
}
