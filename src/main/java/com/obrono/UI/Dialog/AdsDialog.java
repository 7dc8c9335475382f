/*
 * Shows a dialog describing the ad-removal offer, with bulleted text lines and one positive
 * button. In DashboardContainerActivity that button switches to the STORE tab, and in any other
 * host it starts AddStorageActivity. Either way the press is logged with a category chosen by the
 * host activity.
 */
package com.obrono.UI.Dialog;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;

import com.obrono.Entity.DashboardTabName;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.AddStorageActivity;
import com.obrono.gcloudbackup.AddStorageFrag;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.UploadedFilesActivity;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class AdsDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {

	public static AdsDialog newInstance(FragmentActivity activity) {
		return new AdsDialog(activity);
	}

	public AdsDialog(FragmentActivity activity) {
		super(activity);

	}

	@Override
	public MaterialDialog build() {
		setTitle(R.string.Ads_DialogeTitle);
		setCustomView(R.layout.dialog_remove_ads, this);
		setPositiveAction(R.string.CloseAds_ButtonText);
		setCallBack(this);
		super.build();
		return this;
	}

	@Override
	public void onMaterialDialogBuildDone(Dialog dialog) {
		// Only these five text lines get bullet marks, through one UiUtil.setBullet call.
		TextView Text2 = (TextView) findViewById(R.id.txtText2);
		TextView Text3 = (TextView) findViewById(R.id.txtText3);
		TextView Text5 = (TextView) findViewById(R.id.txtText5);
		TextView Text6 = (TextView) findViewById(R.id.txtText6);
		TextView Text7 = (TextView) findViewById(R.id.txtText7);
		UiUtil.setBullet(mContext, Text2, Text3, Text5, Text6, Text7);
	}

	@Override
	public void onPositiveActionClicked() {
		if (mActivity instanceof DashboardContainerActivity) {
			// The static AddStorageFrag.FORCE_UPDATE flag is raised before the STORE tab is
			// selected by its enum ordinal.
			AddStorageFrag.FORCE_UPDATE = true;
			((DashboardContainerActivity) mActivity).selectPage(DashboardTabName.STORE.ordinal());
		} else {
			// Outside the dashboard, the store screen opens as its own activity with a
			// "StorageOption" extra of 0.
			Intent intent = new Intent(mContext, AddStorageActivity.class).putExtra("StorageOption", 0);
			mActivity.startActivity(intent);
		}
		gaTracker gaTracker = new gaTracker(mContext);
		// The navigation branch checks mActivity, while this category check uses mContext. Any
		// other host leaves Category empty, and the event is still sent.
		String Category = "";
		if (mContext instanceof DashboardContainerActivity) {
			Category = mContext.getString(R.string.CloseAds_FromDashboard);
		} else if (mContext instanceof UploadedFilesActivity) {
			Category = mContext.getString(R.string.CloseAds_FromUploadedFiles);
		}
		gaTracker.ButtonPressed(Category, getString(R.string.CloseAds_UpgradeNow));
	}

	@Override
	public void onNegativeActionClicked() {

	}
}
