/*
 * Connects the views of a DashboardFragment layout to the fragment's fields and clears them again.
 * The constructor finds each view by resource ID inside source and assigns it to the matching
 * target field. unbind() sets every one of those fields to null and drops the target reference.
 * The order is constructor first, then unbind exactly once, because a second unbind throws
 * IllegalStateException. The direct assignments need the fragment fields to be visible from this
 * package and of types the looked-up views can be cast to.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.customviews.CustomCircularProgressView;
import com.obrono.intelli.customviews.CustomSeekBar;
import com.rey.material.widget.Button;
import com.wang.avi.AVLoadingIndicatorView;
import com.yalantis.phoenix.PullToRefreshView;

import me.grantland.widget.AutofitTextView;

public class DashboardFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind() sets it to null, and that null marks the
   * bindings as already cleared.
   */
  private DashboardFragment target;

  /**
   * Lookups run in the order written; the first required ID missing from source stops the
   * constructor with an exception, leaving earlier fields assigned and later ones unset.
   */
  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    this.target = target;

    // The string names the field and appears in the error message when the view is absent; the
    // class is the type the found view is cast to.
    target.dashboard_counters_parent = Utils.findRequiredViewAsType(source, R.id.dashboard_counters_parent, "field 'dashboard_counters_parent'", LinearLayout.class);
    target.btn_backupNow = Utils.findRequiredViewAsType(source, R.id.btn_dashboard_backupNow, "field 'btn_backupNow'", Button.class);
    target.btn_Upgrade = Utils.findRequiredViewAsType(source, R.id.btn_dashboard_Upgrade, "field 'btn_Upgrade'", Button.class);
    target.dashboard_progress_cold = Utils.findRequiredViewAsType(source, R.id.dashboard_progress_cold, "field 'dashboard_progress_cold'", CustomCircularProgressView.class);
    target.dashboard_progress_instant = Utils.findRequiredViewAsType(source, R.id.dashboard_progress_instant, "field 'dashboard_progress_instant'", CustomCircularProgressView.class);
    target.dashboard_stats_bar = Utils.findRequiredViewAsType(source, R.id.dashboard_stats_bar, "field 'dashboard_stats_bar'", CustomSeekBar.class);
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.dashboard_pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
    target.dashboard_progress_cold_text = Utils.findRequiredViewAsType(source, R.id.dashboard_progress_cold_text, "field 'dashboard_progress_cold_text'", TextView.class);
    target.dashboard_progress_instant_text = Utils.findRequiredViewAsType(source, R.id.dashboard_progress_instant_text, "field 'dashboard_progress_instant_text'", TextView.class);
    target.dashboard_instant_percentage = Utils.findRequiredViewAsType(source, R.id.dashboard_instant_percentage, "field 'dashboard_instant_percentage'", TextView.class);
    target.dashboard_cold_percentage = Utils.findRequiredViewAsType(source, R.id.dashboard_cold_percentage, "field 'dashboard_cold_percentage'", TextView.class);
    target.dashboard_backedup_files_count = Utils.findRequiredViewAsType(source, R.id.dashboard_backedup_files_count, "field 'dashboard_backedup_files_count'", TextView.class);
    target.dashboard_last_backup_date = Utils.findRequiredViewAsType(source, R.id.dashboard_last_backup_date, "field 'dashboard_last_backup_date'", TextView.class);
    // Field names and ID names need not match, as here, where pendning_backup_title is bound to
    // backup_date_title_text; each pairing is fixed only by these arguments.
    target.pendning_backup_title = Utils.findRequiredViewAsType(source, R.id.backup_date_title_text, "field 'pendning_backup_title'", TextView.class);
    target.dashboard_schedule_icon = Utils.findRequiredViewAsType(source, R.id.dashboard_schedule_icon, "field 'dashboard_schedule_icon'", ImageView.class);
    target.dashboard_backedup_check_icon = Utils.findRequiredViewAsType(source, R.id.backedup_check_icon, "field 'dashboard_backedup_check_icon'", ImageView.class);
    target.backed_up_title = Utils.findRequiredViewAsType(source, R.id.backed_up_title, "field 'backed_up_title'", TextView.class);
    target.dashboard_status_text_label = Utils.findRequiredViewAsType(source, R.id.dashboard_status_text_label, "field 'dashboard_status_text_label'", AutofitTextView.class);
    // findRequiredView takes no type and returns a plain View, so these fields receive the view
    // without any cast check.
    target.dashboard_not_activated_view = Utils.findRequiredView(source, R.id.dashboard_not_activated_view, "field 'dashboard_not_activated_view'");
    target.dashboard_no_mobiles_view = Utils.findRequiredView(source, R.id.dashboard_no_mobiles_view, "field 'dashboard_no_mobiles_view'");
    target.dashboard_root_view = Utils.findRequiredView(source, R.id.dashboard_root_view, "field 'dashboard_root_view'");
    // Button here is the material widget Button imported above, not android.widget.Button, so the
    // view in the layout must be of that class.
    target.mGetMoreSpaceButton = Utils.findRequiredViewAsType(source, R.id.dashboard_get_more_space_btn, "field 'mGetMoreSpaceButton'", Button.class);
    target.dashboard_syncing_view = Utils.findRequiredView(source, R.id.dashboard_syncing_view, "field 'dashboard_syncing_view'");
    target.dashboard_status_txt = Utils.findRequiredViewAsType(source, R.id.dashboard_status_txt, "field 'dashboard_status_txt'", AutofitTextView.class);
    // Field, ID and class all share the name AVLoadingIndicatorView; the left side is the
    // fragment's field and the last argument is the imported indicator class.
    target.AVLoadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.AVLoadingIndicatorView, "field 'AVLoadingIndicatorView'", AVLoadingIndicatorView.class);
    target.horizontal_progressBar = Utils.findRequiredViewAsType(source, R.id.horizontal_progressBar, "field 'horizontal_progressBar'", NumberProgressBar.class);
    target.dashboard_status_header = Utils.findRequiredView(source, R.id.dashboard_status_header, "field 'dashboard_status_header'");
    target.errorView = Utils.findRequiredView(source, R.id.errorView, "field 'errorView'");
    target.no_permission_error = Utils.findRequiredView(source, R.id.no_permission_error, "field 'no_permission_error'");
    target.cold_storage_progress_block = Utils.findRequiredView(source, R.id.cold_storage_progress_view, "field 'cold_storage_progress_block'");
    target.hot_storage_progress_block = Utils.findRequiredView(source, R.id.hot_storage_progress_view, "field 'hot_storage_progress_block'");
    // Only the RecyclerView reference is bound here; no adapter or layout manager is attached.
    target.mStatsGridLayout = Utils.findRequiredViewAsType(source, R.id.stats_grid_layout, "field 'mStatsGridLayout'", RecyclerView.class);
    target.dashboardFragmentRoot = Utils.findRequiredView(source, R.id.dashboard_fragment_root, "field 'dashboardFragmentRoot'");
    target.v_emptyFooter = Utils.findRequiredViewAsType(source, R.id.v_emptyFooter, "field 'v_emptyFooter'", TextView.class);
    target.autoDeleteLayout = Utils.findRequiredViewAsType(source, R.id.dashboard_auto_delete_layout, "field 'autoDeleteLayout'", RelativeLayout.class);
    // The auto-delete toggle is bound as an AppCompat SwitchCompat, so a plain Switch in the
    // layout would fail the cast.
    target.switch_Auto_Delete = Utils.findRequiredViewAsType(source, R.id.dashboard_auto_delete_switch, "field 'switch_Auto_Delete'", SwitchCompat.class);
    target.tv_AutoDeleteText = Utils.findRequiredViewAsType(source, R.id.tv_auto_delete_text, "field 'tv_AutoDeleteText'", TextView.class);
    target.tv_NoMobileTitle = Utils.findRequiredViewAsType(source, R.id.dashboard_activate_text_title_nomobile, "field 'tv_NoMobileTitle'", TextView.class);
    target.tv_NoMobileText = Utils.findRequiredViewAsType(source, R.id.tv_protect_this_device_desc_nomobile, "field 'tv_NoMobileText'", TextView.class);
  }

  @Override
  public void unbind() {
    // A local copy lets the field be cleared first while the fragment's fields below are still
    // reached through it.
    DashboardFragment target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the views be collected once the fragment's view is gone while the
    // fragment object lives on. This list must stay in step with the constructor, since a field
    // bound there but left out here keeps holding its view.
    target.dashboard_counters_parent = null;
    target.btn_backupNow = null;
    target.btn_Upgrade = null;
    target.dashboard_progress_cold = null;
    target.dashboard_progress_instant = null;
    target.dashboard_stats_bar = null;
    target.mPullToRefreshView = null;
    target.dashboard_progress_cold_text = null;
    target.dashboard_progress_instant_text = null;
    target.dashboard_instant_percentage = null;
    target.dashboard_cold_percentage = null;
    target.dashboard_backedup_files_count = null;
    target.dashboard_last_backup_date = null;
    target.pendning_backup_title = null;
    target.dashboard_schedule_icon = null;
    target.dashboard_backedup_check_icon = null;
    target.backed_up_title = null;
    target.dashboard_status_text_label = null;
    target.dashboard_not_activated_view = null;
    target.dashboard_no_mobiles_view = null;
    target.dashboard_root_view = null;
    target.mGetMoreSpaceButton = null;
    target.dashboard_syncing_view = null;
    target.dashboard_status_txt = null;
    target.AVLoadingIndicatorView = null;
    target.horizontal_progressBar = null;
    target.dashboard_status_header = null;
    target.errorView = null;
    target.no_permission_error = null;
    target.cold_storage_progress_block = null;
    target.hot_storage_progress_block = null;
    target.mStatsGridLayout = null;
    target.dashboardFragmentRoot = null;
    target.v_emptyFooter = null;
    target.autoDeleteLayout = null;
    target.switch_Auto_Delete = null;
    target.tv_AutoDeleteText = null;
    target.tv_NoMobileTitle = null;
    target.tv_NoMobileText = null;
  }
}
