/*
 * Hosts a CloudGalleryFragNew in the frame container under a fixed tag and hands every back press
 * to it. Phones are locked to portrait.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class CloudGalleryOrdinaryActivity extends BaseFragmentActivity{

	private final String TAG = "CloudGalleryOrdinaryActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout_container);
		if (!bIsTablet)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Adds the fragment only on first creation. After recreation, the fragment manager
		// restores it under the same tag.
		if (savedInstanceState == null) {
			BaseFragment frag = new CloudGalleryFragNew();
			FM.beginTransaction().replace(R.id.frame_layout_id, frag, TAG).commitAllowingStateLoss();
		}
	}

	/**
	 * super is not called, so the back key does not close the activity by itself. The fragment
	 * decides what happens.
	 */
	public void onBackPressed() {
		BaseFragment frag = getCurrentFrag();
		if (frag != null){
			frag.onBackPressed();
		}
	}

	public BaseFragment getCurrentFrag(){
		return (BaseFragment) FM.findFragmentByTag(TAG);
	}
}
