/*
 * Hosts one RestoreOrdinaryFrag in a frame container, tagged with the class's simple name so
 * getCurrentFrag can find it. Phones are locked to portrait, and back presses go to that fragment.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class RestoreOrdinaryActivity extends BaseFragmentActivity
{
	private final String TAG = RestoreOrdinaryActivity.class.getSimpleName();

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

		// The fragment is added only on a fresh start. On recreation the fragment manager restores
		// it under the same tag, so adding it again would stack a duplicate.
		BaseFragment oMainFrag = new RestoreOrdinaryFrag();
		// commitAllowingStateLoss commits even after state is saved.
		if (savedInstanceState == null)
		FM.beginTransaction()
		  .replace(R.id.frame_layout_id, oMainFrag,TAG)
		  .commitAllowingStateLoss();

	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed is never called, so with no fragment found the back press is
		// ignored.
		BaseFragment oFrag = getCurrentFrag();
		if (oFrag != null)
		{
			oFrag.onBackPressed();
		}
	}

	@Override
	public BaseFragment getCurrentFrag()
	{
		return (BaseFragment) FM.findFragmentByTag(TAG);
	}
}
