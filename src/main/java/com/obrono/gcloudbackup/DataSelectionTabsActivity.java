/*
 * Hosts a DataSelectionTabsFrag whose arguments set RegistrationDataSelection to true, and locks
 * phones to portrait. Back presses go to the page currently shown inside that fragment.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class DataSelectionTabsActivity extends BaseFragmentActivity
{
	private final String TAG = "DataSelectionTabsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout_container);
		if (!bIsTablet)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// On recreation the fragment manager restores the fragment, so no new one is added.
		if (savedInstanceState != null)
			return;
		Bundle extra = new Bundle();
		
		extra.putBoolean("RegistrationDataSelection", true);
		
		BaseFragment frag = new DataSelectionTabsFrag();
		frag.setArguments(extra);
		FM.beginTransaction().replace(R.id.frame_layout_id, frag, TAG).commitAllowingStateLoss();
	}
	
	@Override
    public void onBackPressed() 
	{
    	BaseFragment frag=getCurrentFrag();
    	
    	if(frag!=null)
    		frag.onBackPressed();
    }

	@Override
	public BaseFragment getCurrentFrag() 
	{
		BaseFragment frag=(BaseFragment)FM.findFragmentByTag(TAG);
	
		// Returns the inner page of DataSelectionTabsFrag rather than the tab fragment itself. It
		// returns null if nothing is attached under the tag.
		if(frag!=null)
			frag=((DataSelectionTabsFrag)frag).getCurrentFrag();
		
		return frag;
	}
}
