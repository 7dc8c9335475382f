/*
 * List fragment base that reports screen start and stop to the tracker in onResume and onPause. It
 * marks intents on launch the same way the child tab activity base does, but only on the hosting
 * activity's intent, and it does not walk the tab parents. The preferences object is created in
 * onCreate and is needed by the launch methods when they revoke passcode access.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListFragment;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.gaTracker;

public class BaseSherlockListFragment extends SherlockListFragment {
	Context context;
	protected CustomProgressDialog pdLoadingView;
    private G9SharedPreferences oSharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oSharedPreferences = new G9SharedPreferences(getActivity());
    }
	
	public void onPause() {
		gaTracker oTracker = new gaTracker(this.getActivity());
		oTracker.StopScreen(this.getActivity());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		gaTracker oTracker = new gaTracker(this.getActivity());
		oTracker.StartScreen(this.getActivity());
	}

	

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra("IslocaleResume", true);
		Activity callingaActivity = getActivity();
		Intent callingIntent = callingaActivity.getIntent();
		// The package check uses the intent of the hosting activity, not of the fragment.
		final String pkgName = callingIntent.getComponent().getPackageName();
		if (pkgName != null && !pkgName.toLowerCase().equals("com.obrono.gcloudbackup") || (pkgName != null && !pkgName.toLowerCase().equals("com.obrono.gcloudbackup"))) {
			// App Passcode
			intent.putExtra("IslocaleResume", false);
			oSharedPreferences.SetBooleanPreferences(G9Constant.PasscodeAccessGrantedKey, false);
		} else {
			// These flags are set on the hosting activity's intent, which its own onPause and
			// onResume read.
			callingIntent.putExtra("IslocaleResume", true);
			callingIntent.putExtra("isStartActivityCalled", true);

		}

		String pkgName1 = null;

		if (intent.getComponent() != null) {
			pkgName1 = intent.getComponent().getPackageName();
		}
		// An implicit target (no component) or one outside the app undoes the local marks, so
		// returning from it counts as a fresh entry.
		if (pkgName1 != null && !pkgName1.toLowerCase().contains("com.obrono.gcloudbackup") || pkgName1==null) {
			intent.putExtra("IslocaleResume", false);
			callingIntent.putExtra("isStartActivityCalled", false);
		}

		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Applies the same marking steps as startActivityForResult before the plain launch.
		intent.putExtra("IslocaleResume", true);
		Activity callingaActivity = getActivity();
		Intent callingIntent = callingaActivity.getIntent();
		final String pkgName = callingIntent.getComponent().getPackageName();
		if (pkgName != null && !pkgName.toLowerCase().equals("com.obrono.gcloudbackup") || (pkgName != null && !pkgName.toLowerCase().equals("com.obrono.gcloudbackup"))) {
			// App Passcode
			intent.putExtra("IslocaleResume", false);
			oSharedPreferences.SetBooleanPreferences(G9Constant.PasscodeAccessGrantedKey, false);
		} else {
			callingIntent.putExtra("IslocaleResume", true);
			callingIntent.putExtra("isStartActivityCalled", true);

		}

		String pkgName1 = null;

		if (intent.getComponent() != null) {
			pkgName1 = intent.getComponent().getPackageName();
		}
		if (pkgName1 != null && !pkgName1.toLowerCase().contains("com.obrono.gcloudbackup") || pkgName1==null) {
			intent.putExtra("IslocaleResume", false);
			callingIntent.putExtra("isStartActivityCalled", false);
		}

		super.startActivity(intent);
	}
}
