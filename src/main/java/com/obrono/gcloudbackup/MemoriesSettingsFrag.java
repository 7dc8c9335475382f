/*
 * Settings fragment with two radio buttons, rbAll and rbCamera, backed by the
 * memories_settings_is_all preference. onCreateView wires and styles the views; once the activity
 * exists, the stored choice (default true) is loaded, sent to analytics and applied. Every check
 * change writes the preference and sets both buttons, so exactly one stays checked.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrono.Utility.gaTracker;

public class MemoriesSettingsFrag extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
	//Views
	private TextView txtText1 = null;
	private RadioButton rbAll = null;
	private RadioButton rbCamera = null;
	
	//Analytics
	private gaTracker tracker;
	private String AnayticsCategory = "";

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.memories_settings_layout, container, false);
		txtText1 = (TextView) view.findViewById(R.id.txtText1);
		rbAll = (RadioButton) view.findViewById(R.id.rbAll);
		rbCamera = (RadioButton) view.findViewById(R.id.rbCamera);
		
		rbAll.setOnCheckedChangeListener(this);
		rbCamera.setOnCheckedChangeListener(this);
		
		mContext.mUtility.handleTextSize(mContext, 15, txtText1);
		mContext.mUtility.handleTextSize(mContext, 14, rbAll, rbCamera);
		
		txtText1.setGravity(Gravity.START);		
		rbAll.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		rbCamera.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handleOnCreate();
	}
	
	//Handle onCreate method
	private void handleOnCreate(){
		AnayticsCategory = getString(R.string.Settings);
		
		//Analytics
		tracker = new gaTracker(mContext);
		
		boolean bAll = mContext.mSharedPreferences.getPreferences("memories_settings_is_all", true);
		// The starting state is reported as 1 for true and 0 for false.
		tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_MemorySettings_AllPhotos), bAll == true ? 1L : 0L);		
		
		handleMemoriesOptions(bAll);
	}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()){
			case R.id.rbAll:				
				handleMemoriesOptions(isChecked);
				tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_MemorySettings_AllPhotos), isChecked == true ? 1L : 0L);
				break;
			case R.id.rbCamera:
				// A checked rbCamera means not all, so its state is inverted before it is stored.
				handleMemoriesOptions(!isChecked);				
				break;
			}
		}
		
		//Handle memories options (checkbox options)
		private void handleMemoriesOptions(boolean bAll){
			// Writes the preference before updating the buttons, which are always set opposite to
			// each other.
			mContext.mSharedPreferences.setPreferences("memories_settings_is_all", bAll);
			rbAll.setChecked(bAll);
			rbCamera.setChecked(!bAll);
		}
}
