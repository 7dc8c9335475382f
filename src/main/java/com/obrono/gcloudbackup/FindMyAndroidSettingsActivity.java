/*
 * Lets the user turn a device-locating feature and an SMS locator on or off, with the two SMS
 * messages it uses, and stores the choices in shared preferences. onCreate wires the checkboxes,
 * text fields and listeners, then restores the saved state. The Done button runs device checks in
 * order and stops at the first failure, showing vSettingsDisabledDialog without saving anything.
 * When every check passes, the choices are written, TrackFindMyAndroid reports them, and the
 * activity finishes.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.obrono.Entity.CustomDialog;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;

import com.obrono.Utility.ShowAuthorizedWebView;
public class FindMyAndroidSettingsActivity extends BaseActivity
{
	/**
	 * Kept as a field because TrackFindMyAndroid reads its checked state after onCreate has
	 * returned.
	 */
	private CheckBox chkUseFindMyAndroid;
	/**
	 * Set false in onCreate when the device has no IMEI. While it is false, the SMS controls stay
	 * disabled, because both checkbox listeners test it before enabling anything.
	 */
	private boolean hasIMEI = true;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_my_android_settings);

		if (!bIsTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		chkUseFindMyAndroid = (CheckBox) findViewById(R.id.chkSettingsUseFindMyAndroid);
		final CheckBox chkUseSmsLocator = (CheckBox) findViewById(R.id.chkSettingsUseSmsLocator);
		final EditText etSmsLocateMsg = (EditText) findViewById(R.id.etSettingsSmsLocateMsg);
		final EditText etSmsRingMsg = (EditText) findViewById(R.id.etSettingsSmsRingMsg);
		TextView tvFindMyAndroidNow = (TextView) findViewById(R.id.tvFindMyAndroidNow);
		final Button btnDone = (Button) findViewById(R.id.btnDone);

		// With no IMEI, the SMS locator box and both message fields are disabled for the whole
		// life of the activity.
		if (!GSUtilities.bDeviceHasIMEICode(this))
		{
			hasIMEI = false;
			chkUseSmsLocator.setEnabled(false);
			etSmsLocateMsg.setEnabled(false);
			etSmsRingMsg.setEnabled(false);
		}
		
		// These flags are read before any listener fires. They are used only at the end of
		// onCreate to restore the checkboxes.
		final boolean isUseMyAndroidEnabled = oSharedPreferences.GetBooleanPreferences("UseFindMyAndroid", false);
		final boolean isUseSmsLocator = oSharedPreferences.GetBooleanPreferences("UseSmsLocator", false);

		// done is enabled only while both messages are filled in
		etSmsLocateMsg.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Done is disabled when either message is empty. For example, locate "where" and
				// ring "" gives false.
				String smsLocateMsg = etSmsLocateMsg.getText().toString();
				String smsRingMsg = etSmsRingMsg.getText().toString();
				if (oUtility.isNullOrEmpty(smsLocateMsg) || oUtility.isNullOrEmpty(smsRingMsg))
					btnDone.setEnabled(false);
				else
					btnDone.setEnabled(true);
			}
		});

		// Mirrors the first watcher, so editing either field re-checks both messages.
		etSmsRingMsg.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String smsLocateMsg = etSmsLocateMsg.getText().toString();
				String smsRingMsg = etSmsRingMsg.getText().toString();
				if (oUtility.isNullOrEmpty(smsLocateMsg) || oUtility.isNullOrEmpty(smsRingMsg))
					btnDone.setEnabled(false);
				else
					btnDone.setEnabled(true);
			}
		});

		// use find my android
		chkUseFindMyAndroid.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Without an IMEI, toggling this box leaves the SMS controls as they are.
				if (hasIMEI)
				{
					if (isChecked)
					{
						chkUseSmsLocator.setEnabled(true);
						// Turning the feature back on re-enables the message fields only if the
						// SMS box is still ticked.
						if (chkUseSmsLocator.isChecked())
						{
							etSmsLocateMsg.setEnabled(true);
							etSmsRingMsg.setEnabled(true);
							etSmsLocateMsg.setFocusable(true);
							etSmsLocateMsg.requestFocus();
							etSmsLocateMsg.setSelection(etSmsLocateMsg.getText().length());
							
						}
						else
						{
							etSmsLocateMsg.setEnabled(false);
							etSmsRingMsg.setEnabled(false);
						}
					}
					else
					{
						// Only the SMS box is disabled here, not unchecked, so its checked state
						// survives for the next time the feature is turned on.
						chkUseSmsLocator.setEnabled(false);
						etSmsLocateMsg.setEnabled(false);
						etSmsRingMsg.setEnabled(false);
					}
				}
			}
		});

		// use sms locator
		chkUseSmsLocator.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked && hasIMEI)
				{
					etSmsLocateMsg.setEnabled(true);
					etSmsRingMsg.setEnabled(true);
					etSmsLocateMsg.requestFocus();
					etSmsLocateMsg.setSelection(etSmsLocateMsg.getText().length());
				}
				else
				{
					etSmsLocateMsg.setEnabled(false);
					etSmsRingMsg.setEnabled(false);
				}
			}
		});

		btnDone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (chkUseFindMyAndroid.isChecked())
				{
					// The checks run in a fixed order: location hardware, then location providers,
					// then background data on old releases. Each failure shows a dialog and
					// returns, so no preference is written and the activity stays open.
					if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION))
					{
						vSettingsDisabledDialog(getString(R.string.DialogFindMyAndroidUnavailableTitle), getString(R.string.DialogFindMyAndroidUnavailableMSG), SettingsType.LocationServicesUnavailable);
						return;
					}

					LocationManager mLocationManager =  (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					// One enabled provider, network or GPS, is enough. The check blocks only when
					// both are off.
					if ((!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) &&
							(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)))
					{
						vSettingsDisabledDialog(getString(R.string.DialogFindMyAndroidSettingsTitle), getString(R.string.DialogFindMyAndroidSettingsMSG), SettingsType.LocationServices);
						return;
					}

					// The background data setting is checked only on API 13 (HONEYCOMB_MR2) and
					// below.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)
					{
						ConnectivityManager connectivityManager =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						if (!connectivityManager.getBackgroundDataSetting())
						{
							vSettingsDisabledDialog(getString(R.string.DialogBackgroundDataSettingsTitle), getString(R.string.DialogBackgroundDataSettingsMSG), SettingsType.BackgroundData);
							return;
						}
					}

					oSharedPreferences.SetBooleanPreferences("UseFindMyAndroid", true);
					if (chkUseSmsLocator.isChecked())
					{
						oSharedPreferences.SetBooleanPreferences("UseSmsLocator", true);
						// The message texts are saved only while the SMS locator is ticked.
						// Otherwise the texts already stored stay in preferences and are restored
						// next time.
						oSharedPreferences.SetStringPreferences("SmsLocateMsg", etSmsLocateMsg.getText().toString());
						oSharedPreferences.SetStringPreferences("SmsRingMsg", etSmsRingMsg.getText().toString());
					}
					else
					{
						oSharedPreferences.SetBooleanPreferences("UseSmsLocator", false);
					}
				}
				else
				{
					// This branch writes only UseFindMyAndroid, so UseSmsLocator and the stored
					// messages keep their values.
					oSharedPreferences.SetBooleanPreferences("UseFindMyAndroid", false);
				}

				// Runs after the preferences are written, because TrackFindMyAndroid reads
				// UseSmsLocator back from them.
				TrackFindMyAndroid(oSharedPreferences);				
				finish();
			}
		});

		tvFindMyAndroidNow.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Opens ShowAuthorizedWebView and asks oUtility for an authorization token.
				// Nothing is saved from this link.
				ShowAuthorizedWebView oShowAuthorizedWebView = new ShowAuthorizedWebView(mContext, true);
				oShowAuthorizedWebView.start();
				oUtility.GetAuthorizationToken(true);
			}
		});
		
		// restore saved settings
		String locateMsgString = oSharedPreferences.GetStringPreferences("SmsLocateMsg", null);
		String ringMsgString = oSharedPreferences.GetStringPreferences("SmsRingMsg", null);

		// Calling setText fires the text watchers, which can disable Done when only one message
		// was stored.
		if (!oUtility.isNullOrEmpty(locateMsgString))
			etSmsLocateMsg.setText(locateMsgString);
		
		if (!oUtility.isNullOrEmpty(ringMsgString))
			etSmsRingMsg.setText(ringMsgString);
		
		// Checking the box fires the SMS listener, which enables the message fields and focuses
		// the first one when the device has an IMEI.
		if (isUseSmsLocator)
			chkUseSmsLocator.setChecked(true);
		
		// Calling setChecked(true) here also fires the Find My Android listener. The block then
		// sets the SMS controls from the saved SMS flag and shows the link.
		if (isUseMyAndroidEnabled)
		{
			chkUseFindMyAndroid.setChecked(true);
			tvFindMyAndroidNow.setVisibility(View.VISIBLE);

			if (hasIMEI)
			{
				chkUseSmsLocator.setEnabled(true);
				if (isUseSmsLocator)
				{
					chkUseSmsLocator.setChecked(true);
					etSmsLocateMsg.setEnabled(true);
					etSmsRingMsg.setEnabled(true);
					etSmsLocateMsg.requestFocus();
					etSmsLocateMsg.setSelection(etSmsLocateMsg.getText().length());

				}
				else
				{
					etSmsLocateMsg.setEnabled(false);
					etSmsRingMsg.setEnabled(false);
				}
			}
		}
		else
		{
			// With the feature off, the link is hidden and the SMS controls start disabled.
			tvFindMyAndroidNow.setVisibility(View.GONE);
			if (hasIMEI)
			{
				chkUseSmsLocator.setEnabled(false);
				etSmsLocateMsg.setEnabled(false);
				etSmsRingMsg.setEnabled(false);
			}
		}
		
		// Done is enabled at the end, whatever the text watchers decided while the messages were
		// being restored.
		btnDone.setEnabled(true);
	}
	
	
	
	
	/**
	 * For LocationServicesUnavailable, the dialog offers only OK, which unchecks both boxes. For
	 * the other types, it offers to open the matching system settings screen or Cancel, which
	 * unchecks both. Dismissing the dialog also unchecks both. Opening settings leaves the boxes
	 * as they are, so the user can press Done again on return.
	 */
	private void vSettingsDisabledDialog(String title, String Msg, final SettingsType settingsType)
	{
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(Msg);
		// The boxes are looked up again by id because the SMS checkbox is local to onCreate.
		final CheckBox chkUseFindMyAndroid = (CheckBox) findViewById(R.id.chkSettingsUseFindMyAndroid);
		final CheckBox chkUseSmsLocator = (CheckBox) findViewById(R.id.chkSettingsUseSmsLocator);

		if (settingsType != SettingsType.LocationServicesUnavailable)
		{
			dialog.setPositiveButton(R.string.DialogButtonGotoSettings, new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (settingsType == SettingsType.LocationServices)
					{
						//Invoke Location settings
						Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(myIntent);
					}
					else if (settingsType == SettingsType.BackgroundData)
					{
						//Invoke Background Data Settings
						Intent i = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
						startActivity(i);
					}
				}
			});
			
			dialog.setNegativeButton(R.string.general_Cancel, new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					chkUseFindMyAndroid.setChecked(false);
					chkUseSmsLocator.setChecked(false);
				}
			});
		}
		
		else
		{
			dialog.setPositiveButton(R.string.general_OK, new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					chkUseFindMyAndroid.setChecked(false);
					chkUseSmsLocator.setChecked(false);
				}
			});
		}

		dialog.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				chkUseFindMyAndroid.setChecked(false);
				chkUseSmsLocator.setChecked(false);
			}
		});

		dialog.show();
	}


	/**
	 * Sends one event for FindMyAndroid, valued 1 or 0. When the box is checked, it first sends an
	 * SMS locator event with the stored flag. For example, both on sends SMS 1 then FindMyAndroid
	 * 1, and off sends only FindMyAndroid 0.
	 */
	private void TrackFindMyAndroid(G9SharedPreferences oSharedPreferences)
	{
		gaTracker tracker = new gaTracker(this);

		String Category = getString(R.string.Settings);
		String FindMyAndroid_Setting = getString(R.string.FindMyAndroid);
		Long FindMyAndroidValue = 0L;
		
		if (chkUseFindMyAndroid.isChecked())
		{
			FindMyAndroidValue = 1L;
			Boolean SMSLocator = oSharedPreferences.GetBooleanPreferences("UseSmsLocator", false);
			Long SMSValue = SMSLocator == false ? 0L : 1L;
			String SMS_Setting = getString(R.string.SMSLocator);

			tracker.SettingsChecked(Category, SMS_Setting, SMSValue);
		}

		tracker.SettingsChecked( Category, FindMyAndroid_Setting, FindMyAndroidValue);
	}



	/**
	 * Chooses which buttons vSettingsDisabledDialog shows and which settings screen it opens.
	 */
	private enum SettingsType
	{
		LocationServices,
		BackgroundData,
		LocationServicesUnavailable
	}
}
