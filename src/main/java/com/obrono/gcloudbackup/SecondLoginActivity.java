/*
 * Landing screen that first checks stored preferences to decide where the user goes. If a username
 * is saved, it forwards to the next screen in the login flow and finishes itself. Otherwise it
 * turns on debug logging for the first run and shows buttons for signing up, signing in and
 * viewing how the app works.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

public class SecondLoginActivity extends Activity {
	
	private Activity mContext;
	private G9SharedPreferences oSharedPreferences;
	private TextView txtGCloudName;
	private Typeface tFont;
	private G9Utility oUtility;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landpage);
		mContext = this;
			
		tFont = Typeface.createFromAsset(getAssets(), "open_sans_light.ttf");
		txtGCloudName = (TextView) findViewById(R.id.txtGCloudName);
		txtGCloudName.setText(R.string.landPage_GCloud);
		txtGCloudName.setTypeface(tFont);
		oUtility = new G9Utility(mContext);
		
		oSharedPreferences = new G9SharedPreferences(mContext);
		
		// Only tablets may rotate; phones stay in portrait.
		if(!oUtility.bIsTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// The static debug flag is loaded before any routing, so screens started from here see the
		// stored value.
		G9Constant.ENABLE_DEBUG_Value = oSharedPreferences.GetBooleanPreferences(G9Constant.ENABLE_DEBUG, false);
		
		// Check Login
		String sUsername = oSharedPreferences.GetStringPreferences(G9Constant.USER_NAME, "");
		// A saved, non-empty username counts as logged in.
		if(!GSUtilities.isNullOrEmpty(sUsername)){

			// A nonzero LoginStatus goes to HandleDeviceActivity along with its value, before any
			// of the data checks below.
			if (oSharedPreferences.GetIntPreferences("LoginStatus", 0) != 0){
				Intent oIntent = new Intent(mContext, HandleDeviceActivity.class);
				oIntent.putExtra("LoginStatus", oSharedPreferences.GetIntPreferences("LoginStatus", 0));
				startActivity(oIntent);
				finish();
			}
			else{
				// The checks run in order: an unrestored database comes first, then a completed
				// data selection goes to the dashboard, then an activated apps backup; anything
				// else goes to data selection.
				if(!oSharedPreferences.GetBooleanPreferences(G9Constant.DATABASE_RESTORED, false)){
					Intent oIntent = new Intent(mContext, DatabaseRestore.class);
					startActivity(oIntent);
					finish();
				}
				else if(oSharedPreferences.GetBooleanPreferences(G9Constant.DATA_SELECTION, false)){
					Intent oIntent = new Intent(mContext, DashboardActivity.class);
					startActivity(oIntent);
					finish();
				}
				else if(oSharedPreferences.GetBooleanPreferences("isAppsBackupAcivated", false)){
					Intent oIntent = new Intent(mContext, AppsOrDataSelectionActivity.class);
					startActivity(oIntent);
					finish();
				}
				else {
					Intent oIntent = new Intent(mContext, DataSelectionActivity.class);
					startActivity(oIntent);
					finish();
				}
			}
		}
		else{
			// With no saved user, debug logging is switched on and marked as a first-time run,
			// both in memory and in preferences.
			G9Constant.ENABLE_DEBUG_Value = true;
			oSharedPreferences.SetBooleanPreferences(G9Constant.ENABLE_DEBUG, true);
		    oSharedPreferences.SetBooleanPreferences(G9Constant.ENABLE_DEBUG_FirstTime, true);
		}
		
		// finish() does not stop onCreate, so the log file is initialized on every path, including
		// the ones that forwarded to another screen.
		G9Log oG9Log = new G9Log();
		oG9Log.InitilizeLogFile();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void vRegisterNewUser(View v){
		Intent oIntent = new Intent(mContext, SignupActivity.class);
		startActivity(oIntent);
		finish();
	}
	
	public void vLoginUser(View v){
		Intent oIntent = new Intent(mContext, SignInActivity.class);
		startActivity(oIntent);
		finish();
	}
	
	public void vHowItsWorks(View v){
		// Unlike the two buttons above, this records the SEND_HOW_ITS_WORK flag and leaves the
		// landing screen open under the new one.
		oSharedPreferences.SetBooleanPreferences(G9Constant.SEND_HOW_ITS_WORK, true);
		startActivity(new Intent(mContext, HowItsWorkActivity.class));
	}

	@Override
	public void onBackPressed(){
		// Go to the home screen instead of closing the activity
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
