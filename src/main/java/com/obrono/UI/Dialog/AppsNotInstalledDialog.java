/*
 * Shows a fixed, message-only dialog with an OK button whose handler does nothing. It also offers
 * a static check for whether a file list holds app files whose app is not installed. showInstance
 * builds and shows the dialog in one call.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.Entity.FileInfo;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class AppsNotInstalledDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

	public static AppsNotInstalledDialog showInstance(FragmentActivity activity) {
		AppsNotInstalledDialog appsNotInstalledDialog = AppsNotInstalledDialog.newInstance(activity).build();
		appsNotInstalledDialog.show();
		return appsNotInstalledDialog;
	}

	public static AppsNotInstalledDialog newInstance(FragmentActivity activity) {
		return new AppsNotInstalledDialog(activity);
	}

	public AppsNotInstalledDialog(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public AppsNotInstalledDialog build() {
		setTitle(R.string.restore_files_AppsnotInstalled_title);
		setMessage(R.string.restore_files_AppsnotInstalled_Msg);
		setPositiveAction(R.string.general_OK);
		super.build();
		return this;
	}

	/**
	 * Returns true at the first file that is an app file whose app is not installed. An empty list
	 * gives false, and a null list throws NullPointerException in the loop.
	 */
	public static boolean isContainsAppNotInstalled(ArrayList<FileInfo> filesInfo) {
		for (FileInfo fileInfo : filesInfo) {
			if (fileInfo.isAppFile() && !fileInfo.isAppInstalled()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onPositiveActionClicked() {

	}

	@Override
	public void onNegativeActionClicked() {

	}

}
