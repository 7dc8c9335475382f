/*
 * Hosts a DeleteOrdinaryFrag in the shared frame container under this activity's tag, and passes
 * the back key to whatever fragment is currently registered under that tag.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class DeleteOrdinaryActivity extends BaseFragmentActivity {
	private final String TAG = "DeleteOrdinaryActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout_container);
		
		if (!bIsTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		BaseFragment oCurrentFrag = new DeleteOrdinaryFrag();
		
		// After recreation the fragment manager has already restored the earlier fragment under
		// the same tag, so skipping the transaction keeps it and its state instead of replacing it
		// with a blank one.
		if (savedInstanceState == null)
		FM.beginTransaction()
			.replace(R.id.frame_layout_id, oCurrentFrag, TAG)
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
		BaseFragment oCurrentFrag = (BaseFragment) FM.findFragmentByTag(TAG);
		
		return oCurrentFrag;
	}
}
