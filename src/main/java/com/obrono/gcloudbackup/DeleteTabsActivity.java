/*
 * Hosts a DeleteTabsFrag in the frame container and routes the back key past it, to the fragment
 * of whichever tab is selected inside it. The tab fragment is added only on a fresh start. After
 * recreation, the fragment manager restores it under the same tag.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class DeleteTabsActivity extends BaseFragmentActivity {
	private final String TAG = "DeleteTabsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout_container);
		
		if (!bIsTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		BaseFragment oDeleteTabsFrag = new DeleteTabsFrag();
		
		if (savedInstanceState == null)
		FM.beginTransaction()
			.replace(R.id.frame_layout_id, oDeleteTabsFrag, TAG)
			.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		BaseFragment oCurrentFrag = getCurrentFrag();
		if (oCurrentFrag != null)
			oCurrentFrag.onBackPressed();
	}

	@Override
	public BaseFragment getCurrentFrag() {
		// Returns null while no fragment is registered under the tag. Otherwise it delegates, so
		// the result is the selected tab's fragment, never the DeleteTabsFrag itself.
		BaseFragment oTabsFrag = (BaseFragment) FM.findFragmentByTag(TAG);
		BaseFragment oCurrentFrag = null;
		if (oTabsFrag != null) {
			oCurrentFrag = ((DeleteTabsFrag) oTabsFrag).getCurrentFrag();
		}
		
		return oCurrentFrag;
	}
}
