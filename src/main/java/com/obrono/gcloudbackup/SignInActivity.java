/*
 * Collects an email and password, checks them locally, then authenticates on a background thread
 * through the user manager, which vPrepareLogin first fills with the typed credentials and device
 * details. Results come back through two handlers: message 0 on hSignInHandler saves the
 * credentials, picks the stored device entry flagged as this one and opens HandleDeviceActivity,
 * while any error code goes to the base activity's hBaseActivity. A not-latest-device answer makes
 * the manager copy the device and authenticate once more. A one-shot battery receiver fills level
 * so it can be sent with the device details.
 */
package com.obrono.gcloudbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.util.ArrayList;
import java.util.Locale;

public class SignInActivity extends BaseActivity implements OnClickListener,
		OnKeyListener {

	private EditText tbEmailAddress, tbPassword;
	private Button btnLogin, btnCancel;
	/**
	 * Battery percentage sent at login; it stays -1 until a battery broadcast arrives with a
	 * usable level and scale.
	 */
	private int level = -1; // initiate value of int level
	private UserManager oUserManager;
	private G9SharedPreferences oSharedPreferences;
	private G9Utility oUtility;
	private G9Log oG9Log;
	private DataStorage oDataStorage;
	private ArrayList<DeviceInfo> arDeviceInfo;
	
	/**
	 * Runs on the main thread and handles only what == 0, which is sent after a successful
	 * authentication; other messages are ignored here.
	 */
	private Handler hSignInHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {				
				vRemoveProgressDialog();
				
				// Stores the values vPrepareLogin copied into the manager at submit time, not
				// values re-read from the views.
				oSharedPreferences.SetStringPreferences(G9Constant.USER_NAME, oUserManager.sEmailAddress);
				oSharedPreferences.SetStringPreferences(G9Constant.PASSWORD, oUserManager.sPassword);
				oSharedPreferences.SetBooleanPreferences(G9Constant.MULTIPLE_DEVICE_MIGRATION, true);
                
				arDeviceInfo = oDataStorage.arReadDeviceInfoList();									

				boolean bIsSameDevice = false;
				// Only the first entry flagged as this device is used, and break stops there; an
				// empty list leaves bIsSameDevice false, so LoginStatus becomes 2.
				for (DeviceInfo oDeviceInfo : arDeviceInfo) {
					if(oDeviceInfo.getThisDevice()) {
						
						bIsSameDevice = true;
						
						oSharedPreferences.SetStringPreferences(G9Constant.DEVICE_ID, oDeviceInfo.getDeviceID());
						oSharedPreferences.SetStringPreferences(G9Constant.DEVICE_USED_SPACE,String.valueOf(oDeviceInfo.getUsedSpace()));
						oSharedPreferences.SetStringPreferences(G9Constant.UPLOADED_FILE,String.valueOf(oDeviceInfo.getTotalCount()));
						
						// A null or empty stored setting falls back to the default selections, so
						// the manager is always given settings to parse.
						if(!oUtility.isNullOrEmpty(oDeviceInfo.getDeviceSetting()))
							oUserManager.vParseDeviceSettings(oDeviceInfo.getDeviceSetting());
						else
							oUserManager.vParseDeviceSettings(G9Constant.SETTINGS_DEFAUL_SELECTIONS);
						
						break;
					}
				}
				
                Intent intent = new Intent(SignInActivity.this , HandleDeviceActivity.class);
                // 1 = same device logged in, 2 = different device logged in
                if(bIsSameDevice)
                	intent.putExtra("LoginStatus", 1);
                else 
                	intent.putExtra("LoginStatus", 2);
				startActivity(intent);				
				// Closes the earlier login screen as well; the static reference is checked because
				// it can be null.
				if(LoginActivity.mContext != null)
					LoginActivity.mContext.finish();				
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sign_in);
		oSharedPreferences = new G9SharedPreferences(this);
		oUtility = new G9Utility(this);
		oUserManager = new UserManager(this);
		oDataStorage = new DataStorage(this);
		// Registered during creation so that level can be filled in before the user submits; if no
		// broadcast has arrived by then, -1 is sent.
		vBatteryLevel();
		vSetControlsHandlersAndValues();

		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(SignInActivity.class);

		if (!oUtility.bIsTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Both flags are forced to true on every creation of this screen, overwriting any earlier
		// stored value.
		oSharedPreferences.SetBooleanPreferences(G9Constant.IS_TRIAL,true);
		oSharedPreferences.SetBooleanPreferences(G9Constant.ISHTTPSSUPPORTED,true);
		oG9Log.Log("LoginActivity::onCreate:: IS_TRIAL = " + String.valueOf(oSharedPreferences.GetBooleanPreferences(G9Constant.IS_TRIAL, true)));
		
		Bundle extras = getIntent().getExtras(); 
		// Shown when the screen is opened after a forced sign-out or because another device is now
		// the latest; NotLatestDevice selects the other-device message, otherwise the
		// password-changed text is used.
		if(extras!=null && (extras.getBoolean("ForcedSignout") || extras.getBoolean("NotLatestDevice"))){			
			
			G9NotificationManager oNotificationManager = new G9NotificationManager(this);
			oNotificationManager.clearNotification();
			
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(android.R.string.dialog_alert_title);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setMessage(extras.getBoolean("NotLatestDevice") ? getString(R.string.login_OtherDevice) : getString(R.string.login_PasswordChnaged));			
			dialog.setPositiveButton(R.string.general_OK, null);
			
			dialog.show();			
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AnimateBack();
	}

	/**
	 * Reacts only to ACTION_DOWN, so one Enter press submits once; returning false lets the key
	 * event go on to default handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			vValidateSignUpFields();
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			vValidateSignUpFields();
			break;
		case R.id.btnCancel:
			finish();
			AnimateBack();
			break;
		}
	}

	/**
	 * Checks run in order: both fields non-empty, then a valid email, then a password of at least
	 * 6 characters (a length of 5 is rejected). Only after all three pass is the progress dialog
	 * shown and authentication started.
	 */
	private void vValidateSignUpFields() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tbPassword.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(tbEmailAddress.getWindowToken(), 0);

		if (tbPassword.getText().length() > 0
				&& tbEmailAddress.getText().length() > 0) {
			if (!GSUtilities.bIsValidEmail(tbEmailAddress.getText()))
				Toast.makeText(this,
						getString(R.string.signUp_InvalidEmailAddress),
						Toast.LENGTH_SHORT).show();
			else if (tbPassword.getText().length() <= 5)
				Toast.makeText(this, getString(R.string.signUp_PasswordLength),
						Toast.LENGTH_SHORT).show();
			else {
				super.vShowProgressDialog(
						getString(R.string.login_Authhnticating), false);
				// Authentication runs off the main thread, and its outcome reaches the UI only
				// through messages to the two handlers.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						// Called inside the thread, so the field text and battery level are taken
						// at the moment the attempt starts.
						vPrepareLogin();
						try {
							oUserManager.authenticateUser(true);
							if (oUserManager.nErrorCode == G9Constant.SUCCESS) {
								hSignInHandler.sendEmptyMessage(0);
							} else if(oUserManager.nErrorCode == G9Constant.NOT_LATEST_DEVICE_ERROR) {
								oUserManager.vCopyDevice();
								vAuthenticateCopyDevice();
							} else {
								hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
							}
						} catch (CustomExceptions e) {
							if (e.getErrorCode() == G9Constant.SSL_ERROR){ //If an SSL Exception throws, retry once over HTTPS
								
								// The retry repeats the same three-way outcome handling, and an
								// exception on this second attempt ends the login with its error
								// code.
								try {
									oSharedPreferences.SetBooleanPreferences(G9Constant.ISHTTPSSUPPORTED, true);
									oUserManager.authenticateUser(true);
									if (oUserManager.nErrorCode == G9Constant.SUCCESS) {
										hSignInHandler.sendEmptyMessage(0);
									} else if(oUserManager.nErrorCode == G9Constant.NOT_LATEST_DEVICE_ERROR) {
										oUserManager.vCopyDevice();
										vAuthenticateCopyDevice();
									} else {
										hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
									}
								} catch (CustomExceptions sslEx) {
									hBaseActivity.sendEmptyMessage(sslEx.getErrorCode());		
								}								
							} else {
								hBaseActivity.sendEmptyMessage(e.getErrorCode());								
							}
						}	
					}
				});
				thread.start();
			}
		} else
			Toast.makeText(this, getString(R.string.signUp_AllFieldsAreRequired), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A failed copy reports its own code. Otherwise authentication is tried once more, and any
	 * result other than success, including another not-latest answer, is reported as an error
	 * rather than copied again.
	 */
	private void vAuthenticateCopyDevice() {		
		if (oUserManager.nErrorCode == G9Constant.SUCCESS) {
			try {
				oUserManager.authenticateUser(true);
				if (oUserManager.nErrorCode == G9Constant.SUCCESS) {
					hSignInHandler.sendEmptyMessage(0);
				} else {
					hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
				}
			} catch (CustomExceptions e) {
				hBaseActivity.sendEmptyMessage(e.getErrorCode());
			}
		} else {
			hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
		}
	}

	@SuppressWarnings("deprecation")
	private void vSetControlsHandlersAndValues() {
		tbEmailAddress = (EditText) findViewById(R.id.tbUserName);

		tbPassword = (EditText) findViewById(R.id.tbPassword);
		tbPassword.setTypeface(Typeface.DEFAULT);
		// Only the password field listens for Enter, so submitting from the email field needs the
		// login button.
		tbPassword.setOnKeyListener(this);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Fills the manager's public fields before each attempt; the device ID is reset to empty every
	 * time.
	 */
	private void vPrepareLogin() {
		oUserManager.sDeviceID = "";
		oUserManager.sAndroidVersion = Build.VERSION.RELEASE;
		oUserManager.sEmailAddress = tbEmailAddress.getText().toString();
		oUserManager.sIMEI = oUtility.sGetPhoneIMEI();
		oUserManager.sManufacturer = Build.BRAND;
		oUserManager.sModelNumber = Build.MODEL;
		oUserManager.sPassword = tbPassword.getText().toString();
		oUserManager.sSerialNumber = oUtility.sGetPhoneSerialNumber();
		oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
		oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
		oUserManager.sConnectionType = oUtility.sGetConnectionType();
		oUserManager.sBatteryLevel = String.valueOf(level);
	}

	public void ForgetPassword_OnClick(View view) {

		try {
			// Opens the link in another app; if no app can handle it, startActivity throws and the
			// browser error dialog is shown instead.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ForgetPasswordURL)));
			startActivity(browserIntent);
			
		} catch (Exception e) {
			vShowDialog(getString(R.string.error_AppError_Title), String.format(getString(R.string.error_AppError_Msg),
							getString(R.string.error_BrowserAppError)));
		}
	}

	public void SigninTrouble_OnClick(View view) {

		try {
			// Same pattern as ForgetPassword_OnClick, using the sign-in trouble link.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.SigninTroubleURL)));
			startActivity(browserIntent);

		} catch (Exception e) {
			vShowDialog(getString(R.string.error_AppError_Title),String.format(getString(R.string.error_AppError_Msg),
													getString(R.string.error_BrowserAppError)));

		}
	}

	private void vShowDialog(String Title, String Msg) {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle(Title);
		dialog.setMessage(Msg);
		dialog.setPositiveButton(R.string.general_OK, null);
		dialog.show();
	}

	private void vBatteryLevel() {
		BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				try {

					// Unregisters on the first broadcast so the level is read only once;
					// ACTION_BATTERY_CHANGED is sticky, so this normally fires right after
					// registration.
					unregisterReceiver(this);
					int rawlevel = intent.getIntExtra("level", -1);
					int scale = intent.getIntExtra("scale", -1);
					if (rawlevel >= 0 && scale > 0) {
						// Integer percentage, for example a level of 45 with a scale of 100 gives
						// 45, and 3 with 7 gives 300 / 7 = 42; a missing level or a scale of 0
						// keeps the previous value.
						level = (rawlevel * 100) / scale;
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		};
		IntentFilter batteryLevelFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Uses the same fade pair as AnimateBack, applied when the screen starts.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);		
	}

	private void AnimateBack() {
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);		
	}

}
