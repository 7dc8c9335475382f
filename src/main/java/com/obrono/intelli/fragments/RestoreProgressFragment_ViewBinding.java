/*
 * Connects a RestoreProgressFragment to nine views of its layout and lets go of them again. The
 * constructor finds each view by id under the given root and assigns it straight to a fragment
 * field. unbind() clears those fields and this binding's target, so a second unbind() throws
 * IllegalStateException. The fragment checks mRootView for null before updating views, and that
 * check works because unbind() sets it to null here.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.obrono.gcloudbackup.R;

public class RestoreProgressFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind() has run, which is how a repeated unbind() is detected.
   */
  private RestoreProgressFragment target;

  @UiThread
  public RestoreProgressFragment_ViewBinding(RestoreProgressFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException with the quoted field name if the id is missing or the view has
    // a different class.
    target.mTotalProgressBar = Utils.findRequiredViewAsType(source, R.id.restore_total_progress_bar, "field 'mTotalProgressBar'", RoundCornerProgressBar.class);
    target.mImportProgressBar = Utils.findRequiredViewAsType(source, R.id.fragment_restore_import_progress_bar, "field 'mImportProgressBar'", ProgressBar.class);
    target.mCurrentFileName = Utils.findRequiredViewAsType(source, R.id.fragment_restore_current_file_name, "field 'mCurrentFileName'", TextView.class);
    target.restore_progress_count = Utils.findRequiredViewAsType(source, R.id.restore_progress_count, "field 'restore_progress_count'", TextView.class);
    target.fragment_restore_progress_size = Utils.findRequiredViewAsType(source, R.id.fragment_restore_progress_size, "field 'fragment_restore_progress_size'", TextView.class);
    target.mImportProgressCount = Utils.findRequiredViewAsType(source, R.id.fragment_import_progress_count, "field 'mImportProgressCount'", TextView.class);
    // These three are bound as plain View with no cast; the fragment only sets their visibility or
    // alpha.
    target.mRootView = Utils.findRequiredView(source, R.id.progress_layout_root_view, "field 'mRootView'");
    target.mRootRetryView = Utils.findRequiredView(source, R.id.retry_view, "field 'mRootRetryView'");
    target.mRootRestoreProgressView = Utils.findRequiredView(source, R.id.rl_restore_progress_bars, "field 'mRootRestoreProgressView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RestoreProgressFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails at the check above.
    this.target = null;

    target.mTotalProgressBar = null;
    target.mImportProgressBar = null;
    target.mCurrentFileName = null;
    target.restore_progress_count = null;
    target.fragment_restore_progress_size = null;
    target.mImportProgressCount = null;
    target.mRootView = null;
    target.mRootRetryView = null;
    target.mRootRestoreProgressView = null;
  }
}
