/*
 * Gates each preference screen behind a passcode. It uses extras on the activity's own intent to
 * track whether its next resume follows navigation inside the app. The launch overrides set
 * IslocaleResume and isStartActivityCalled from the packages of this activity and of the target.
 * onPause turns isStartActivityCalled into IslocaleResume, and onResume reads it to decide whether
 * to revoke the grant and start PassCodeInputActivity. The preference keys and the static
 * G9NotificationManager.skipPasscodeCheck live outside this class.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.gaTracker;

public class BaseSherlockPreferenceActivity extends SherlockPreferenceActivity {

	/**
	 * Assigned in onCreate; the launch overrides, onPause and onResume all dereference it, so they
	 * rely on onCreate having run.
	 */
	private G9SharedPreferences oSharedPreferences;

	/**
	 * Marks this activity's intent as local when its window is detached, so an onResume that later
	 * reads this intent does not revoke the grant.
	 */
	public void onDetachedFromWindow() {
		getIntent().putExtra("IslocaleResume", true);
		super.onDetachedFromWindow();
	}

	/**
	 * The outgoing intent starts out marked local and is then marked non-local if either this
	 * activity's package or the target's package is outside the app.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra("IslocaleResume", true);
		Intent callingIntent = this.getIntent();
		// The launching intent's component is read without a null check, so that intent must name
		// a component.
		String pkgName = callingIntent.getComponent().getPackageName();
		if (pkgName != null) {
			// The comparison ignores case; a foreign own package marks the outgoing intent
			// non-local and revokes the stored grant at once.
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
				// When the own package matches, this intent is flagged so the onPause after the
				// launch records a local resume.
				callingIntent.putExtra("IslocaleResume", true);
				callingIntent.putExtra("isStartActivityCalled", true);
			}
		} else {
			callingIntent.putExtra("IslocaleResume", true);
			callingIntent.putExtra("isStartActivityCalled", true);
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

				}

			}
		} else {
			// An intent with no explicit component, such as an implicit view intent, counts as
			// external: onPause then stores IslocaleResume false, and on return onResume revokes
			// the grant if passcodes are on.
			intent.putExtra("IslocaleResume", false);
			callingIntent.putExtra("isStartActivityCalled", false);
		}
		super.startActivityForResult(intent,requestCode);
	}

	/**
	 * Repeats the flag logic of startActivityForResult for plain launches, so a change to one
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
			}
		} else {
			callingIntent.putExtra("IslocaleResume", true);
			callingIntent.putExtra("isStartActivityCalled", true);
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
				}

			}
		} else {
			intent.putExtra("IslocaleResume", false);
			callingIntent.putExtra("isStartActivityCalled", false);
		}

		super.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		oSharedPreferences = new G9SharedPreferences(this);

		// A notification tap sets the static skip flag to true for a fresh launch, and to false if
		// the task was only brought to the front.
		boolean isNotificationClicked = this.getIntent().getBooleanExtra("isNotificationClicked", false);
		if(isNotificationClicked == true){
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
		if (isStartActivityCalled) {
			intent.putExtra("IslocaleResume", true);
		} else {
			intent.putExtra("IslocaleResume", false);

		}

		long lLastPasscodeTime = oSharedPreferences.GetLongPreferences(
				G9Constant.LastPasscodeInputTimeKey, 0);
		// Zero means no time was ever stored and stays zero. Any other value is moved to now, so
		// the allowance period counts from when this screen paused.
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

		Intent intent = this.getIntent();
		// This flag is cleared on every resume, so a pause with no new in-app launch reads false
		// and marks the next resume as external.
		intent.putExtra("isStartActivityCalled", false);
		boolean islocaleResume = intent.getBooleanExtra("IslocaleResume",
				false);
		// reset access when not resumed from within the app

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
				// Example: a screen paused at T and resumed at T+d prompts only if d is at least
				// PasscodeAllowancePeriod; a stored zero makes dDiff the whole current epoch time.
				long dDiff = System.currentTimeMillis() - lLastPasscodeTime;

				if (dDiff >= G9Constant.PasscodeAllowancePeriod) {

					if (G9NotificationManager.skipPasscodeCheck == false) {
						Intent oIntent = new Intent(getApplicationContext(), PassCodeInputActivity.class);
						oIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						oIntent.putExtra("RequestType", PasscodeSettingsActivity.RequestType.GrantAccess.ordinal());
						// Launching through the override marks this intent local, so returning
						// from the passcode screen does not revoke the grant again.
						startActivityForResult(oIntent, 1);

						// After a notification launch the skip flag is set, so the next resume
						// reaching this check takes the else branch, skips the prompt once and
						// clears the flag.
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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
