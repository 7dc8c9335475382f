/*
 * First-run and dashboard screen for choosing whether to use the find-my-device feature. When the
 * user confirms, the chosen option is checked against device location support, enabled location
 * providers and, on old Android versions, the background-data setting. Any failed check shows a
 * dialog and stops without saving. Otherwise the choice is stored, reported to analytics and
 * marked done. The screen then closes, and when it was not opened from the dashboard the dashboard
 * is started. A link to the SMS locator settings is usable only on devices with an IMEI while
 * "use" is chosen.
 */
package com.obrono.gcloudbackup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.obrono.Entity.CustomDialog;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;

public class FindMyAndroid extends BaseActivity 
{
	G9Utility oUtility;
	RadioButton rbUseFindMyAndroid;
	RadioButton rbDontUseFindMyAndroid;
	TextView tvSmsLocatorLink;
	VideoView vvSonarVideo;
	/**
	 * Set from an intent extra; it changes both Back handling and where vDoneSettings goes
	 * afterwards.
	 */
	boolean isCalledFromDashboard;
	LinearLayout.LayoutParams portraitLayoutParams;
	LinearLayout.LayoutParams landscapeLayoutParams;
	LocationManager mLocationManager;
	/**
	 * Starts true and is cleared once in onCreate if the device reports no IMEI.
	 */
	boolean hasIMEI = true;
	
    private enum SettingsType
    {
        LocationServices,
        BackgroundData,
        LocationServicesUnavailable
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_my_android);
		oUtility = new G9Utility(getApplicationContext());
		
		if (!oUtility.bIsTablet())
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		
		isCalledFromDashboard = getIntent().getBooleanExtra("FindMyAndroidFromDash", false);
		
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		rbUseFindMyAndroid = (RadioButton) findViewById(R.id.rbUseFindMyAndroid);
		rbDontUseFindMyAndroid = (RadioButton) findViewById(R.id.rbDontUseFindMyAndroid);
		tvSmsLocatorLink = (TextView) findViewById(R.id.tvSmsLocatorLink);
		// Without an IMEI the link is disabled here, and the listener below never re-enables it.
		if(!GSUtilities.bDeviceHasIMEICode(FindMyAndroid.this))
		{
			hasIMEI = false;
			tvSmsLocatorLink.setEnabled(false);
		}
		rbDontUseFindMyAndroid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With an IMEI the link follows the radio choice: enabled when "use" is checked,
				// disabled when "don't use" is checked.
				if(hasIMEI){
				if (rbDontUseFindMyAndroid.isChecked())
					tvSmsLocatorLink.setEnabled(false);
				else
					tvSmsLocatorLink.setEnabled(true);
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		if (isCalledFromDashboard)
		{
			// vDoneSettings finishes the activity itself once the checks pass; otherwise its
			// dialog stays up.
			vDoneSettings(null);
			return;
		}

		super.onBackPressed();
	}

	public void vDoneSettings(View v)
	{
		// Checks run in order and each failure shows a dialog and returns without saving: no
		// location hardware, then no network or GPS provider enabled, then background data off.
		if (rbUseFindMyAndroid.isChecked()) 
		{
			if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION))
			{
				vShowDialog(getString(R.string.DialogFindMyAndroidUnavailableTitle), getString(R.string.DialogFindMyAndroidUnavailableMSG), false, SettingsType.LocationServicesUnavailable);
				return;
			}

			if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
			{
				vShowDialog(getString(R.string.DialogFindMyAndroidSettingsTitle), getString(R.string.DialogFindMyAndroidSettingsMSG), true, SettingsType.LocationServices);
				return;
			}

			//Check for background data setting only for devices running Android version <= 3.2
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (!connectivityManager.getBackgroundDataSetting()) 
				{
					vShowDialog(getString(R.string.DialogBackgroundDataSettingsTitle), getString(R.string.DialogBackgroundDataSettingsMSG), true, SettingsType.BackgroundData);
					return;
				}
			}

		}
		// Choosing "don't use" skips all checks and saves directly.
		oSharedPreferences.SetBooleanPreferences("UseFindMyAndroid", rbUseFindMyAndroid.isChecked());
		TrackFindMyAndroid(oSharedPreferences);
		// The done flag is set only after the choice and its analytics are recorded.
		oSharedPreferences.SetBooleanPreferences("FindMyAndroidDone", true);
		
		
		if(!isCalledFromDashboard)
		{
			Intent oIntent = new Intent(this, DashboardContainerActivity.class);
			startActivity(oIntent);
		}
		finish();
	}

	public void vShowSmsLocatorSettings(View v)
	{
		Intent oIntent = new Intent(this, SmsLocatorActivity.class);
		startActivity(oIntent);
	}
	
	/**
	 * When IsSettingsDisabled is true the dialog cannot be cancelled and offers a settings
	 * shortcut plus Cancel, which switches to "don't use". When false it offers only OK and
	 * switches to "don't use" at once, since the feature cannot work.
	 */
	private void vShowDialog(String title, String Msg, Boolean IsSettingsDisabled,final SettingsType settingsType)
	{
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(Msg);
		if (IsSettingsDisabled) 
		{
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.DialogButtonGotoSettings, new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
	                try
	                {
	                    // LocationServicesUnavailable matches neither branch, but it is only
	                    // passed with IsSettingsDisabled false, so it never reaches this listener.
	                    if (settingsType == SettingsType.LocationServices)
	                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	                    else if (settingsType == SettingsType.BackgroundData)
	                        startActivity(new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS));
	                } 
	                catch (ActivityNotFoundException e)
	                {
	                	// Shown when the device has no activity for the settings intent, instead
	                	// of letting the exception end the screen.
	                	CustomDialog dialog = new CustomDialog(FindMyAndroid.this);
	                	dialog.setTitle(android.R.string.dialog_alert_title);
	                	dialog.setMessage(R.string.findMyAndroid_LocationIntentNotFound);
	                	dialog.setCanceledOnTouchOutside(true);
	                	dialog.setPositiveButton(R.string.general_OK, null);
	                	dialog.show();
	                }

				}
	        });
			dialog.setNegativeButton(R.string.general_Cancel, new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					rbDontUseFindMyAndroid.setChecked(true);
				}        	
	        });
		} 
		else
		{
			dialog.setPositiveButton(R.string.general_OK, null);
			rbDontUseFindMyAndroid.setChecked(true);
		}
		dialog.show();

	}
	
	/**
	 * Reports the main choice as 1 or 0; the SMS locator flag is sent only when "use" is checked,
	 * as 1 if its saved preference is true and 0 otherwise.
	 */
	private void TrackFindMyAndroid(G9SharedPreferences oSharedPreferences)
	{
		gaTracker tracker = new gaTracker(this);
		
		String Category = getString(R.string.StartUp_FindMyAndroid_Checked);
		String FindMyAndroid_Setting= null;
		Long FindMyAndroidValue= null;
		
		String SMS_Setting = null;
		Long SMSValue = null;
		
		FindMyAndroid_Setting = getString(R.string.FindMyAndroid);
		FindMyAndroidValue = 0L;
		
		if(rbUseFindMyAndroid.isChecked())
		{
			FindMyAndroidValue = 1L;
			
			Boolean SMSLocator = oSharedPreferences.GetBooleanPreferences("UseSmsLocator", false);
			
			SMSValue = !SMSLocator ?  0L :  1L;
			
			SMS_Setting = getString(R.string.SMSLocator);
			
			tracker.SettingsChecked(Category,SMS_Setting, SMSValue);
		}
		tracker.SettingsChecked(Category,FindMyAndroid_Setting, FindMyAndroidValue);		
	}

}
