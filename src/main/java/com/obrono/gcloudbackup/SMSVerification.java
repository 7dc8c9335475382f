/*
 * Runs phone-number verification for a BaseActivity. It shows SmsDialog screens to send a code,
 * edit the number or report an existing account, and puts a code-entry layout into the given
 * FrameLayout. Each six-digit code goes out through SendSMSTask as a POST to a REST service. Sent
 * codes build up in the static arActivationCode list and in shared preferences, which also hold
 * the pending number, country code, attempt counter and send time, so the flow can resume later.
 * When login_type is 1, success hands off to LoginProcessComplement. Otherwise
 * UpdatePhoneNumberTask updates the server, then the Credentials API entry is deleted and re-saved
 * under the new number, and handleSuccess finishes the activity.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrono.Adapter.CountiresSpinnerAdapter;
import com.obrono.Entity.Country;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.SmsDialog;
import com.obrono.Utility.CountryUtils;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Implements the Google API client callbacks only so it can be passed to the builder in
 * buildCredentialApiClient; the three callback bodies are empty.
 */
@SuppressWarnings("deprecation")
public class SMSVerification implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * The most recently generated or restored code; every accepted code is also kept in
	 * arActivationCode.
	 */
	private String sActivationCode = "";
	private SendSMSTask oSendSMSTask;
	private UpdatePhoneNumberTask oUpdatePhoneNumber;

	private BaseActivity mContext;
	private SmsDialog main_dialog;

	private TextView txtText1, txtText2, txtText3, txtText4, txtPhoneFixed, tvSmsVereficationNote;
	private EditText tbPhone, tbActivationCode;
	private Button btnActivateProduct, btnResendActivationCode, btnSignIn, btnAnotherNumber;
	private Spinner spinner_countries;

	/**
	 * Static, so it is shared by all instances: each constructor replaces it, doFinalize sets it
	 * to null, and activateProduct and sendVerificationSMS recreate it when null.
	 */
	public static ArrayList<String> arActivationCode;
	/**
	 * lastPhoneNumVerified is set after each send and used by sendVerificationCode to apply the
	 * five-minute wait only to the same number.
	 */
	private String sPhoneNum, sCountrycode, lastPhoneNumVerified;
	private long activationSmsWaitingSpan;
	private int nLoginType;
	private G9Log oG9Log;

	/**
	 * Request code passed to startResolutionForResult when saving a credential needs user
	 * confirmation; onActivityResult handles the answer.
	 */
	public static final int REQUEST_SAVE_PASSWORD = 5567;
	private GoogleApiClient mCredentialsApiClient;
	private FrameLayout flRootView;
	private CountiresSpinnerAdapter spinnerAdapter;

	/**
	 * Restores the pending number and country code from preferences; if no country code is stored,
	 * the device's current country code is used so that getPhoneNumberText always has a prefix.
	 */
	public SMSVerification(BaseActivity context, FrameLayout rootView) {
		mContext = context;
		this.flRootView = rootView;
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(getClass());
		arActivationCode = new ArrayList<String>();

		nLoginType = mContext.mSharedPreferences.getPreferences("login_type", 0);
		sPhoneNum = mContext.mSharedPreferences.getPreferences("phone_number_temp", "");
		sCountrycode = mContext.mSharedPreferences.getPreferences("country_code_number", "");

		if (GSUtilities.isNullOrEmpty(sCountrycode))
			sCountrycode = CountryUtils.getCurCountryCode(context);

		buildCredentialApiClient();
	}

	/**
	 * enableAutoManage ties the client's connect and disconnect to the activity lifecycle, with 16
	 * as its auto-manage id; stopAutoManage must later be called on the same activity before the
	 * client is dropped.
	 */
	private void buildCredentialApiClient() {
		mCredentialsApiClient = new GoogleApiClient.Builder(mContext).addConnectionCallbacks(this)
				.enableAutoManage(mContext, 16, this).addApi(Auth.CREDENTIALS_API).build();
	}

	/**
	 * Entry point. With login_type 1 and a code already stored from an earlier session, the code
	 * is put back into the list so it still matches, and the entry screen opens without sending a
	 * new SMS.
	 */
	public void verifyPhoneNumber() {
		//Set status to loginstatus helper
		if(nLoginType == 1){
			mContext.mSharedPreferences.setPreferences("LoginStatus", 4);
		}
		sActivationCode = mContext.mSharedPreferences.getPreferences("activation_code_stored", "");
		if (!GSUtilities.isNullOrEmpty(sActivationCode) && nLoginType == 1) {
			arActivationCode.add(sActivationCode);
			showEnterActivationCodeDialog();
		} else
			showSendActivationCodeDialog();
	}

	/**
	 * Send screen: the number is shown read-only, and the input box and country spinner are
	 * hidden. Cancelling leaves the flow, going back to sign-up for login_type 1 or finishing the
	 * activity otherwise.
	 */
	private void showSendActivationCodeDialog() {

		if (main_dialog != null)
			main_dialog.dismiss();

		// Clears the old view references and empties flRootView, so the code-entry layout from
		// showEnterActivationCodeDialog does not stay under the dialog.
		resetView();

		main_dialog = new SmsDialog(mContext);
		main_dialog.setContentView(R.layout.send_activation_code_dialog_layout);
		main_dialog.setTitle(R.string.sms_verification_send_activation_code_title1);
		main_dialog.setCanceledOnTouchOutside(false);
		// The false argument is passed to SmsDialog alongside the listener; sendVerificationCode
		// itself replaces this dialog with the next screen.
		main_dialog.setPositiveButton(R.string.send_activation_code_txt, new View.OnClickListener() {
			public void onClick(View v) {
				sendVerificationCode();
			}
		}, false);

		main_dialog.setNegativeButton(R.string.edit_number_txt, new View.OnClickListener() {
			public void onClick(View v) {
				showEditPhoneNumberDialog();
			}
		});

		main_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (nLoginType == 1)
					showSignUp();
				else
					mContext.finish();
			}
		});

		main_dialog.show();

		// Views are looked up after show() because the dialog content is inflated by
		// setContentView on the same layout used by the edit screen.
		txtText1 = (TextView) main_dialog.findViewById(R.id.txtText1);
		txtText2 = (TextView) main_dialog.findViewById(R.id.txtText2);
		txtPhoneFixed = (TextView) main_dialog.findViewById(R.id.txtPhoneFixed);
		tbPhone = (EditText) main_dialog.findViewById(R.id.tbPhone);
		spinner_countries = (Spinner) main_dialog.findViewById(R.id.spinner_countries_code);

		txtPhoneFixed.setText(getPhoneNumberText());
		tbPhone.setVisibility(View.GONE);
		spinner_countries.setVisibility(View.GONE);

		txtText1.setGravity(Gravity.START);

		handleTextSize();
	}

	private String getPhoneNumberText() {
		return "+" + sCountrycode + " " + sPhoneNum;
	}

	/**
	 * Reuses the send layout, but shows the editable number and the country spinner instead of the
	 * fixed text. Cancel and back both return to the send screen rather than leaving the flow.
	 */
	private void showEditPhoneNumberDialog() {

		if (main_dialog != null)
			main_dialog.dismiss();

		resetView();

		main_dialog = new SmsDialog(mContext);
		main_dialog.setContentView(R.layout.send_activation_code_dialog_layout);
		main_dialog.setTitle(R.string.sms_verification_edit_phone_number_title1);
		main_dialog.setPositiveButton(R.string.send_activation_code_txt, new View.OnClickListener() {
			public void onClick(View v) {
				// This local sCountrycode shadows the field, so the comparison and assignment
				// below go through SMSVerification.this.
				Country mCountry = (Country) spinner_countries.getSelectedItem();
				String sCountrycode = mCountry.getCode();
				String sPhone = GSUtilities.sGetTrimmedPhoneNum(tbPhone.getText());
				if (!CountryUtils.isValidPhoneNumber(mContext, sCountrycode, sPhone)) {
					mContext.showToast(R.string.invalid_phone_number);
					tbPhone.requestFocus();
				} else {
					// A changed number or country discards every code sent so far, in memory and
					// in preferences, so a code sent to the old number can no longer activate the
					// new one.
					if (!sPhoneNum.equals(sPhone) || !SMSVerification.this.sCountrycode.equals(sCountrycode)) {
						// delete the verification code for the old sPhone number
						arActivationCode = new ArrayList<String>();
						mContext.mSharedPreferences.removePref("activation_code_stored");
					}
					sPhoneNum = sPhone;
					SMSVerification.this.sCountrycode = sCountrycode;
					// The new number is saved as the pending value before sending, so
					// UpdatePhoneNumberTask and a later restart read the same number.
					mContext.mSharedPreferences.setPreferences("phone_number_temp", sPhoneNum);
					mContext.mSharedPreferences.setPreferences("country_code_number", sCountrycode);
					sendVerificationCode();
				}
			}
		}, false);

		main_dialog.setNegativeButton(R.string.general_Cancel, new View.OnClickListener() {
			public void onClick(View v) {
				showSendActivationCodeDialog();
			}
		});

		main_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				showSendActivationCodeDialog();
			}
		});

		main_dialog.show();

		txtText1 = (TextView) main_dialog.findViewById(R.id.txtText1);
		txtText2 = (TextView) main_dialog.findViewById(R.id.txtText2);
		txtPhoneFixed = (TextView) main_dialog.findViewById(R.id.txtPhoneFixed);
		tbPhone = (EditText) main_dialog.findViewById(R.id.tbPhone);
		spinner_countries = (Spinner) main_dialog.findViewById(R.id.spinner_countries_code);

		txtPhoneFixed.setVisibility(View.GONE);
		tbPhone.setText(sPhoneNum);
		// Puts the cursor at the end of the prefilled number.
		tbPhone.setSelection(tbPhone.length());
		// The adapter is built once per instance and reused each time the edit screen opens.
		if (spinnerAdapter == null)
			spinnerAdapter = new CountiresSpinnerAdapter(mContext);
		spinner_countries.setAdapter(spinnerAdapter);
		spinner_countries.setSelection(CountryUtils.getCountryCodePosInList(mContext, sCountrycode));

		txtText1.setGravity(Gravity.START);

		handleTextSize();
	}

	/**
	 * Not a dialog: this layout is added straight into flRootView and stays there until the next
	 * resetView. Its buttons route through onClick.
	 */
	private void showEnterActivationCodeDialog() {
		if (main_dialog != null)
			main_dialog.dismiss();

		resetView();

		View view = mContext.inflater.inflate(R.layout.enter_activation_code_dialog_layout, flRootView, false);
		flRootView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		txtText1 = (TextView) view.findViewById(R.id.txtText1);
		txtText2 = (TextView) view.findViewById(R.id.txtText2);
		txtText3 = (TextView) view.findViewById(R.id.txtText3);
		txtText4 = (TextView) view.findViewById(R.id.txtText4);
		tvSmsVereficationNote = (TextView) view.findViewById(R.id.tvSmsVereficationNote);

		tbActivationCode = (EditText) view.findViewById(R.id.tbActivationCode);
		btnActivateProduct = (Button) view.findViewById(R.id.btnActivateProduct);
		btnResendActivationCode = (Button) view.findViewById(R.id.btnResendActivationCode);

		// swap txtText3 and txtText4 for right-to-left languages
		if (mContext.isRightToLeft) {
			txtText3.setVisibility(View.GONE);
			txtText4.setVisibility(View.VISIBLE);
		}

		txtText1.setGravity(Gravity.START);
		txtText2.setGravity(Gravity.START);
		tvSmsVereficationNote.setGravity(Gravity.START);

		// For login types other than 1, the activate button is relabelled as a submit action.
		if (nLoginType != 1)
			btnActivateProduct.setText(R.string.Submit);

		btnActivateProduct.setOnClickListener(this);
		btnResendActivationCode.setOnClickListener(this);

		handleTextSize();
	}

	/**
	 * Shown when the server answers with code 1052, mapped to 1026. For login_type 1 it offers
	 * sign-in or another number, and cancelling goes to sign-up. Otherwise those buttons are
	 * hidden, and both OK and cancel finish the activity.
	 */
	private void showExistAccountDialog() {

		if (main_dialog != null)
			main_dialog.dismiss();

		resetView();

		main_dialog = new SmsDialog(mContext);
		main_dialog.setContentView(R.layout.dialog_exist_account_layout);
		main_dialog.setCanceledOnTouchOutside(false);
		main_dialog.setTitle(R.string.exist_number_dialog_title);

		if (nLoginType == 1) {
			main_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showSignUp();
				}
			});
		} else {
			main_dialog.setPositiveButton(R.string.general_OK, new View.OnClickListener() {
				public void onClick(View v) {
					mContext.finish();
				}
			});
			main_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mContext.finish();
				}
			});
		}

		main_dialog.show();

		txtText1 = (TextView) main_dialog.findViewById(R.id.txtText1);
		txtText2 = (TextView) main_dialog.findViewById(R.id.txtText2);
		txtText3 = (TextView) main_dialog.findViewById(R.id.txtText3);
		btnSignIn = (Button) main_dialog.findViewById(R.id.btnSignIn);
		btnAnotherNumber = (Button) main_dialog.findViewById(R.id.btnAnotherNumber);

		txtText1.setGravity(Gravity.START);
		txtText2.setGravity(Gravity.START);
		txtText3.setGravity(Gravity.START);

		if (nLoginType == 1) {
			txtText3.setVisibility(View.GONE);
			btnSignIn.setOnClickListener(this);
			btnAnotherNumber.setOnClickListener(this);
		} else {
			btnSignIn.setVisibility(View.GONE);
			btnAnotherNumber.setVisibility(View.GONE);
		}

		// Only the phone prefix of the combined text is bolded: the span runs from 0 to
		// phone.length(), so the appended message stays normal weight.
		String phone = getPhoneNumberText();
		SpannableString spString = new SpannableString(phone + " "
				+ mContext.getString(R.string.exist_number_dialog_text2));
		spString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, phone.length(), 0);
		txtText2.setText(spString);

		handleTextSize();
	}

	/**
	 * Shared handler for the buttons of the existing-account dialog and the code-entry layout,
	 * which register this object as their listener; resend goes back to the send screen rather
	 * than sending directly.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSignIn:
			showSignIn();
			break;
		case R.id.btnAnotherNumber:
			showSignUp();
			break;
		case R.id.btnActivateProduct:
			activateProduct();
			break;
		case R.id.btnResendActivationCode:
			showSendActivationCodeDialog();
			break;
		}
	}

	/**
	 * Opens MainActivity with the pending number stripped of spaces, so "+1 5551234" becomes
	 * "+15551234", then clears the pending sign-up state and finishes this activity.
	 */
	private void showSignIn() {
		mContext.mSharedPreferences.removePref("LoginStatus");

		Intent i = new Intent(mContext, MainActivity.class);
		i.putExtra("phone_number_temp", getPhoneNumberText().replace(" ", ""));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(i);
		revertSignUp();
	}

	private void showSignUp() {
		mContext.mSharedPreferences.removePref("LoginStatus");
		Intent i = new Intent(mContext, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(i);
		revertSignUp();
	}

	/**
	 * Compares the typed text, ignoring case, with every code sent since the list was last
	 * cleared, so an earlier code still works after a resend. An empty list always fails and shows
	 * the invalid-code toast.
	 */
	private void activateProduct() {
		String sCode = tbActivationCode.getText().toString();
		if (arActivationCode == null)
			arActivationCode = new ArrayList<String>();
		for (String sVerifyId : arActivationCode) {
			if (sCode.equalsIgnoreCase(sVerifyId)) {
				onSuccessVerify();
				return;
			}
		}
		mContext.showToast(R.string.invalid_activation_code);
		tbActivationCode.requestFocus();
		return;
	}

	/**
	 * Each reference is nulled so handleTextSize and later lookups only see views from the screen
	 * being built; flRootView is emptied to remove the code-entry layout.
	 */
	private void resetView() {
		if (txtText1 != null)
			txtText1 = null;
		if (txtText2 != null)
			txtText2 = null;
		if (txtText3 != null)
			txtText3 = null;
		if (txtText4 != null)
			txtText4 = null;
		if (tvSmsVereficationNote != null)
			tvSmsVereficationNote = null;
		if (txtPhoneFixed != null)
			txtPhoneFixed = null;
		if (tbPhone != null)
			tbPhone = null;
		if (tbActivationCode != null)
			tbActivationCode = null;
		if (btnActivateProduct != null)
			btnActivateProduct = null;
		if (btnResendActivationCode != null)
			btnResendActivationCode = null;
		if (spinner_countries != null)
			spinner_countries = null;
		if (btnSignIn != null)
			btnSignIn = null;
		if (btnAnotherNumber != null)
			btnAnotherNumber = null;
		if (flRootView != null)
			flRootView.removeAllViews();
	}

	/**
	 * Applies sizes 12, 15 and 14 to the current screen's views; references not set for the
	 * current screen are passed as null after resetView.
	 */
	private void handleTextSize() {
		mContext.mUtility.handleTextSize(mContext, 12, tvSmsVereficationNote);
		mContext.mUtility.handleTextSize(mContext, 15, txtPhoneFixed, txtText1, txtText2, txtText3, txtText4,
				btnActivateProduct, btnResendActivationCode, btnSignIn, btnAnotherNumber);
		mContext.mUtility.handleTextSize(mContext, 14, tbPhone, tbActivationCode);
	}

	/**
	 * Attempts are counted down from 3 in preferences, and a missing value means 3. At 0 the
	 * failure screen shows. At 3 the SMS is sent at once. At 2 or 1, a resend to the same number
	 * inside five minutes of the last successful send opens the entry screen with a wait message
	 * instead.
	 */
	private void sendVerificationCode() {
		int activationSmsAttempts = mContext.mSharedPreferences.getPreferences("ActivationSmsAttempts", 3);
		if (activationSmsAttempts == 0) {
			handleFailedSendSMSActivation();
			return;
		} else if (activationSmsAttempts == 3) {
			sendVerificationSMSIfConnected();
			return;
		}
		// The stored send time is 0 after a send that returned a non-zero code, which makes
		// timeDiff huge and lets the next send go through at once.
		activationSmsWaitingSpan = mContext.mSharedPreferences.getPreferences("activation_sms_waitings_pan", 0l);
		long timeDiff = System.currentTimeMillis() - activationSmsWaitingSpan;
		if (timeDiff < 5 * 60 * 1000
				&& (lastPhoneNumVerified == null || lastPhoneNumVerified.equals(sPhoneNum))) {
			showEnterActivationCodeDialog();
			SmsDialog smsVerificationDialog = new SmsDialog(mContext);
			smsVerificationDialog.setTitle(R.string.SmsVereficationFailedTitle);
			// The division is integer division before ceil. For example, timeDiff 90,000 ms gives
			// 210,000 / 60,000 = 3, then 3 + 1 = 4 minutes shown.
			int minutesRemaining = (int) Math.ceil(((5 * 60 * 1000) - timeDiff) / (60 * 1000)) + 1;
			smsVerificationDialog.setMessage(String.format(
					mContext.getString(R.string.SmsVereficationFailedMsg1), minutesRemaining));
			smsVerificationDialog.setPositiveButton(R.string.general_OK, null);
			smsVerificationDialog.show();
		} else
			sendVerificationSMSIfConnected();
	}

	/**
	 * Opens the entry screen with a failure dialog on top. For login_type 1, proceeding clears the
	 * pending number and attempt counter and completes login with true. Otherwise OK finishes the
	 * activity.
	 */
	private void handleFailedSendSMSActivation() {
		showEnterActivationCodeDialog();
		SmsDialog smsVerificationDialog = new SmsDialog(mContext);
		smsVerificationDialog.setTitle(R.string.SmsVereficationFailedTitle);
		if (nLoginType == 1) {
			smsVerificationDialog.setMessage(R.string.SmsVereficationFailedMsg2);
			smsVerificationDialog.setPositiveButton(R.string.SmsVereficationFailedBtnProceed, new View.OnClickListener() {
				public void onClick(View v) {
					mContext.mSharedPreferences.removePref("phone_number_temp");
					mContext.mSharedPreferences.removePref("country_code_number");
					mContext.mSharedPreferences.removePref("ActivationSmsAttempts");
					resetcheckers();
					new LoginProcessComplement(mContext, flRootView).completeLoginProcess(true);
				}
			});
		} else {
			smsVerificationDialog.setMessage(R.string.SmsVereficationFailedMsg3);
			smsVerificationDialog.setPositiveButton(R.string.general_OK, new View.OnClickListener() {
				public void onClick(View v) {
					mContext.finish();
				}
			});
		}
		smsVerificationDialog.show();
	}

	/**
	 * Without a connection, nothing is sent and message 100 goes to the activity's handler, the
	 * same message used when all send retries fail.
	 */
	private void sendVerificationSMSIfConnected() {
		if (GSUtilities.isInternetConnectionsAvialble(mContext))
			sendVerificationSMS();
		else
			mContext.hBaseActivity.sendEmptyMessage(100);
	}

	private void sendVerificationSMS() {
		oG9Log.Log("SMSVerification::sendVerificationSMS: Sending SMS to: " + sPhoneNum);

		// resetcheckers dismisses the dialog, cancels running tasks and unregisters the receiver,
		// so registerReceiver next never leaves two registrations of the same receiver.
		resetcheckers();
		mContext.registerReceiver(receiver, new IntentFilter("com.obrono.gcloudbackup.verification_sms_received"));

		// Set true while the receiver listens and false again by resetcheckers.
		mContext.mSharedPreferences.setPreferences("verify_phone_number", true);

		sActivationCode = generateActivationCode(6);

		if (arActivationCode == null)
			arActivationCode = new ArrayList<String>();

		// Any send already running is cancelled first, so only one SendSMSTask exists, and its
		// result alone drives the next screen.
		String sFullPhone = GSUtilities.sGetFullPhoneNum(sPhoneNum, sCountrycode);
		cancelTask();
		oSendSMSTask = new SendSMSTask(mContext, sFullPhone, sActivationCode);
		oSendSMSTask.start();
		lastPhoneNumVerified = sPhoneNum;
	}

	/**
	 * Sends the SMS request through the REST service and maps the server result to the next
	 * screen. errorCode starts at Failed (-1), so any path that never reads a server code leads
	 * back to the send screen.
	 */
	private class SendSMSTask extends CustomAsyncTask {

		private ProgressDialog progressDialog;
		private String phone_number = "", message = "", activation_code = "";
		private BaseActivity mContext;
		/**
		 * Number of connection attempts; only IOException uses one up.
		 */
		private int trials = 3;
		private final int Failed = -1;
		private int errorCode = -1;

		public SendSMSTask(BaseActivity context, String phone_number_full, String activation_code) {
			mContext = context;
			phone_number = phone_number_full;
			this.activation_code = activation_code;
			// The message text comes from a string resource with the code filled in.
			message = mContext.getString(R.string.verification_message, activation_code);
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getString(R.string.dataSelection_RestartServiceWait));
			// Not cancelable by the user, so the cancel listener only runs if the dialog is
			// cancelled in code.
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SMSVerification.this.cancelTask();
				}
			});
			progressDialog.show();
		}

		@Override
		protected void doInBackground() {

			// Each attempt builds a new connection and returns after the first response. Only
			// IOException loops: it waits two seconds and retries, and after the third failure it
			// sends handler message 100.
			while (trials > 0) {
				HttpURLConnection connection = null;
				try {
					if (isCanceled())
						return;
					String sUploadServerUri = GSUtilities.getRestServiceUrl(mContext);
					URL oUrl = new URL(sUploadServerUri);
					connection = (HttpURLConnection) oUrl.openConnection();
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.setRequestMethod("POST");

					// Everything is sent as request headers, with the message and code passed
					// through toHex; the body has fixed length 0.
					connection.setRequestProperty("ACTION", "SENDSMS");
					connection.setRequestProperty("NUMBER", phone_number);
					connection.setRequestProperty("MESSAGE", toHex(message));
					connection.setRequestProperty("ACTIVATION_CODE", toHex(activation_code));
					connection.setRequestProperty("IS_MESSAGE_ENCODED", String.valueOf(false));
					connection.setFixedLengthStreamingMode(0);
					connection.setConnectTimeout(30000);

					connection.connect();
					if (isCanceled())
						return;
					// This local errorCode shadows the field. The HTTP status is only logged; the
					// outcome comes from the ErrorCode response header.
					int errorCode = connection.getResponseCode();
					String errorMsg = connection.getResponseMessage();
					oG9Log.Log("SmsVerification :: SendSMSTask ::  Rest Request Error = " + errorCode
							+ ", Rest Request Msg = " + errorMsg);

					// A missing or non-numeric ErrorCode header throws here, so the general
					// Exception branch returns and the field keeps -1.
					errorCode = Integer.valueOf(connection.getHeaderField("ErrorCode"));
					errorMsg = connection.getHeaderField("ErrorMessage");
					oG9Log.Log("SmsVerification :: SendSMSTask ::  Response Error = " + errorCode
							+ ", Response Msg = " + errorMsg);

					// Server codes 1052 and 1053 are mapped to 1026 and 1028, which onPostExecute
					// handles; any other value is kept as is.
					if (errorCode == 1052)
						this.errorCode = 1026;
					else if (errorCode == 1053)
						this.errorCode = 1028;
					else
						this.errorCode = errorCode;

					return;

				} catch (IOException e) {
					if (isCanceled())
						return;
					trials--;
					if (trials <= 0) {
						mContext.hBaseActivity.sendEmptyMessage(100);
						oG9Log.Log("SMSVerification :: sendSMS :: ERROR Exception= "
								+ mContext.mUtility.getErrorMessage(getClass(), e));
					} else
						SystemClock.sleep(2000);
				} catch (Exception e) {
					if (isCanceled())
						return;
					oG9Log.Log("SMSVerification :: sendSMS :: ERROR Exception= "
							+ mContext.mUtility.getErrorMessage(getClass(), e));
					return;
				} finally {
					// Runs on every attempt, including the early returns and the retries.
					if (connection != null)
						connection.disconnect();
				}
			}
		}

		/**
		 * Runs only if not cancelled, so a cancelled send leaves the current screen in place. Any
		 * code other than -1, 1026 and 1028 counts as sent, including non-zero ones.
		 */
		@Override
		protected void onPostExecute() {
			if (isCanceled())
				return;

			if (progressDialog != null)
				progressDialog.dismiss();

			switch (errorCode) {
			case Failed:
				showSendActivationCodeDialog();
				break;
			case 1026:
				showExistAccountDialog();
				break;
			case 1028:
				handleFailedSendSMSActivation();
				break;
			default:
				mContext.showToast(R.string.SmsVereficationSentToast);
				// Each counted send lowers the attempt counter by one, so after three the next
				// sendVerificationCode reaches 0 and shows the failure screen.
				int remainingSmsVerificationAttempts = mContext.mSharedPreferences.getPreferences(
						"ActivationSmsAttempts", 3);
				remainingSmsVerificationAttempts--;
				mContext.mSharedPreferences.setPreferences("ActivationSmsAttempts",
						remainingSmsVerificationAttempts);
				// Only code 0 starts the five-minute wait; other codes store 0 so the next send is
				// not held back.
				if (errorCode == 0)
					mContext.mSharedPreferences.setPreferences("activation_sms_waitings_pan",
							System.currentTimeMillis());
				else
					mContext.mSharedPreferences.setPreferences("activation_sms_waitings_pan", 0l);

				// The code is kept in memory for activateProduct and in preferences so
				// verifyPhoneNumber can restore it after a restart.
				arActivationCode.add(activation_code);
				mContext.mSharedPreferences.setPreferences("activation_code_stored", activation_code);
				showEnterActivationCodeDialog();
			}
		}

		/**
		 * Returns an empty string for null or empty input; otherwise the result of
		 * GSUtilities.sEncBase64.
		 */
		private String toHex(String str) {
			if (GSUtilities.isNullOrEmpty(str))
				return "";
			return GSUtilities.sEncBase64(str);
		}
	}

	/**
	 * Builds a decimal string of digitLimit characters, each from SecureRandom.nextInt(9), that is
	 * 0 through 8. A limit of 0 gives an empty string.
	 */
	private String generateActivationCode(int digitLimit) {
		String sActivationCode = "";
		SecureRandom r = new SecureRandom();
		for (int i = 0; i < digitLimit; i++)
			sActivationCode += r.nextInt(9);
		return sActivationCode;
	}

	/**
	 * Registered in sendVerificationSMS for the app's verification broadcast. Only an intent whose
	 * verify_phone_number extra is true counts; any other is ignored.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			boolean success = intent.getBooleanExtra("verify_phone_number", false);
			if (success) {
				playSoundAndToast();
				onSuccessVerify();
			}
		}
	};

	/**
	 * Failures are swallowed so a sound problem never blocks verification. Each player is released
	 * after its duration has passed.
	 */
	private void playSoundAndToast() {
		try {
			mContext.showToast(R.string.activation_code_received);
			final MediaPlayer mp = MediaPlayer.create(mContext, R.raw.message_sound2);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(final MediaPlayer mp) {
					try {
						mp.start();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (mp != null)
									mp.release();
							}
						}, mp.getDuration());
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the attempt counter. For login_type 1 it drops the stored code and hands off to
	 * LoginProcessComplement with false. Otherwise it cancels any earlier update task and starts a
	 * new one.
	 */
	private void onSuccessVerify() {
		mContext.mSharedPreferences.removePref("ActivationSmsAttempts");
		if (nLoginType == 1) {
			mContext.mSharedPreferences.removePref("activation_code_stored");
			resetcheckers();
			new LoginProcessComplement(mContext, flRootView).completeLoginProcess(false);
		} else {
			if (oUpdatePhoneNumber != null)
				oUpdatePhoneNumber.cancel();
			oUpdatePhoneNumber = new UpdatePhoneNumberTask();
			oUpdatePhoneNumber.start();
		}
	}

	/**
	 * Updates the number on the server only when it differs from the registered one; otherwise it
	 * reports success with code 0. Exceptions in each step are swallowed.
	 */
	private class UpdatePhoneNumberTask extends CustomAsyncTask {

		UserManager oUserManager;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setMessage(mContext.getString(R.string.dataSelection_RestartServiceWait));
				progressDialog.setCancelable(false);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel();
					}
				});
				progressDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected void doInBackground() {
			try {
				oUserManager = new UserManager(mContext.getApplicationContext());
				if (isCanceled())
					return;
				String sRegisteredPhone = mContext.mSharedPreferences.getPreferences("phone_number", "");
				// contains is used, so a registered value such as "+15551234" still matches a
				// pending "5551234" and skips the server call.
				if (GSUtilities.isNullOrEmpty(sRegisteredPhone)
						|| !sRegisteredPhone.contains(sPhoneNum)) {
					// Reads the pending number and country code from preferences, the values the
					// edit screen saved, rather than from the fields.
					String sCountryCode = mContext.mSharedPreferences.getPreferences("country_code_number", "");
					String sPhoneNumber = mContext.mSharedPreferences.getPreferences("phone_number_temp", "");
					oUserManager.vUpdateMobileNumber(sPhoneNumber, sCountryCode);
				} else
					oUserManager.nErrorCode = 0;

			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute() {
			try {
				if (isCanceled())
					return;

				if (progressDialog != null)
					progressDialog.dismiss();

				// Code 0 starts the credential update. Server code 1048 is sent to the activity's
				// handler as 1013, and any other code is passed on unchanged.
				if (oUserManager.nErrorCode == 0) {
					onSuccessUpdatePhoneNumberOnServer();
				} else if (oUserManager.nErrorCode == 1048) {
					mContext.hBaseActivity.sendEmptyMessage(1013);
				} else
					mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
			} catch (Exception e) {
			}
		}

		/**
		 * Also dismisses the progress dialog, so cancelling from onSuccessVerify or resetcheckers
		 * leaves no spinner behind.
		 */
		@Override
		public void cancel() {
			super.cancel();
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * Throws away the pending sign-up state and the attempt counter, then finalizes and finishes
	 * the activity; the registered number is left untouched.
	 */
	private void revertSignUp() {
		mContext.mSharedPreferences.removePref("phone_number_temp");
		mContext.mSharedPreferences.removePref("country_code_number");
		mContext.mSharedPreferences.removePref("login_type");
		mContext.mSharedPreferences.removePref("activation_code_stored");
		mContext.mSharedPreferences.removePref("ActivationSmsAttempts");
		doFinalize();
		mContext.finish();
	}

	/**
	 * The old credential is found by the currently registered number and the stored password; a
	 * null client skips the update entirely.
	 */
	private void onSuccessUpdatePhoneNumberOnServer() {
		if (mCredentialsApiClient != null) {
			deleteCredentials(
					CountryUtils.getFullPhoneNumberWithCountryCode(mContext,
							mContext.mSharedPreferences.getPreferences("phone_number", "")),
					mContext.mSharedPreferences.getPreferences("password", ""));
		}
	}

	/**
	 * Only after a successful delete is the credential saved again under the new number. If the
	 * delete fails, the save is skipped and handleSuccess runs at once.
	 */
	private void deleteCredentials(String email, String password) {
		Credential credential = new Credential.Builder(email).setPassword(password).build();
		Auth.CredentialsApi.delete(mCredentialsApiClient, credential).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				if (status.isSuccess()) {
					saveCredentialClicked(
							CountryUtils.getFullPhoneNumberWithCountryCode(mContext, sPhoneNum),
							mContext.mSharedPreferences.getPreferences("password", ""));
				} else {
					handleSuccess();
				}
			}
		});

	}

	/**
	 * On success, it stops auto-management, disconnects and records true before finishing. A
	 * resolvable failure asks the user and continues in onActivityResult. Any other failure
	 * records false and logs the status.
	 */
	private void saveCredentialClicked(String newemail, String password) {

		String accountName = "G Cloud";
		Credential credential = new Credential.Builder(newemail).setPassword(password).setName(accountName).build();
		Auth.CredentialsApi.save(mCredentialsApiClient, credential).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				if (status.isSuccess()) {
					mCredentialsApiClient.stopAutoManage(mContext);
					mCredentialsApiClient.disconnect();
					mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
					handleSuccess();
				} else {
					if (status.hasResolution()) {
						try {
							status.startResolutionForResult(mContext, REQUEST_SAVE_PASSWORD);
						} catch (IntentSender.SendIntentException e) {
							Log.d("onUnresolvableFailure", e.getMessage());
						}
					} else {
						mCredentialsApiClient.stopAutoManage(mContext);
						mCredentialsApiClient.disconnect();
						mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock", false);
						Log.d("onUnresolvableFailure", "Save Failed:" + status);
					}
				}
			}
		});
	}

	/**
	 * Not an Activity override, so the hosting activity has to pass the result on. requestCode is
	 * not checked. Both outcomes release the client and call handleSuccess; only RESULT_OK records
	 * that the password was saved.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
			mCredentialsApiClient.stopAutoManage(mContext);
			mCredentialsApiClient.disconnect();
			handleSuccess();
		} else {
			mCredentialsApiClient.stopAutoManage(mContext);
			mCredentialsApiClient.disconnect();
			handleSuccess();
		}
	}

	/**
	 * Promotes the pending number and country code to the permanent keys, clears the pending
	 * sign-up keys, then finalizes and finishes the activity.
	 */
	private void handleSuccess() {
		mContext.mSharedPreferences.setPreferences("phone_number", sPhoneNum);
		mContext.mSharedPreferences.setPreferences("country_code", sCountrycode);
		mContext.mSharedPreferences.removePref("phone_number_temp");
		mContext.mSharedPreferences.removePref("country_code_number");
		mContext.mSharedPreferences.removePref("login_type");
		mContext.mSharedPreferences.removePref("activation_code_stored");
		mContext.showToast(R.string.success_updated);
		doFinalize();
		mContext.finish();
	}

	/**
	 * Tears down dialogs, tasks and the receiver in one go. unregisterReceiver comes last because
	 * it throws when the receiver is not registered, and the catch then skips nothing else.
	 */
	private void resetcheckers() {
		try {
			if (main_dialog != null)
				main_dialog.dismiss();
			if (oUpdatePhoneNumber != null) {
				oUpdatePhoneNumber.cancel();
				oUpdatePhoneNumber = null;
			}
			cancelTask();
			mContext.mSharedPreferences.setPreferences("verify_phone_number", false);
			mContext.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized because it is called both from the UI flow and from the progress dialog's
	 * cancel listener; the task is dropped after cancel so a later send starts fresh.
	 */
	public synchronized void cancelTask() {
		if (oSendSMSTask != null) {
			oSendSMSTask.cancel();
			oSendSMSTask = null;
		}
	}

	/**
	 * Final cleanup before the activity finishes; setting the static list to null drops every code
	 * accepted in this session.
	 */
	public void doFinalize() {
		resetcheckers();
		arActivationCode = null;
	}

}
