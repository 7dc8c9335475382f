/*
 * Decides where the app goes at launch by reading stored preferences. If a user name is stored, it
 * opens the dashboard, the database restore screen, or one of two data selection screens, and
 * finishes. Otherwise it stays on the landing page, where the register, login and how-it-works
 * handlers lead on. Debug mode is turned on and saved in that case. The log file is initialized on
 * both paths.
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
import com.obrono.Utility.GSUtilities;

public class LandPageActivity extends Activity {

	// *************************************************************************
	// Declarations
	// *************************************************************************

	private Typeface tFont;
	private TextView txtGCloudName;
	private G9SharedPreferences oSharedPreferences = null;
	
	
	// *************************************************************************
	// Instance Methods
	// *************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landpage);

		// Phones are locked to portrait. Tablets keep the default orientation.
		if (GSUtilities.bIsTablet(this)) {
			// tablets keep any orientation
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Load "open_sans_light.ttf" from the assets
		tFont = Typeface.createFromAsset(getAssets(), "open_sans_light.ttf");

		// Display "GCloud" in the loaded font
		txtGCloudName = (TextView) findViewById(R.id.txtGCloudName);
		txtGCloudName.setText(R.string.landPage_GCloud);
		txtGCloudName.setTypeface(tFont);

		oSharedPreferences = new G9SharedPreferences(this);

		// The stored debug setting is loaded before routing, so the next screen sees it. The
		// no-user branch below overrides it to true.
		G9Constant.ENABLE_DEBUG_Value = oSharedPreferences
				.GetBooleanPreferences(G9Constant.ENABLE_DEBUG, false);

		// The nested if / else-if / else chain is the whole body of this if. The outer else runs
		// only when the stored user name is null or empty.
		if (!GSUtilities.isNullOrEmpty(oSharedPreferences.GetStringPreferences(
				G9Constant.USER_NAME, "")))// Check if user name exists in shared prefference
			if (oSharedPreferences.GetBooleanPreferences(G9Constant.DATA_SELECTION,false)) {
				Intent oIntent = new Intent(this, DashboardActivity.class);
				startActivity(oIntent);
				// finish() does not end onCreate, so the log file is still initialized below on
				// every branch.
				finish();
			} else if(!oSharedPreferences.GetBooleanPreferences(G9Constant.DATABASE_RESTORED,false))
			{
				Intent oIntent = new Intent(this, DatabaseRestore.class);
				startActivity(oIntent);
				finish();
			}else {
					Intent oIntent;
					// This key is a literal string, not a G9Constant. Both choices are data
					// selection screens; only the apps flag picks which one.
					if(oSharedPreferences.GetBooleanPreferences("isAppsBackupAcivated",false))
						oIntent = new Intent(this, AppsOrDataSelectionActivity.class);
					else
						oIntent = new Intent(this, DataSelectionActivity.class);
					startActivity(oIntent);
					finish();
				}

		else {
			// With no stored user, debug is forced on and saved, and the first-time debug flag is
			// set.
			G9Constant.ENABLE_DEBUG_Value = true;
			oSharedPreferences.SetBooleanPreferences(G9Constant.ENABLE_DEBUG,true);
			oSharedPreferences.SetBooleanPreferences(G9Constant.ENABLE_DEBUG_FirstTime,true);
		}

		// Initialize the log file
		G9Log oG9Log = new G9Log();
		oG9Log.InitilizeLogFile();
	}

	/**
	 * onConfigurationChanged active on rotate the screen
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Takes a View so it can serve as a click handler. It opens signup with HaveLicenseKey false
	 * and closes the landing page.
	 */
	public void vRegisterNewUser(View view) {
		Intent oIntent = new Intent(this, SignupActivity.class);
		oIntent.putExtra("HaveLicenseKey", false);
		startActivity(oIntent);
		finish();
	}

	public void vLoginUser(View view) {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	public void vHowItsWorks(View view) {
		// This handler does not finish, so back from HowItsWorkActivity returns here.
		oSharedPreferences.SetBooleanPreferences(G9Constant.SEND_HOW_ITS_WORK,true);
		startActivity(new Intent(this, HowItsWorkActivity.class));
	}

	@Override
	public void onBackPressed() {
		// Back goes to the home screen instead of finishing, so this activity stays in its task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
