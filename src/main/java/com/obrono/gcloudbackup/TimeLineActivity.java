/*
 * Locks phones to portrait, hides the action bar and shows a TimelineContainerFragment with empty
 * arguments under TAG. getCurrentFrag finds that fragment again by TAG so that back presses can be
 * handed to it.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class TimeLineActivity extends BaseSherlockFragmentActivity {

	private final String TAG = "TimeLineActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout_container);
		
		if(!bIsTablet){
			//lock orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		//hide actionbar
		hideActionbar();
		
		//"call" fragment container fragment
		Bundle bundle = new Bundle();
		
		BaseFragment containerFragment = new TimelineContainerFragment();
		containerFragment.setArguments(bundle);
		// commitAllowingStateLoss lets the replace go ahead even if state was already saved.
		FM.beginTransaction().replace(R.id.frame_layout_id,
				containerFragment,
				TAG).commitAllowingStateLoss();
		
	}

	@Override
	public void onBackPressed() {
		/*
		 * Back handling is delegated to the current fragment.
		 */
		BaseFragment currentFrag = getCurrentFrag();
		// super.onBackPressed is never called, so back does nothing here when no fragment is found
		// under TAG.
		if(currentFrag != null)
			currentFrag.onBackPressed();
	}

	@Override
	public BaseFragment getCurrentFrag() {
		return (BaseFragment) FM.findFragmentByTag(TAG);
	}
	
}
