/*
 * Hosts one RestoreTabsFrag in a frame container, with phones locked to portrait. getCurrentFrag
 * looks one level deeper, to the tabs fragment's own current fragment, so back presses reach the
 * active tab's content.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class RestoreTabsActivity extends BaseFragmentActivity
{
	private final String TAG = RestoreTabsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frame_layout_container);

		// phones are locked to portrait
		if (!bIsTablet)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		BaseFragment oMainFrag = new RestoreTabsFrag();
		// This guard stops a duplicate tabs fragment from being added when the activity is
		// recreated.
		if (savedInstanceState == null)
		FM.beginTransaction()
		  .replace(R.id.frame_layout_id, oMainFrag,TAG)
		  .commitAllowingStateLoss();

		
	}

	@Override
	public void onBackPressed()
	{
		// The fragment here is the inner tab fragment, not RestoreTabsFrag itself. Without a
		// fragment, back does nothing.
		BaseFragment oFrag = getCurrentFrag();
		if (oFrag != null)
		{
			oFrag.onBackPressed();
		}
	}

	@Override
	public BaseFragment getCurrentFrag()
	{
		// Returns null when no fragment holds this tag, for example before the first transaction
		// has run.
		RestoreTabsFrag oFragment = (RestoreTabsFrag) FM.findFragmentByTag(TAG);
		if (oFragment != null)
		{
			return (BaseFragment) oFragment.getCurrentFrag();
		}
		else
		{
			return null;
		}
	}

}
