/*
 * Connects a ResumingBackupFragment to nineteen views of its layout and lets go of them. The
 * constructor finds each view by resource id under the given root and casts it to the listed class
 * where one is given. It then writes each view straight into a fragment field, so the fields must
 * be visible from this package and the layout must contain every id. unbind() sets those fields
 * and its own target to null, and running it twice throws IllegalStateException.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.obrono.gcloudbackup.R;
import com.github.ybq.android.spinkit.SpinKitView;
import com.rey.material.widget.Button;

public class ResumingBackupFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(); a null here is how a second unbind() is detected.
   */
  private ResumingBackupFragment target;

  @UiThread
  public ResumingBackupFragment_ViewBinding(ResumingBackupFragment target, View source) {
    this.target = target;

    // A missing id or a view of another class makes this throw IllegalStateException with the
    // quoted field name. The constructor stops at the first bad entry and leaves the fields after
    // it unset.
    target.mTotalProgressBar = Utils.findRequiredViewAsType(source, R.id.restore_total_progress_bar, "field 'mTotalProgressBar'", RoundCornerProgressBar.class);
    target.mRestorePercentageText = Utils.findRequiredViewAsType(source, R.id.restore_progress_percentage_text, "field 'mRestorePercentageText'", TextView.class);
    // Unlike mImportProgressBar in RestoreProgressFragment, this import bar is a
    // RoundCornerProgressBar, so the layout's view under this id must be that class.
    target.mImportProgressBar = Utils.findRequiredViewAsType(source, R.id.rcp_resuming_importing_progress_bar, "field 'mImportProgressBar'", RoundCornerProgressBar.class);
    target.mCurrentFileName = Utils.findRequiredViewAsType(source, R.id.fragment_restore_current_file_name, "field 'mCurrentFileName'", TextView.class);
    target.mCurrentProgressCounter = Utils.findRequiredViewAsType(source, R.id.fragment_restore_progress_counter, "field 'mCurrentProgressCounter'", TextView.class);
    target.mCurrentProgressSize = Utils.findRequiredViewAsType(source, R.id.fragment_restore_progresssize, "field 'mCurrentProgressSize'", TextView.class);
    target.mImportProgressCount = Utils.findRequiredViewAsType(source, R.id.fragment_import_progress_count, "field 'mImportProgressCount'", TextView.class);
    // Parent containers are bound as plain View with no cast, so any widget type under these ids
    // is accepted.
    target.mRestoreSelectionView = Utils.findRequiredView(source, R.id.resuming_restore_selection_parent_view, "field 'mRestoreSelectionView'");
    target.mRestoreProgressParentView = Utils.findRequiredView(source, R.id.resume_progress_parent_view, "field 'mRestoreProgressParentView'");
    target.mResumeDeviceRecylcer = Utils.findRequiredViewAsType(source, R.id.rv_resuming_backup_restore_selection, "field 'mResumeDeviceRecylcer'", RecyclerView.class);
    target.mRestoreButton = Utils.findRequiredViewAsType(source, R.id.btn_resuming_backup_restore_btn, "field 'mRestoreButton'", Button.class);
    target.tv_fragment_title = Utils.findRequiredViewAsType(source, R.id.tv_resuming_device_title, "field 'tv_fragment_title'", TextView.class);
    target.tv_fragment_description = Utils.findRequiredViewAsType(source, R.id.tv_resuming_device_description, "field 'tv_fragment_description'", TextView.class);
    target.tv_fragment_hint = Utils.findRequiredViewAsType(source, R.id.tv_resuming_backup_hint, "field 'tv_fragment_hint'", TextView.class);
    // The cast fails unless the layout uses a SpinKitView under this id.
    target.mIndeterminateProgressView = Utils.findRequiredViewAsType(source, R.id.resuming_spinKit_view, "field 'mIndeterminateProgressView'", SpinKitView.class);
    target.mDeterminateProgressParentView = Utils.findRequiredView(source, R.id.resuming_determinite_progress_parent_view, "field 'mDeterminateProgressParentView'");
    // The id's name and the field's name differ; the field is what receives the view.
    target.mSkipButton = Utils.findRequiredViewAsType(source, R.id.aor_btn_skip_backup_activation, "field 'mSkipButton'", Button.class);
    target.mCancelRestoreButton = Utils.findRequiredViewAsType(source, R.id.btn_resuming_backup_cancel_btn, "field 'mCancelRestoreButton'", Button.class);
    target.mResumingGcloudLogo = Utils.findRequiredViewAsType(source, R.id.resuming_gcloud_logo, "field 'mResumingGcloudLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied into a local first, so the fields below can still be cleared after
    // this.target becomes null.
    ResumingBackupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails at the check above.
    this.target = null;

    target.mTotalProgressBar = null;
    target.mRestorePercentageText = null;
    target.mImportProgressBar = null;
    target.mCurrentFileName = null;
    target.mCurrentProgressCounter = null;
    target.mCurrentProgressSize = null;
    target.mImportProgressCount = null;
    target.mRestoreSelectionView = null;
    target.mRestoreProgressParentView = null;
    target.mResumeDeviceRecylcer = null;
    target.mRestoreButton = null;
    target.tv_fragment_title = null;
    target.tv_fragment_description = null;
    target.tv_fragment_hint = null;
    target.mIndeterminateProgressView = null;
    target.mDeterminateProgressParentView = null;
    target.mSkipButton = null;
    target.mCancelRestoreButton = null;
    target.mResumingGcloudLogo = null;
  }
}
