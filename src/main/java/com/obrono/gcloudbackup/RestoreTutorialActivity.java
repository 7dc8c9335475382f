/*
 * Shows the restore tutorial screen. Tapping the image stores SHOW_RESTORE_TUTORIAL as false and
 * closes the screen.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;

public class RestoreTutorialActivity extends Activity {

	private G9SharedPreferences oSharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore_tutorial);
		oSharedPreferences = new G9SharedPreferences(RestoreTutorialActivity.this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The preference is written before finish(), so the dismissal is recorded before the activity
	 * closes.
	 */
	public void vTapImage(View view) {
		oSharedPreferences.SetBooleanPreferences(G9Constant.SHOW_RESTORE_TUTORIAL, false);
		finish();
	}

}
