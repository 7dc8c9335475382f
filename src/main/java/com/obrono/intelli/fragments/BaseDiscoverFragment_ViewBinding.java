/*
 * Connects a BaseDiscoverFragment to the views inside a given root view. The constructor finds
 * each view by id and stores it in a field of the fragment. unbind clears those fields and the
 * stored fragment reference, and can run only once per instance. Several fields are bound to ids
 * with different names, so the id list here is the authority on which view each field holds.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.gcloudbackup.R;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rey.material.widget.Button;

/**
 * Implements Unbinder so the fragment can release every bound view through one unbind call.
 */
public class BaseDiscoverFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * cleared.
   */
  private BaseDiscoverFragment target;

  /**
   * Every lookup is required, so a layout that lacks any of these ids fails here with an exception
   * rather than leaving a field null.
   */
  public BaseDiscoverFragment_ViewBinding(BaseDiscoverFragment target, View source) {
    this.target = target;

    // The quoted field description only appears in the error message when the view is missing.
    target.mErrorview = Utils.findRequiredView(source, R.id.rl_general_error_layout, "field 'mErrorview'");
    // The AsType variant also casts the found view to the given class, so the layout element must
    // be of that type.
    target.mGalleryView = Utils.findRequiredViewAsType(source, R.id.discover_gallery_view, "field 'mGalleryView'", GalleryView.class);
    target.mDiscoverPullToRefresh = Utils.findRequiredViewAsType(source, R.id.discover_main_pull_to_refresh, "field 'mDiscoverPullToRefresh'", SwipeRefreshLayout.class);
    target.discover_syncing_view = Utils.findRequiredView(source, R.id.discover_syncing_view, "field 'discover_syncing_view'");
    // mEmptyView is bound to the replacedevice_empty_layout id.
    target.mEmptyView = Utils.findRequiredView(source, R.id.replacedevice_empty_layout, "field 'mEmptyView'");
    target.tvClearAllFilters = Utils.findRequiredViewAsType(source, R.id.tv_clear_filters, "field 'tvClearAllFilters'", MaterialButton.class);
    target.tv_general_ErrMessage = Utils.findRequiredViewAsType(source, R.id.tv_general_ErrMessage, "field 'tv_general_ErrMessage'", TextView.class);
    target.btn_general_Err_retry = Utils.findRequiredViewAsType(source, R.id.btn_general_Err_retry, "field 'btn_general_Err_retry'", Button.class);
    target.pull_down_TextView = Utils.findRequiredViewAsType(source, R.id.pull_down_TextView, "field 'pull_down_TextView'", TextView.class);
    target.no_permission_error = Utils.findRequiredView(source, R.id.no_permission_error, "field 'no_permission_error'");
    target.layoutAdditionalHeaderView = Utils.findRequiredViewAsType(source, R.id.layout_additional_header_view, "field 'layoutAdditionalHeaderView'", ViewGroup.class);
    target.newDataBanner = Utils.findRequiredView(source, R.id.layout_new_data_found, "field 'newDataBanner'");
    // The id named newDataBanner is the TextView in tvNewData, while the field newDataBanner holds
    // the layout_new_data_found container.
    target.tvNewData = Utils.findRequiredViewAsType(source, R.id.newDataBanner, "field 'tvNewData'", TextView.class);
    target.backupBtn = Utils.findRequiredViewAsType(source, R.id.backupBtn, "field 'backupBtn'", MaterialButton.class);
    target.backupBtn2 = Utils.findRequiredViewAsType(source, R.id.backupBtn2, "field 'backupBtn2'", MaterialButton.class);
    // stopBackup is bound to the third backup button id, backupBtn3.
    target.stopBackup = Utils.findRequiredViewAsType(source, R.id.backupBtn3, "field 'stopBackup'", MaterialButton.class);
		target.discover_stats_bar = Utils.findRequiredViewAsType(source, R.id.discover_stats_bar, "field 'discover_stats_bar'", ProgressBar.class);
		target.discover_stats_bar_indeterminate = Utils.findRequiredViewAsType(source, R.id.discover_stats_bar_indeterminate, "field 'discover_stats_bar_indeterminate'", ProgressBar.class);
		target.discoverLoadDataProgress = Utils.findRequiredViewAsType(source, R.id.discover_load_data_progress, "field 'discoverLoadDataProgress'", ProgressBar.class);
		target.whole_progress_count = Utils.findRequiredViewAsType(source, R.id.whole_progress_count, "field 'whole_progress_count'", TextView.class);
		target.discover_file_name = Utils.findRequiredViewAsType(source, R.id.discover_file_name, "field 'discover_file_name'", TextView.class);
		target.backup_state = Utils.findRequiredViewAsType(source, R.id.backup_state, "field 'backup_state'", LinearLayout.class);
		target.backup_info = Utils.findRequiredViewAsType(source, R.id.backup_info, "field 'backup_info'", LinearLayout.class);
		target.account_info = Utils.findRequiredViewAsType(source, R.id.account_info, "field 'account_info'", TextView.class);
		target.restore_menu_action_TextView = Utils.findRequiredViewAsType(source, R.id.restore_menu_action_TextView, "field 'restore_menu_action_TextView'", TextView.class);
		// The FloatingActionButton field is bound to the scrollToTop id.
		target.scrollToTopFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.scrollToTop, "field 'scrollToTopFloatingActionButton'", FloatingActionButton.class);
	}

  @Override
  public void unbind() {
    BaseDiscoverFragment target = this.target;
    // A second unbind is rejected here, because the first one nulls the target before clearing its
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the view references, so the fragment does not keep a destroyed
    // view tree alive.
    target.mErrorview = null;
    target.mGalleryView = null;
    target.mDiscoverPullToRefresh = null;
    target.discover_syncing_view = null;
    target.mEmptyView = null;
    target.tvClearAllFilters = null;
    target.tv_general_ErrMessage = null;
    target.btn_general_Err_retry = null;
    target.pull_down_TextView = null;
    target.no_permission_error = null;
    target.layoutAdditionalHeaderView = null;
    target.newDataBanner = null;
    target.tvNewData = null;
    target.backupBtn = null;
    target.backupBtn2 = null;
    target.stopBackup = null;
	  target.discover_stats_bar = null;
	  target.discover_stats_bar_indeterminate = null;
    target.discoverLoadDataProgress = null;
    target.whole_progress_count = null;
	  target.discover_file_name = null;
	  target.backup_state = null;
	  target.backup_info = null;
	  target.account_info = null;
	  target.restore_menu_action_TextView = null;
	  target.scrollToTopFloatingActionButton = null;
	}
}
