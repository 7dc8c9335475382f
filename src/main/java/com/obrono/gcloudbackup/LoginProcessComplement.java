/*
 * Shows a sign-up completion form inside a given FrameLayout, checks its fields and registers the
 * user in the background. completeLoginProcess stores a login status preference and then builds
 * the form. The Proceed button, or Enter on the confirm-password field, runs validateFields, which
 * on success starts an AddUserTask. That task copies form values, stored preferences and device
 * details into the shared UserManager, calls its vAddUser, and sends the resulting error code to
 * one of two handlers. doFinalize must be called when the host goes away, to cancel the task and
 * detach the views.
 */
package com.obrono.gcloudbackup;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.subscribtion.PurchaseCheck;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginProcessComplement implements View.OnClickListener, View.OnKeyListener {
	private final String TAG = LoginProcessComplement.class.getSimpleName();
	
	private BaseActivity mContext;
	private UserManager oUserManager;	
	private G9Log oG9Log;
	private Handler oHandler;
	private FrameLayout flRootView;
	private AddUserTask oAddUserTask;
	/**
	 * Picks the email sign-up variant of the form; completeLoginProcess must set it before
	 * building the form, because showEnterEmailAndNameDialog reads it.
	 */
	private boolean isFailedVerifyingPhone;
	/**
	 * Sent to the user manager as its decimal string, for example "-1" while it still holds its
	 * starting value.
	 */
	private AtomicInteger batteryLevel = new AtomicInteger(-1);;
	
	//Views
	private EditText tbFullName = null;
	private EditText tbEmail = null;
	private EditText tbPassword = null;
	private EditText tbConfirmPassword = null;
	private TextView txtTitle, txtText1 = null;
	private TextView txtFullNameFixed = null;
	private TextView txtEmailFixed = null;
	private TextView txtPasswordFixed = null;
	private TextView txtConfirmPasswordFixed = null;
	private Button btnProceed = null;
	
	
	public LoginProcessComplement(BaseActivity mContext, FrameLayout flRootView){
		this.mContext = mContext;
		this.oUserManager = new UserManager(mContext.getApplicationContext());
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(getClass());
		this.flRootView = flRootView;
		// Created with no Looper argument, so it is bound to the Looper of the thread that builds
		// this object; codes from the background task are posted there.
		oHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
			}
		};
	}
	
	/**
	 * Stores LoginStatus 6 when phone verification failed and 5 otherwise, then builds the form in
	 * both cases.
	 */
	public void completeLoginProcess(boolean isFailedVerifyingPhone){
		this.isFailedVerifyingPhone = isFailedVerifyingPhone;
		if(this.isFailedVerifyingPhone){
			mContext.mSharedPreferences.setPreferences("LoginStatus", 6);
			
			showEnterEmailAndNameDialog();
		}else{
			mContext.mSharedPreferences.setPreferences("LoginStatus", 5);
			
			showEnterEmailAndNameDialog();
		}
	}
	
	private void showEnterEmailAndNameDialog()  {
		LayoutInflater oLayoutInflater =mContext.inflater;
		// The root is passed only to resolve layout params and is not attached here; the view is
		// then added explicitly to fill the whole root.
		View myView = oLayoutInflater.inflate(R.layout.login_info_completion_dialog_layout, flRootView, false);
		flRootView.addView(myView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		txtTitle = (TextView) myView.findViewById(R.id.txtTitle);
		txtText1 = (TextView) myView.findViewById(R.id.txtText1);
		txtFullNameFixed = (TextView) myView.findViewById(R.id.txtFullNameFixed);
		txtEmailFixed = (TextView) myView.findViewById(R.id.txtEmailFixed);
		txtPasswordFixed = (TextView) myView.findViewById(R.id.txtPasswordFixed);
		txtConfirmPasswordFixed = (TextView) myView.findViewById(R.id.txtConfirmPasswordFixed);
		tbFullName = (EditText) myView.findViewById(R.id.tbFullName);
		tbEmail = (EditText) myView.findViewById(R.id.tbEmail);
		tbPassword = (EditText) myView.findViewById(R.id.tbPassword);
		tbConfirmPassword = (EditText) myView.findViewById(R.id.tbConfirmPassword);
		btnProceed = (Button) myView.findViewById(R.id.btnProceed);
		
		btnProceed.setOnClickListener(this);
		// Only the confirm-password field listens for keys, so Enter submits the form from that
		// field alone.
		tbConfirmPassword.setOnKeyListener(LoginProcessComplement.this);
		
		txtText1.setGravity(Gravity.START);
		txtFullNameFixed.setGravity(Gravity.START);
		txtEmailFixed.setGravity(Gravity.START);
		txtPasswordFixed.setGravity(Gravity.START);
		txtConfirmPasswordFixed.setGravity(Gravity.START);
		tbPassword.setTypeface(Typeface.DEFAULT);
		tbConfirmPassword.setTypeface(Typeface.DEFAULT);
		
		mContext.mUtility.handleTextSize(mContext, 15, txtText1, tbFullName, tbEmail, btnProceed, tbPassword, tbConfirmPassword);
		mContext.mUtility.handleTextSize(mContext, 17, txtFullNameFixed, txtEmailFixed, txtPasswordFixed, txtConfirmPasswordFixed);
		
		// One padding value is derived from a base of 10 through the two utility calls and applied
		// to all four sides of each input and the button.
		int padding = mContext.mUtility.getTextSize(mContext,10);
		padding = mContext.mUtility.convertValue(padding);
		tbFullName.setPadding(padding, padding, padding, padding);
		tbEmail.setPadding(padding, padding, padding, padding);
		btnProceed.setPadding(padding, padding, padding, padding);
		tbPassword.setPadding(padding, padding, padding, padding);
		tbConfirmPassword.setPadding(padding, padding, padding, padding);
		
		String currentPhoneNum;

		tbFullName.setText(mContext.mUtility.GetName());
		// The value from sGetUserPersonalEmail prefills the email field in both variants, despite
		// the variable's name.
		currentPhoneNum = GSUtilities.sGetUserPersonalEmail(mContext);
		// Email sign-up variant: sign-up title, email field left visible, intro text hidden.
		if(isFailedVerifyingPhone == true){
			txtTitle.setText(R.string.email_signup_title);
			tbEmail.setText(currentPhoneNum);
			String btnText = mContext.getString(R.string.signUp_SignUpButtonTitle).toLowerCase();
			// Sentence-cases the button label, so "SIGN UP" becomes "Sign up".
			btnText = btnText.substring(0, 1).toUpperCase() + btnText.substring(1).toLowerCase();
			btnProceed.setText(btnText);
			txtText1.setVisibility(View.GONE);
		}else{
			// Otherwise a stored email is filled in and its field hidden; validateFields shows the
			// field again if that email fails the check.
			if(!GSUtilities.isNullOrEmpty(currentPhoneNum)){
				txtText1.setText(R.string.login_info_text1_dialog);
				tbEmail.setText(currentPhoneNum);
				tbEmail.setVisibility(View.GONE);
				txtEmailFixed.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Drops the view references listed below and removes every child of the root, so the form
	 * disappears.
	 */
	private void resetView(){
		if(txtTitle!=null){
			txtTitle = null;
		}		
		if(txtText1!=null){
			txtText1 = null;
		}
		if(txtFullNameFixed!=null){
			txtFullNameFixed = null;
		}
		if(txtEmailFixed!=null){
			txtEmailFixed = null;
		}
		if(tbFullName!=null){
			tbFullName = null;
		}
		if(tbEmail!=null){
			tbEmail = null;
		}
		if(btnProceed!=null){
			btnProceed = null;
		}
		if(flRootView!=null){
			flRootView.removeAllViews();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnProceed:
			validateFields();
			break;
		}
	}
	

	@Override
	public boolean onKey(View oView, int ketCode, KeyEvent event) {
		// Reacts only to the key-down of Enter, so one press validates once; returning false lets
		// the field handle the key as usual.
		if (event.getAction() == KeyEvent.ACTION_DOWN && (ketCode == KeyEvent.KEYCODE_ENTER)) {
			validateFields();
		}
		return false;
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported, with a toast and focus
	 * on the offending field; registration starts only when every check passes.
	 */
	private void validateFields() {
		//Clear Focus
		if(mContext.getCurrentFocus()!=null){
			mContext.getCurrentFocus().clearFocus();
		}
		
		//Fields are empty
		if(tbEmail.length()==0 || tbPassword.length()==0 || tbConfirmPassword.length()==0){
			mContext.showToast(R.string.signUp_AllFieldsAreRequired);
			if (tbEmail.length() == 0) {
				tbEmail.requestFocus();
			} else if (tbPassword.length() == 0) {
				tbPassword.requestFocus();
			}else{
				tbConfirmPassword.requestFocus();
			}
		}
		//Not valid email
		else if (GSUtilities.bIsValidEmail(tbEmail.getText()) == false) {
			mContext.showToast(R.string.signUp_InvalidEmailAddress);
			// The email field may have been hidden during form setup, so it and its label are
			// shown again for correction.
			tbEmail.setVisibility(View.VISIBLE);
			txtEmailFixed.setVisibility(View.VISIBLE);
			tbEmail.requestFocus();
		}
		//Password min length = 6
		else if(tbPassword.length()<=5 || tbConfirmPassword.length()<=5){
			mContext.showToast(R.string.signUp_PasswordLength);
			if (tbPassword.length() <= 5) {
				tbPassword.requestFocus();
			} else {
				tbConfirmPassword.requestFocus();
			}
		}
		//Password max length = 30
		else if(tbPassword.length()>30 || tbConfirmPassword.length()>30){
			mContext.showToast(R.string.signUp_PasswordLengthMax);
			if (tbPassword.length() > 30) {
				tbPassword.requestFocus();
			} else {
				tbConfirmPassword.requestFocus();
			}
		}
		//Password fields not match
		else if(!tbPassword.getText().toString().equals(tbConfirmPassword.getText().toString())){
			mContext.showToast(R.string.invalid_password);
			tbConfirmPassword.requestFocus();
		}
		else{
			loginConfirmation();
		}
	}

	private void loginConfirmation() {
		validateLogin();
	}
	
	/**
	 * Any earlier task is told to cancel before a new one starts, so oAddUserTask always refers to
	 * the newest request.
	 */
	private void validateLogin() {
		if (oAddUserTask != null) {
			oAddUserTask.cancel();
		}
		
		oAddUserTask = new AddUserTask();
		oAddUserTask.start();
	}
	
	/**
	 * Only doInBackground does work, calling vPrepareSignUp before vAddUser because the request
	 * sends what preparation stored in the user manager.
	 */
	private class AddUserTask extends CustomAsyncTask {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void doInBackground() {
				vPrepareSignUp();
				vAddUser();
		}

		@Override
		protected void onPostExecute() {
		}

		//Prepare Sign Up
		private void vPrepareSignUp() {
			// Phone number and country code come from preferences, default to empty strings, and
			// are combined by sGetFullPhoneNum.
			String sPhoneNumber = mContext.mSharedPreferences.getPreferences("phone_number_temp", "");
			String sCountryCode = mContext.mSharedPreferences.getPreferences("country_code_number", "");			
			EditText etFullName = tbFullName;
			EditText etEmail = tbEmail;
			// A null field reference, as after resetView, falls back to the utility's name for the
			// full name and to an empty email.
			String sFullName = etFullName == null ? mContext.mUtility.GetName() : etFullName.getText().toString().trim();
			String sEmailAddress = etEmail == null ? "" : etEmail.getText().toString().trim();
			// Unlike name and email, the password is not trimmed, matching the exact comparison in
			// validateFields.
			String sPassword = tbPassword.getText().toString();
			
			oUserManager.sCountryCode = sCountryCode;
			oUserManager.sPhoneNumber = GSUtilities.sGetFullPhoneNum(sPhoneNumber, sCountryCode);
			oUserManager.sEmailAddress = sEmailAddress;
			oUserManager.sFullName = sFullName;
			oUserManager.sPassword = sPassword;
			oUserManager.sReferralCode = mContext.mSharedPreferences.getPreferences("referral_code_temp", "");
			oUserManager.sLicenseKey = mContext.mSharedPreferences.getPreferences("license_key_temp", "");
			oUserManager.sReferralCodeSource = mContext.mSharedPreferences.getPreferences("G9RefSource", "");
			oUserManager.sIMEI = mContext.mUtility.sGetPhoneIMEI();
			oUserManager.sSerialNumber = mContext.mUtility.sGetPhoneSerialNumber();
			oUserManager.sConnectionType = mContext.mUtility.sGetConnectionType();
			oUserManager.sAndroidVersion = android.os.Build.VERSION.RELEASE;
			oUserManager.sManufacturer = android.os.Build.MANUFACTURER;
			oUserManager.sModelNumber = android.os.Build.MODEL;
			oUserManager.sBatteryLevel = String.valueOf(batteryLevel.get());
			oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
			oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
			oUserManager.sDeviceID = "";
		}

		//Add User
		private void vAddUser() {
			// Cancellation is checked before the request and again after it, so a task cancelled
			// during the request sends no code.
			try {
				if (isCanceled() == false) {
					oUserManager.vAddUser();
					
					if (isCanceled() == false) {
						// Code 0 and the seven listed codes go to this object's own handler; every
						// other code, and the code of a thrown CustomExceptions, goes to the
						// activity's hBaseActivity handler.
						if (oUserManager.nErrorCode == 0 ||
								oUserManager.nErrorCode == 1004 ||
								oUserManager.nErrorCode == 1026 ||
								oUserManager.nErrorCode == 1019 ||
								oUserManager.nErrorCode == 1050 ||
								oUserManager.nErrorCode == 1051 ||
								oUserManager.nErrorCode == 1061 ||
								oUserManager.nErrorCode == 1003) {
							oHandler.sendEmptyMessage(oUserManager.nErrorCode);
						} 
						else {
							mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
						}
					}
				}
			} catch (CustomExceptions e) {
				mContext.hBaseActivity.sendEmptyMessage(e.getErrorCode());
			}
		}
	}
	
	//Call Check Purchase 
	private void CheckPurchase(){
		// Runs the purchase query on a new thread instead of the caller's.
		Thread tThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				oG9Log.Log("LoginProcessComplement : CheckPurchase:: Checking Purchase");
				PurchaseCheck oPurchaseCheck = new PurchaseCheck(mContext.getApplicationContext());
				oPurchaseCheck.QueryPurchases(false);
			}
		});
		tThread.start();
	}
		
	//Referral Code 
	//Gift Code
	private void vSendReferralOrGiftCode(){		
	}
	
	//We must call this function to cancel task and release references when LoginProcessComplement should be destroyed
	public void doFinalize() {
		if (oAddUserTask != null) {
			oAddUserTask.cancel();
		}
		resetView();
	}
}
