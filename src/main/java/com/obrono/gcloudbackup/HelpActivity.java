/*
 * Shows a help screen with seven question-and-answer texts and a license-key button, whose action
 * depends on the IsRegistration extra. During registration the button returns a result with
 * HaveLicenseKey set and finishes. Otherwise it opens a dialog where a numeric key is typed and
 * sent through UserManager on a background thread, and the outcome comes back to the UI thread
 * through hUpdateLicenseHandler. Shared preferences supply the stored credentials and license
 * state, and on success they receive the new key and a cleared trial flag.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsToast;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

public class HelpActivity extends BaseActivity
{
	private Button btnHaveLicenseKey;
	private TextView txtFirstQuestion, txtFirstAnswer, txtSecondQuestion, txtSecondAnswer, txtThirdQuestion, txtThirdAnswer, txtFourthQuestion, txtFourthAnswer, txtFifthQuestion, txtFifthAnswer,
			txtSixthQuestion, txtSixthAnswer, txtSeventhQuestion, txtSeventhDescription, txtSeventhAnswer;
	
	private G9Log oG9Log;
	/**
	 * Defaults to true, and onCreate also defaults the extra to true, so an intent without
	 * IsRegistration behaves as the registration flow.
	 */
	private boolean bIsRegistration = true;
	private G9SharedPreferences oSharedPreferences;
	private G9Utility oUtility;
	private UserManager oUserManager;
	/**
	 * Created by the dialog's OK button just before the worker thread starts and dismissed by
	 * hUpdateLicenseHandler, so it must exist before any message reaches the handler.
	 */
	private CustomProgressDialog pdLoadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(HelpActivity.class);
		
		bIsRegistration = getIntent().getBooleanExtra("IsRegistration", true);
		
		oSharedPreferences = new G9SharedPreferences(this);
		oUtility = new G9Utility(this);
		// Phones are locked to portrait; tablets keep whatever orientation the system gives.
		if (!oUtility.bIsTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		btnHaveLicenseKey = (Button) findViewById(R.id.btnHaveLicenseKey);
		txtFirstQuestion = (TextView) findViewById(R.id.txtFirstQuestion);
		// Each question, answer and description view is made multi-line so long help texts wrap
		// instead of being cut to one line.
		txtFirstQuestion.setSingleLine(false);
		txtFirstAnswer = (TextView) findViewById(R.id.txtFirstAnswer);
		txtFirstAnswer.setSingleLine(false);
		txtSecondQuestion = (TextView) findViewById(R.id.txtSecondQuestion);
		txtSecondQuestion.setSingleLine(false);
		txtSecondAnswer = (TextView) findViewById(R.id.txtSecondAnswer);
		txtSecondAnswer.setSingleLine(false);
		txtThirdQuestion = (TextView) findViewById(R.id.txtThirdQuestion);
		txtThirdQuestion.setSingleLine(false);
		txtThirdAnswer = (TextView) findViewById(R.id.txtThirdAnswer);
		txtThirdAnswer.setSingleLine(false);
		txtFourthQuestion = (TextView) findViewById(R.id.txtFourthQuestion);
		txtFourthQuestion.setSingleLine(false);
		txtFourthAnswer = (TextView) findViewById(R.id.txtFourthAnswer);
		txtFourthAnswer.setSingleLine(false);
		txtFifthQuestion = (TextView) findViewById(R.id.txtFifthQuestion);
		txtFifthQuestion.setSingleLine(false);
		txtFifthAnswer = (TextView) findViewById(R.id.txtFifthAnswer);
		txtFifthAnswer.setSingleLine(false);
		txtSixthQuestion = (TextView) findViewById(R.id.txtSixthQuestion);
		txtSixthQuestion.setSingleLine(false);
		txtSixthAnswer = (TextView) findViewById(R.id.txtSixthAnswer);
		txtSixthAnswer.setSingleLine(false);
		txtSeventhQuestion = (TextView) findViewById(R.id.txtSeventhQuestion);
		txtSeventhQuestion.setSingleLine(false);
		txtSeventhAnswer = (TextView) findViewById(R.id.txtSeventhAnswer);
		txtSeventhAnswer.setSingleLine(false);
		txtSeventhDescription = (TextView) findViewById(R.id.txtSeventhDescription);
		txtSeventhDescription.setSingleLine(false);
		
		// With no stored key outside registration, the button text and third answer switch to the
		// submit-key wording, because the button will open the key dialog rather than return to
		// sign-in.
		if (GSUtilities.isNullOrEmpty(oSharedPreferences.GetStringPreferences(G9Constant.LICENSE_KEY, null)) && !bIsRegistration)
		{
			btnHaveLicenseKey.setText(getString(R.string.help_AlreadyHaveLicenseKeySubmit));
			txtThirdAnswer.setText(R.string.help_ThirdAnswerAlt);
		}
		
		// A stored key hides the button and third question, but the IS_TRIAL check below runs
		// afterwards and sets the same three views again, so their final visibility follows the
		// trial flag.
		if (!GSUtilities.isNullOrEmpty(oSharedPreferences.GetStringPreferences(G9Constant.LICENSE_KEY, null)))
		{
			btnHaveLicenseKey.setVisibility(View.GONE);
			txtThirdQuestion.setVisibility(View.GONE);
			txtThirdAnswer.setVisibility(View.GONE);
		}
		
		// The trial flag defaults to true, so with no stored value the button and third question
		// are shown.
		if (!oSharedPreferences.GetBooleanPreferences(G9Constant.IS_TRIAL,true))
		{
			btnHaveLicenseKey.setVisibility(View.GONE);
			txtThirdQuestion.setVisibility(View.GONE);
			txtThirdAnswer.setVisibility(View.GONE);
		}
		else
		{
			btnHaveLicenseKey.setVisibility(View.VISIBLE);
			txtThirdQuestion.setVisibility(View.VISIBLE);
			txtThirdAnswer.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Click handler for the license button, taking the clicked View. In registration it hands
	 * RESULT_OK with HaveLicenseKey=true back to the caller and closes; otherwise it asks for the
	 * key on this screen.
	 */
	public void vHaveLicenseKey(View view)
	{
		if (bIsRegistration)
		{
			Intent oIntent = new Intent(this, SignInActivity.class);
			oIntent.putExtra("HaveLicenseKey", true);
			setResult(RESULT_OK, oIntent);
			finish();
		}
		else
		{
			vShowLicenseKeyDialog();
		}
	}
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * that thread's looper and handleMessage runs on the UI thread, where dialogs and activities
	 * can be started.
	 */
	private Handler hUpdateLicenseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message m)
		{
			pdLoadingView.dismiss();
			CustomDialog dialog = new CustomDialog(HelpActivity.this);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			// Only what==0 is handled, the single value the worker thread sends; any other code
			// still dismisses the progress dialog but shows nothing.
			if (m.what == 0)
			{
				// oUserManager was created and filled by the worker thread before it sent the
				// message, so its result fields are set by the time they are read here.
				switch (oUserManager.eAuthenticateMessage)
				{
					case Success:
						// On success the intent data is filled from the stored upload status and
						// file, the new key is saved, the trial flag is cleared, and the dashboard
						// replaces this screen.
						GSUtilities.vFillIntentData(HelpActivity.this, oSharedPreferences.GetStringPreferences(G9Constant.UPLOAD_STATUS, ""), oSharedPreferences.GetStringPreferences(G9Constant.CURRENT_FILE_UPLOADED, ""), "4");// page [4=dashboard]
						oSharedPreferences.SetStringPreferences(G9Constant.LICENSE_KEY, oUserManager.sLicenseKey);
						G9SharedPreferences oG9SharedPreferences = new G9SharedPreferences(HelpActivity.this);
						oG9SharedPreferences.SetBooleanPreferences(G9Constant.IS_TRIAL, false);
						oG9Log.Log("HelpActivity::handleMessage:: IS_TRIAL = "+oSharedPreferences.GetBooleanPreferences(G9Constant.IS_TRIAL, true));
						Intent oIntent = new Intent(HelpActivity.this, DashboardContainerActivity.class);
						startActivity(oIntent);
						finish();
						break;
					case AuthenticationError:
						// An authentication failure ends the user session through oUtility.
						oUtility.vLogoutUserSession((oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.NotLatestDevice) ? true : false);
						break;
					case NetworkErorr:
						dialog.setTitle(HelpActivity.this.getString(R.string.error_NetworkErorrTitle));
						dialog.setMessage(R.string.error_NetworkErorrDescription);
						dialog.show();
						break;
					// Both license failures share one error message.
					case InvalidLicenceKey:
					case LicenceKeyError:
						dialog.setTitle(HelpActivity.this.getString(R.string.error_LicenceErorrTitle));
						dialog.setMessage(R.string.error_LicenceErorrDescription);
						dialog.show();
						break;
					default:
						dialog.setTitle(HelpActivity.this.getString(R.string.error_GeneralErorrTitle));
						dialog.setMessage(R.string.error_GeneralErorrDescription);
						dialog.show();
						break;
				}
			}
		}
	};
	private void vShowLicenseKeyDialog()
	{
		View view = View.inflate(this, R.layout.setting_license_key_dialog, null);
		final EditText txtLicenseKey = (EditText) view.findViewById(R.id.txtLicenseKey);
		// The key field accepts digits only, and an empty entry is rejected with a toast before
		// any network call.
		txtLicenseKey.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtLicenseKey.setSingleLine(false);
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.setting_LicenseKeyDialogTitle);
		dialog.setContentView(view);
		dialog.setPositiveButton(R.string.general_OK, new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (txtLicenseKey.getText().toString().equals(""))
				{
					IcsToast.makeText(HelpActivity.this, getString(R.string.signUp_LicenseFieldsRequired), Toast.LENGTH_LONG).show();
				}
				else
				{
					pdLoadingView = new CustomProgressDialog(HelpActivity.this);
					pdLoadingView.setMessage(R.string.dataSelection_RestartServiceWait);
					pdLoadingView.show();
					// The license update runs off the UI thread: the entered key plus the stored
					// user name, password and device id go into a new UserManager, with empty
					// strings used when a preference is absent.
					Thread rTemp = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							oUserManager = new UserManager(HelpActivity.this);
							oUserManager.sLicenseKey = txtLicenseKey.getText().toString();
							oUserManager.sEmailAddress = oSharedPreferences.GetStringPreferences(G9Constant.USER_NAME, "");
							oUserManager.sPassword = oSharedPreferences.GetStringPreferences(G9Constant.PASSWORD, "");
							oUserManager.sDeviceID = oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "");
							/**
							 * Auth new license key
							 */
							oUserManager.vUpdateUserLicenceKey();
							// Sent after vUpdateUserLicenceKey returns, whatever its outcome; the
							// handler reads that outcome from eAuthenticateMessage.
							hUpdateLicenseHandler.sendEmptyMessage(0);
						}
					});
					rTemp.start();
				}
			}
		});
		dialog.setNegativeButton(R.string.general_Cancel, null);
		dialog.show();
	}
	
	public void vGoToGCloudClient(View view)
	{
		// Opens the URL held in the GCloudClientLogin string resource in whichever app handles
		// ACTION_VIEW.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.GCloudClientLogin)));
		startActivity(browserIntent);
	}
}
