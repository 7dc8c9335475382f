/*
 * Applies the same intent-flag passcode gate to tab screens, including a child activity embedded
 * in another. When getParent() returns an activity, the launch overrides write each flag they set
 * on this activity's intent to the parent's intent as well, so both carry the same local or
 * external marking. onPause runs the same way for every instance. onResume performs the grant
 * check only when there is no parent, so an embedded child never starts PassCodeInputActivity
 * itself.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.gaTracker;

@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {

	private G9SharedPreferences oSharedPreferences;
	/**
	 * Set from getParent() in onCreate and non-null only when this activity is embedded in
	 * another. tabParentIntent is assigned in the same step, so the null check on this field
	 * guards both.
	 */
	Activity tabParentActivity;
	Intent tabParentIntent;

	public void onDetachedFromWindow() {
		getIntent().putExtra("IslocaleResume", true);
		super.onDetachedFromWindow();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra("IslocaleResume", true);
		Intent callingIntent = this.getIntent();
		// The launching intent's component is read without a null check, so that intent must name
		// a component.
		String pkgName = callingIntent.getComponent().getPackageName();
		if (pkgName != null) {
			// A foreign own package revokes the grant and marks only the outgoing intent; the
			// parent's intent is left as it is on this path.
			if (!pkgName.toLowerCase().equals("com.obrono.gcloudbackup"))

			{
				if (pkgName != null) {
					if (!pkgName.toLowerCase().equals("com.obrono.gcloudbackup"))

					{
						intent.putExtra("IslocaleResume", false);
						oSharedPreferences.SetBooleanPreferences(
								G9Constant.PasscodeAccessGrantedKey, false);

					}
				}
			} else {
				callingIntent.putExtra("IslocaleResume", true);
				callingIntent.putExtra("isStartActivityCalled", true);

				// Mirrors the local marking onto the parent's intent, so the parent's extras match
				// this child's when it pauses for the launch.
				if(tabParentActivity != null){
					tabParentIntent.putExtra("IslocaleResume", true);
					tabParentIntent.putExtra("isStartActivityCalled", true);
				}
			}
		} else {
			callingIntent.putExtra("IslocaleResume", true);
			callingIntent.putExtra("isStartActivityCalled", true);

			if(tabParentActivity != null){
				tabParentIntent.putExtra("IslocaleResume", true);
				tabParentIntent.putExtra("isStartActivityCalled", true);
			}
		}
		pkgName = null;
		if (intent.getComponent() != null) {
			pkgName = intent.getComponent().getPackageName();
		}
		// targets outside this app (or implicit intents) are not a local resume
		if (pkgName != null) {
			if (!pkgName.toLowerCase().contains("com.obrono.gcloudbackup"))
			{
				if (pkgName != null) {
					intent.putExtra("IslocaleResume", false);
					callingIntent.putExtra("isStartActivityCalled", false);
					// An external target clears the flags on the parent too. Otherwise the
					// parent's intent could keep an earlier true and treat a return from another
					// app as local.
					if(tabParentActivity != null){
						tabParentIntent.putExtra("IslocaleResume", false);
						tabParentIntent.putExtra("isStartActivityCalled", false);
					}
				}

			}
		} else {
			intent.putExtra("IslocaleResume", false);
			callingIntent.putExtra("isStartActivityCalled", false);
			// An implicit intent has no component and takes this branch. The child, its outgoing
			// intent and the parent are all marked external.
			if(tabParentActivity != null){
				tabParentIntent.putExtra("IslocaleResume", false);
				tabParentIntent.putExtra("isStartActivityCalled", false);
			}
		}
		super.startActivityForResult(intent, requestCode);

	}

	/**
	 * Repeats the flag logic of startActivityForResult, parent copies included, so a change to one
	 * needs the same change here.
	 */
	@Override
	public void startActivity(Intent intent) {

		intent.putExtra("IslocaleResume", true);
		Intent callingIntent = this.getIntent();
		String pkgName = callingIntent.getComponent().getPackageName();
		if (pkgName != null) {
			if (!pkgName.toLowerCase().equals("com.obrono.gcloudbackup"))

			{
				if (pkgName != null) {
					if (!pkgName.toLowerCase().equals("com.obrono.gcloudbackup"))

					{
						intent.putExtra("IslocaleResume", false);
						oSharedPreferences.SetBooleanPreferences(
								G9Constant.PasscodeAccessGrantedKey, false);

					}
				}
			} else {
				callingIntent.putExtra("IslocaleResume", true);
				callingIntent.putExtra("isStartActivityCalled", true);
				if(tabParentActivity != null){
					tabParentIntent.putExtra("IslocaleResume", true);
					tabParentIntent.putExtra("isStartActivityCalled", true);
				}
			}
		} else {
			callingIntent.putExtra("IslocaleResume", true);
			callingIntent.putExtra("isStartActivityCalled", true);
			if(tabParentActivity != null){
				tabParentIntent.putExtra("IslocaleResume", true);
				tabParentIntent.putExtra("isStartActivityCalled", true);
			}
		}
		pkgName = null;
		if (intent.getComponent() != null) {
			pkgName = intent.getComponent().getPackageName();
		}
		// targets outside this app (or implicit intents) are not a local resume
		if (pkgName != null) {
			if (!pkgName.toLowerCase().contains("com.obrono.gcloudbackup"))
			{
				if (pkgName != null) {
					intent.putExtra("IslocaleResume", false);
					callingIntent.putExtra("isStartActivityCalled", false);
					if(tabParentActivity != null){
						tabParentIntent.putExtra("IslocaleResume", false);
						tabParentIntent.putExtra("isStartActivityCalled", false);
					}
				}

			}
		} else {
			intent.putExtra("IslocaleResume", false);
			callingIntent.putExtra("isStartActivityCalled", false);
			if(tabParentActivity != null){
				tabParentIntent.putExtra("IslocaleResume", false);
				tabParentIntent.putExtra("isStartActivityCalled", false);
			}
		}

		super.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		oSharedPreferences = new G9SharedPreferences(this);
		// getParent() is read once here; a later change of parent is not picked up by the launch
		// overrides or by onResume.
		tabParentActivity = getParent();
		if(tabParentActivity != null){
			tabParentIntent = tabParentActivity.getIntent();
		}

		boolean isNotificationClicked = this.getIntent().getBooleanExtra("isNotificationClicked", false);
		if(isNotificationClicked == true){
			// A notification tap that only brings the task to the front clears the skip flag. A
			// fresh launch sets it and marks this intent local, so the first resume keeps the
			// grant.
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
					== Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
				G9NotificationManager.skipPasscodeCheck = false;
			} else {
				G9NotificationManager.skipPasscodeCheck = true;
				getIntent().putExtra("IslocaleResume", true);
			}
		}
	}
	@Override
	protected void onPause() {

		Intent intent = this.getIntent();
		boolean isStartActivityCalled = intent.getBooleanExtra(
				"isStartActivityCalled", false);
		// A launch made since the last resume leaves isStartActivityCalled true, so the coming
		// resume counts as local; anything else makes it external.
		if (isStartActivityCalled) {
			intent.putExtra("IslocaleResume", true);
		} else {
			intent.putExtra("IslocaleResume", false);

		}

		long lLastPasscodeTime = oSharedPreferences.GetLongPreferences(
				G9Constant.LastPasscodeInputTimeKey, 0);
		// Zero means no time was ever stored and stays zero. Any other value is reset to now, so
		// the allowance period counts from this pause.
		if (lLastPasscodeTime != 0) {
			oSharedPreferences.SetLongPreferences(
					G9Constant.LastPasscodeInputTimeKey,
					System.currentTimeMillis());
		}

		// Stop ga
		gaTracker ga = new gaTracker(this);
		ga.StopScreen(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Start ga
		gaTracker ga = new gaTracker(this);
		ga.StartScreen(this);
		// the passcode check is left to the parent when hosted in a tab
		if(tabParentActivity == null){
			Intent intent = this.getIntent();
			// This flag is cleared on each top-level resume, so a pause with no new in-app launch
			// marks the next resume as external.
			intent.putExtra("isStartActivityCalled", false);
			boolean islocaleResume = intent.getBooleanExtra("IslocaleResume",
					false);
			boolean bShowPass = oSharedPreferences.GetBooleanPreferences(
					G9Constant.UsePasscodeKey, false);
			if (!islocaleResume) {
				if (bShowPass) {
					oSharedPreferences.SetBooleanPreferences(
							G9Constant.PasscodeAccessGrantedKey, false);
				}
			}

			boolean bAccessGranted = oSharedPreferences.GetBooleanPreferences(
					G9Constant.PasscodeAccessGrantedKey, false);

			if (bAccessGranted == false) {
				if (bShowPass) {
					long lLastPasscodeTime = oSharedPreferences
							.GetLongPreferences(
									G9Constant.LastPasscodeInputTimeKey, 0);
					// Example: paused at T and resumed at T+d with the grant revoked, the prompt
					// opens only if d is at least PasscodeAllowancePeriod.
					long dDiff = System.currentTimeMillis() - lLastPasscodeTime;

					if (dDiff >= G9Constant.PasscodeAllowancePeriod) {

						if (G9NotificationManager.skipPasscodeCheck == false) {
							Intent oIntent = new Intent(getApplicationContext(), PassCodeInputActivity.class);
							oIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							oIntent.putExtra("RequestType", PasscodeSettingsActivity.RequestType.GrantAccess.ordinal());
							// Going through the overridden startActivityForResult with an in-app
							// target keeps this intent marked local, so the return from the
							// passcode screen does not revoke the grant again.
							startActivityForResult(oIntent, 1);

							// A notification launch sets the skip flag here, so the next resume
							// reaching this check skips the prompt once and the else branch clears
							// the flag.
							if(intent.getBooleanExtra("isNotificationClicked", false)){
								G9NotificationManager.skipPasscodeCheck = true;
							}
						}
						else {
							G9NotificationManager.skipPasscodeCheck = false;
						}

					}

				}
			}
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
