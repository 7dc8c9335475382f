/*
 * Runs the account sign-up screen, where a user registers with a typed e-mail and password or
 * through a Facebook or Google profile. Each path sets LogInMethod, UserID and UserEmail and then
 * calls SignUpUser. SignUpUser starts a LoginTask that copies form, profile and device data into
 * the shared oUserManager and submits it. The result code goes either to the host activity's
 * generic handler or to oHandler. On success, oHandler saves credentials to shared preferences,
 * registers for push messages, starts a purchase check and opens the data-selection screen.
 * Referral and gift codes instead open a dialog that can resubmit a code through the same
 * oHandler.
 */
package com.obrono.gcloudbackup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.CheckAppVersion;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SocialUserInfo;
import com.obrono.gcm.GCM;
import com.obrono.subscribtion.PurchaseCheck;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The fragment is its own click, key and checkbox listener, and each callback tells its views
 * apart by view id.
 */
public class SignUpFrag extends BaseFragment implements View.OnClickListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener {

	private CircularProgressButton btnSignUp;
	private LoginButton btnSignUpFacebook;
	private SignInButton btnSignUpGoogle;
	private TextView tvGoogleLogin;
	private EditText etSignupEmail;
	private EditText etSignupConfirmEmail;
	private EditText etSignupPassword;
	private EditText etSignupConfirmPassword;
	private EditText etSignupRefferal;
	private TextView txtEnableDisableRefferalCode;
	private TextView txtTermOfService;
	private UserManager oUserManager;
	private ScrollView scroll;
	private LinearLayout layoutButtonsContainer;
	private RelativeLayout llSignUpEmailSection;
	private View view;
	private LinearLayout layoutContentHover;
	private CustomProgressDialog progressDialog;
	private CustomDialog dialog;
	/**
	 * Starts at -1, and the battery receiver registered in onCreateView updates it. It is read on
	 * the task's background thread, so a value of -1 is sent if no battery update has arrived yet.
	 */
	private AtomicInteger batteryLevel = new AtomicInteger(-1);
	/**
	 * Chooses which credentials vPrepareSignUp sends and which progress indicator is shown. The
	 * Facebook callback, the Google result and a passed e-mail validation each set it before
	 * SignUpUser runs.
	 */
	private Enumeration.LogInUsing LogInMethod = Enumeration.LogInUsing.Email;
	/**
	 * Set only by a click on the Facebook button. The profile callback acts only while this is
	 * true and resets it, so a profile fetched without a click does not start a sign-up.
	 */
	public boolean IsFacebookClicked = false;
	/**
	 * Profile id from the social provider. For social sign-ups it is also sent as the password.
	 */
	private String UserID;
	private String UserEmail;
	/**
	 * The one task currently submitting. SignUpUser cancels it before replacing it, and onDestroy
	 * cancels it too.
	 */
	public LoginTask oLoginTask;
	private G9Log oG9Log;
	private CheckBox chkShowCharacters;
	private View vSignUpSpacer;
	private TextView tvSignUpShowCharacters;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		oG9Log = new G9Log();
		// Prepared in onAttach so the log session exists before initialize writes to it from
		// onActivityCreated.
		oG9Log.PrepareLogSession(SignUpFrag.this.getClass());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.signup_frag, container, false);
		oUserManager = new UserManager(mContext);
		((BaseFragmentActivity) mContext).oUtility.registerBatteryReceiver(batteryLevel);

		// Views must be bound first, because handleTextSize uses them, including tvGoogleLogin
		// found inside the Google button.
		vSetControlsHandlersAndValues();
		handleTextSize();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initialize runs after the views are set up, so a stored referral code can override the
		// hidden-referral state chosen during setup.
		initialize();
		scrollView();
	}

	private void vSetControlsHandlersAndValues() {

		vSignUpSpacer = view.findViewById(R.id.vSignUpSpacer);
		scroll = (ScrollView) view.findViewById(R.id.scroll);
		layoutButtonsContainer = (LinearLayout) view.findViewById(R.id.layoutButtonsContainer);
		llSignUpEmailSection = (RelativeLayout) view.findViewById(R.id.llSignUpEmailSection);
		layoutContentHover = (LinearLayout) view.findViewById(R.id.layoutContentHover);
		etSignupEmail = (EditText) view.findViewById(R.id.etSignupEmail);
		etSignupConfirmEmail = (EditText) view.findViewById(R.id.etSignupConfirmEmail);
		etSignupPassword = (EditText) view.findViewById(R.id.etSignupPassword);
		etSignupConfirmPassword = (EditText) view.findViewById(R.id.etSignupConfirmPassword);
		etSignupRefferal = (EditText) view.findViewById(R.id.etSignupRefferal);
		txtEnableDisableRefferalCode = (TextView) view.findViewById(R.id.txtEnableDisableRefferalCode);
		txtTermOfService = (TextView) view.findViewById(R.id.txtTermOfService);
		btnSignUp = (CircularProgressButton) view.findViewById(R.id.btnSignUp);
		btnSignUpFacebook = (LoginButton) view.findViewById(R.id.btnSignUpFacebook);
		btnSignUpGoogle = (SignInButton) view.findViewById(R.id.btnSignUpGoogle);
		chkShowCharacters = (CheckBox) view.findViewById(R.id.chkSignUpShowCharacters);
		tvSignUpShowCharacters = (TextView) view.findViewById(R.id.tvSignUpShowCharacters);

		String txt = getString(R.string.SignUp_Email);
		// The idle and complete labels match, so the button reads the same after cancelProgress
		// moves it to 100.
		btnSignUp.setText(txt);
		btnSignUp.setCompleteText(txt);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvSignUpShowCharacters.getLayoutParams();
		RelativeLayout.LayoutParams chkParams = (RelativeLayout.LayoutParams) chkShowCharacters.getLayoutParams();
		// For Arabic or Hebrew the label goes left of the checkbox and the checkbox aligns right.
		// Otherwise the layout is mirrored.
		if (!GSUtilities.isArabicOrHebrewLanguage()) {
			params.addRule(RelativeLayout.RIGHT_OF, R.id.chkSignUpShowCharacters);
			chkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			params.addRule(RelativeLayout.LEFT_OF, R.id.chkSignUpShowCharacters);
			chkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		tvSignUpShowCharacters.setLayoutParams(params);
		chkShowCharacters.setLayoutParams(chkParams);
		chkShowCharacters.setOnCheckedChangeListener(this);

		btnSignUpFacebook.setOnClickListener(this);
		// Asks for the email permission so that the "email" property can be present on the fetched
		// user.
		btnSignUpFacebook.setReadPermissions(Arrays.asList("public_profile", "email"));
		btnSignUpFacebook.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				if (user != null) {
					if (IsFacebookClicked) {
						IsFacebookClicked = false;
						LogInMethod = Enumeration.LogInUsing.FaceBook;
						UserID = user.getId();
						try {
							// If the property is missing or is not a String, the result is an
							// empty string, and vPrepareSignUp then keeps the typed e-mail
							// instead.
							UserEmail = (String) user.getProperty("email");
						} catch (Exception e) {
							UserEmail = "";
						}
						SocialUserInfo userInfo = new SocialUserInfo();

						userInfo.setLoginId(UserID);
						userInfo.setLoginMethod(LogInMethod);
						// All optional profile fields share one try block. The first getter that
						// throws stops the remaining fields from being filled, but the partly
						// filled info is still stored and sign-up still proceeds.
						try {

							userInfo.setBirthDay(user.getBirthday());
							userInfo.setName(user.getName());
							
							if (user.getProperty("gender").equals("male"))
								userInfo.setGender(SocialUserInfo.Gender.Male);
							if (user.getProperty("gender").equals("female"))
								userInfo.setGender(SocialUserInfo.Gender.Female);
							// The picture URL is built from the profile id alone, so no extra
							// profile field is needed.
							userInfo.setImageUrl(String.format("https://graph.facebook.com/%s/picture", UserID));
							userInfo.setLocation(user.getLocation() != null ? user.getLocation().getLocation().toString() : "");
						} catch (Exception e) {
						}

						// The profile is stored before the sign-up starts, so it is kept whatever
						// the server answers.
						mContext.oDataStorage.vWriteSocialUserInfo(userInfo);

						SignUpUser();

					}
				}
			}
		});

		// Tag "1" is flipped to "0" by vRefferalCode, which hides the referral field and shows the
		// offer text at start.
		txtEnableDisableRefferalCode.setTag("1");
		vRefferalCode(txtEnableDisableRefferalCode);

		String text = getString(R.string.signUp_TermsOfService);
		// The "@" marks where the link part begins. It becomes a space, and the text after it is
		// underlined and coloured. For "Agree to@Terms" the index is 8 and the span covers
		// "Terms", from 9 to the end. Without "@" the index is -1, so the span starts at 0 and
		// covers the whole text.
		int index = text.indexOf("@");
		SpannableString spannable = new SpannableString(text.replace("@", " "));
		spannable.setSpan(new UnderlineSpan(), index + 1, spannable.length(), 0);
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textview_color_link)), index + 1, spannable.length(), 0);
		txtTermOfService.setText(spannable);

		btnSignUp.setOnClickListener(this);
		btnSignUpGoogle.setOnClickListener(this);
		btnSignUpGoogle.setSize(SignInButton.SIZE_WIDE);
		// The SignInButton builds its label internally, so its first TextView child is relabelled
		// and kept. If there is none, tvGoogleLogin stays null when handleTextSize receives it.
		for (int i = 0; i < btnSignUpGoogle.getChildCount(); i++) {
			View v = btnSignUpGoogle.getChildAt(i);
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				tv.setText(R.string.SignUp_GooglePlus);
				tv.setTypeface(Typeface.DEFAULT);
				tvGoogleLogin = tv;
				break;
			}
		}
		txtEnableDisableRefferalCode.setOnClickListener(this);
		txtTermOfService.setOnClickListener(this);
		// Pressing Enter in any of the five fields runs validation through onKey.
		etSignupEmail.setOnKeyListener(this);
		etSignupConfirmEmail.setOnKeyListener(this);
		etSignupPassword.setOnKeyListener(this);
		etSignupConfirmPassword.setOnKeyListener(this);
		etSignupRefferal.setOnKeyListener(this);
	}

	private void vInitiatControls() {
		try {
			// Prefills the first valid Google account address. If no account qualifies, get(0) on
			// the empty list throws, and the catch leaves the field as it was.
			Account[] accounts = AccountManager.get(mContext).getAccounts();
			ArrayList<String> Emails = new ArrayList<String>();
			for (Account account : accounts) {
				if (account.type.equalsIgnoreCase("com.google")) {
					if (GSUtilities.bIsValidEmail(account.name))
						Emails.add(account.name);
				}
			}
			etSignupEmail.setText(Emails.get(0));
		} catch (Exception e) {
		}
	}

	/**
	 * Scales the three groups of controls by base sizes 17, 12 and 18. It then pads each input on
	 * all sides by a value taken from base 10 and passed through convertValue.
	 */
	private void handleTextSize() {
		// EditText
		((BaseFragmentActivity) mContext).oUtility.handleTextSize(mContext, 17, etSignupEmail, etSignupConfirmEmail, etSignupPassword, etSignupConfirmPassword, etSignupRefferal);
		// TextView
		((BaseFragmentActivity) mContext).oUtility.handleTextSize(mContext, 12, txtTermOfService, txtEnableDisableRefferalCode);
		// Button
		((BaseFragmentActivity) mContext).oUtility.handleTextSize(mContext, 18, btnSignUp, btnSignUpFacebook, tvGoogleLogin);
		int pad1 = ((BaseFragmentActivity) mContext).oUtility.getTextSize(mContext, 10);

		// padding for the edit texts
		pad1 = ((BaseFragmentActivity) mContext).oUtility.convertValue(pad1);
		etSignupEmail.setPadding(pad1, pad1, pad1, pad1);
		etSignupConfirmEmail.setPadding(pad1, pad1, pad1, pad1);
		etSignupPassword.setPadding(pad1, pad1, pad1, pad1);
		etSignupConfirmPassword.setPadding(pad1, pad1, pad1, pad1);
		etSignupRefferal.setPadding(pad1, pad1, pad1, pad1);

	}

	/**
	 * Stores the two boolean flags and reads one back only for logging. A referral code stored
	 * under "G9Ref" turns the referral field on, fills it and locks it, so that code is sent
	 * unedited.
	 */
	private void initialize() {

		((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("isTrail", true);
		((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("IsHttpsSupported", true);
		oG9Log.Log("SignUpFrag : initialize : IS_TRIAL = " + (((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences("isTrail", true)));
		String receivedReferral = ((BaseFragmentActivity) mContext).oSharedPreferences.GetStringPreferences("G9Ref", "");
		if (!GSUtilities.isNullOrEmpty(receivedReferral)) {
			// Tag "0" makes vRefferalCode show the field, whatever state setup left.
			txtEnableDisableRefferalCode.setTag("0");
			vRefferalCode(txtEnableDisableRefferalCode);
			etSignupRefferal.setText(receivedReferral);
			etSignupRefferal.setEnabled(false);
		}
		CheckAppVersion app = CheckAppVersion.getInstance(mContext);
		app.checkIfUpdate(true);
	}

	/**
	 * Scrolls to the bottom after 700 ms and back to the top after 1200 ms, with the scrollbar
	 * shown in between. Both delays count from this call, so the return starts 500 ms after the
	 * first scroll.
	 */
	private void scrollView() {
		// Scroll down
		scroll.setVerticalScrollBarEnabled(true);
		scroll.postDelayed(new Runnable() {

			@Override
			public void run() {
				scroll.smoothScrollTo(0, scroll.getBottom());
			}

		}, 700L);

		// scroll up
		scroll.postDelayed(new Runnable() {

			@Override
			public void run() {
				scroll.smoothScrollTo(0, 0);
				scroll.setVerticalScrollBarEnabled(false);
			}

		}, 1200L);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Only a key-down Enter acts. Returning false lets the key still reach the view's default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				GSUtilities.vShowHideSoftKeyboard(mContext, false, v);
				vValidateFields();
				break;

			default:
				break;
			}
		}

		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnSignUp:
			// first click reveals the e-mail section, later clicks validate it
			if (llSignUpEmailSection.getVisibility() != View.GONE) {
				vValidateFields();
			} else {
				vSignUpSpacer.setVisibility(View.GONE);
				llSignUpEmailSection.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.txtTermOfService:
			showTermOfService();
			break;
		case R.id.btnSignUpGoogle:
			((LoginActivity) mContext).LogIntoGoogle(SignUpFrag.this);
			break;
		case R.id.btnSignUpFacebook:
			// The LoginButton runs its own login flow. This flag only marks that the next fetched
			// profile answers this click.
			IsFacebookClicked = true;
			break;
		case R.id.txtEnableDisableRefferalCode:
			vRefferalCode(v);
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure shows a toast, focuses its field and
	 * stops. E-mails are compared trimmed and passwords untrimmed. A password must be 6 to 30
	 * characters: 5 is rejected, 30 accepted, 31 rejected.
	 */
	private void vValidateFields() {

		if (mContext.getCurrentFocus() != null)
			mContext.getCurrentFocus().clearFocus();

		if (etSignupEmail.length() != 0 && etSignupConfirmEmail.length() != 0 && etSignupPassword.length() != 0 && etSignupConfirmPassword.length() != 0) {
			// All Filled

			if (!GSUtilities.bIsValidEmail(etSignupEmail.getText().toString().trim())) {
				mContext.showToast(getString(R.string.signUp_InvalidEmailAddress), true);
				etSignupEmail.requestFocus();
			} else if (!etSignupEmail.getText().toString().trim().equals(etSignupConfirmEmail.getText().toString().trim())) {
				mContext.showToast(getString(R.string.signUp_EmailConfirmError), true);
				etSignupConfirmEmail.requestFocus();
			} else if (etSignupPassword.getText().length() <= 5) {
				// atleast 6
				mContext.showToast(getString(R.string.signUp_PasswordLength), true);
				etSignupPassword.requestFocus();
			} else if (etSignupPassword.getText().length() > 30) {
				// max 30
				mContext.showToast(getString(R.string.signUp_PasswordLengthMax), true);
				etSignupPassword.requestFocus();
			} else if (!etSignupPassword.getText().toString().equals(etSignupConfirmPassword.getText().toString())) {
				mContext.showToast(getString(R.string.signUp_PasswordConfirmError), true);
				etSignupConfirmPassword.requestFocus();
			} else {

				// Reset to Email because an earlier social attempt may have left a social method
				// set.
				LogInMethod = Enumeration.LogInUsing.Email;
				SignUpUser();
			}
		} else {
			// fill all
			mContext.showToast(R.string.signUp_AllFieldsAreRequired);
			// Every empty field asks for focus in turn, so the last empty one ends up focused.
			// With e-mail and confirm-password both empty, confirm-password wins.
			if (etSignupEmail.length() == 0) {
				etSignupEmail.requestFocus();
			}
			if (etSignupConfirmEmail.length() == 0) {
				etSignupConfirmEmail.requestFocus();
			}
			if (etSignupPassword.length() == 0) {
				etSignupPassword.requestFocus();
			}
			if (etSignupConfirmPassword.length() == 0) {
				etSignupConfirmPassword.requestFocus();
			}
		}
	}

	/**
	 * Cancelling sets the old task's flag, which vAddUser checks before and after the server call,
	 * so a result that arrives after cancellation is not posted.
	 */
	private void SignUpUser() {

		if (oLoginTask != null) {
			oLoginTask.cancel();
		}
		oLoginTask = new LoginTask();
		oLoginTask.start();
	}

	private void CheckPurchase() {
		// Runs on its own thread so the handler calling it is not held up. Its result is not
		// awaited.
		Thread tThread = new Thread(new Runnable() {

			@Override
			public void run() {
				oG9Log.Log("LoginLastPageFr:: CheckPurchase:: Checking Purchase");
				PurchaseCheck check = new PurchaseCheck(mContext);
				check.QueryPurchases(false);
			}
		});
		tThread.start();
	}

	/**
	 * Builds a dialog from oUserManager.nErrorCode left by the last request. For 1061 the code
	 * field is hidden and there is no Retry button, so Skip is the only way out. The dialog cannot
	 * be cancelled, so the user must pick Retry or Skip.
	 */
	private void vSendReferralOrGiftCode() {

		View view = View.inflate(mContext, R.layout.signup_invalid_referrals_dialog, null);
		final EditText txtReferralCode = (EditText) view.findViewById(R.id.txtReferralCode);
		TextView tvDlgMsgText = (TextView) view.findViewById(R.id.txtMessage);
		dialog = new CustomDialog(mContext);

		if (oUserManager.nErrorCode == 1019 || oUserManager.nErrorCode == 1019) {
			dialog.setTitle(R.string.InvalidReferralGiftCodeTitle);
			tvDlgMsgText.setText(R.string.InvalidReferralGiftCodeMessage);
			txtReferralCode.setVisibility(View.VISIBLE);
		} else if (oUserManager.nErrorCode == 1050) {
			dialog.setTitle(R.string.GiftClaimedOrFailedTitle);
			tvDlgMsgText.setText(R.string.GiftClaimedMsg);
			txtReferralCode.setVisibility(View.VISIBLE);
		} else if (oUserManager.nErrorCode == 1051) {
			dialog.setTitle(R.string.GiftClaimedOrFailedTitle);
			tvDlgMsgText.setText(R.string.GiftFailedMsg);
			txtReferralCode.setVisibility(View.VISIBLE);
		} else if (oUserManager.nErrorCode == 1052) {
			dialog.setTitle(R.string.GiftClaimedOrFailedTitle);
			tvDlgMsgText.setText(R.string.GiftFailedMsg);
			txtReferralCode.setVisibility(View.VISIBLE);
		} else if (oUserManager.nErrorCode == 1061) {
			dialog.setTitle(R.string.BonusGiftReachedMaxTitle);
			tvDlgMsgText.setText(R.string.BonusGiftReachedMaxMsg);
			txtReferralCode.setVisibility(View.GONE);
		}

		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		if (oUserManager.nErrorCode != 1061) {
			dialog.setPositiveButton(R.string.general_Retry, new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// An empty code only shows a toast and keeps the dialog open.
					if (txtReferralCode.getText().length() > 0) {
						mContext.vShowProgressDialog(mContext.getString(R.string.Loading_ContactsEmails), false);

						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// The retry runs off the main thread and reports through handlers.
								// Codes 0, 1019, 1050, 1051 and 1052 go to oHandler, which
								// dismisses this dialog and may build a new one. Any other code,
								// 1061 included, goes to the activity's handler.
								try {
									oUserManager.sReferralCode = txtReferralCode.getText().toString();
									oUserManager.vUpdateUserReferralOrGiftCode();

									if (oUserManager.nErrorCode == 0) {
										oHandler.sendEmptyMessage(oUserManager.nErrorCode);
									} else if (oUserManager.nErrorCode == 1019 || oUserManager.nErrorCode == 1050 || oUserManager.nErrorCode == 1051
											|| oUserManager.nErrorCode == 1052) {
										oHandler.sendEmptyMessage(oUserManager.nErrorCode);
									} else
										mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);

								} catch (CustomExceptions e) {
									// retry once
									if (e.getErrorCode() == 1000) {
										try {
											oUserManager.vUpdateUserReferralOrGiftCode();
											if (oUserManager.nErrorCode == 0) {
												oHandler.sendEmptyMessage(oUserManager.nErrorCode);
											} else if (oUserManager.nErrorCode == 1019 || oUserManager.nErrorCode == 1050 || oUserManager.nErrorCode == 1051
													|| oUserManager.nErrorCode == 1052) {
												oHandler.sendEmptyMessage(oUserManager.nErrorCode);
											} else
												mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);

										} catch (CustomExceptions sslEx) {
											mContext.hBaseActivity.sendEmptyMessage(sslEx.getErrorCode());
										}
									} else
										mContext.hBaseActivity.sendEmptyMessage(e.getErrorCode());
								}
							}
						});
						thread.start();

					} else
						mContext.showToast(R.string.signUp_AllFieldsAreRequired, false);
				}
			}, false);
		}

		dialog.setNegativeButton(R.string.general_Skip, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skip posts 0, which oHandler treats as a finished sign-up, so the user continues
				// without the code.
				oHandler.sendEmptyMessage(0);
			}
		});

		dialog.show();

	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. It receives result codes
	 * from LoginTask and from the referral retry, and removes the progress dialog first for every
	 * code.
	 */
	private Handler oHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mContext.vRemoveProgressDialog();

			// Code 1003 only hands the message to the activity and moves focus to the password.
			// Every other code first clears the temporary login preferences.
			if (msg.what == 1003) {
				mContext.hBaseActivity.sendEmptyMessage(msg.what);
				etSignupPassword.requestFocus();
			} else {
				((BaseFragmentActivity) mContext).oSharedPreferences.removePref("LoginStatus");
				((BaseFragmentActivity) mContext).oSharedPreferences.removePref("login_type");
				((BaseFragmentActivity) mContext).oSharedPreferences.removePref("phone_number_temp");
				((BaseFragmentActivity) mContext).oSharedPreferences.removePref("country_code_number");

				if (msg.what == 0) {

					if (dialog != null) {
						dialog.dismiss();
					}

					((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("phone_number", GSUtilities.sGetPhoneFromFullPhone(oUserManager.sPhoneNumber));
					if (GSUtilities.isNullOrEmpty(((BaseFragmentActivity) mContext).oSharedPreferences.GetStringPreferences("phone_number", "")))
						((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("userName", oUserManager.sEmailAddress);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("password", oUserManager.sPassword);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("country_code", oUserManager.sCountryCode);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("name", oUserManager.sFullName);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("licenseKey", oUserManager.sLicenseKey);

					((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("DataBaseRestored", false);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("MultipleDeviceMigration", true);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("show_tutorial", true);

					CheckAppVersion app = CheckAppVersion.getInstance(mContext);
					// The version check's result decides how GCM registers.
					Boolean Updated = app.checkIfUpdate(true);

					GCM gcm = new GCM(mContext.getApplicationContext());
					gcm.vRegister(Updated);

					CheckPurchase();
					((BaseFragmentActivity) mContext).oUtility.vCheckRootKey();

					Intent oIntent;
					// Activation picks which data-selection screen opens. The extra marks it as
					// reached from registration, and finish keeps this screen out of the back
					// stack.
					if (((BaseFragmentActivity) mContext).oUtility.bIsActivated())
						oIntent = new Intent(mContext, DataSelectionTabsActivity.class);
					else
						oIntent = new Intent(mContext, DataSelectionActivity.class);

					oIntent.putExtra("RegistrationDataSelection", true);
					mContext.startActivity(oIntent);
					mContext.finish();
				}
				// Invalid Referral Code, Gift Claimed or Gift Failed
				else if (msg.what == 1019 || msg.what == 1050 || msg.what == 1051 || msg.what == 1052 || msg.what == 1061) {

					if (dialog != null) {
						dialog.dismiss();
					}

					((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("userName", oUserManager.sEmailAddress);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("password", oUserManager.sPassword);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("country_code", oUserManager.sCountryCode);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("phone_number", GSUtilities.sGetPhoneFromFullPhone(oUserManager.sPhoneNumber));
					((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("name", oUserManager.sFullName);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("licenseKey", oUserManager.sLicenseKey);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("DataBaseRestored", false);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("MultipleDeviceMigration", true);
					((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("show_tutorial", true);

					CheckAppVersion app = CheckAppVersion.getInstance(mContext.getApplicationContext());
					Boolean Updated = app.checkIfUpdate(true);

					// gcm
					GCM gcm = new GCM(mContext.getApplicationContext());
					gcm.vRegister(Updated);

					vSendReferralOrGiftCode();

				}
				// Account already exists
				else if (msg.what == 1004 || msg.what == 1026) {
					((BaseFragmentActivity) mContext).oUtility.handleSameEmailLogin(oUserManager.sEmailAddress, oUserManager.sPassword);
				}
			}
		}
	};

	/**
	 * E-mail sign-ups on newer platforms show progress in the button and make the hover layout
	 * clickable so it takes taps meanwhile. Other cases show the modal dialog. Exceptions are
	 * swallowed.
	 */
	private void iniProgress(CustomProgressDialog progress) {
		try {
			if ((LogInMethod == Enumeration.LogInUsing.Email) && ((BaseFragmentActivity) mContext).oUtility.isAfterHoneyComb()) {
				btnSignUp.setIndeterminateProgressMode(true);
				btnSignUp.setProgress(50);
				layoutContentHover.setClickable(true);
			} else {
				progress.show();
			}
		} catch (Exception e) {

		}
	}

	private void cancelProgress(CustomProgressDialog progress, boolean isComplete) {
		try {
			if ((LogInMethod == Enumeration.LogInUsing.Email) && ((BaseFragmentActivity) mContext).oUtility.isAfterHoneyComb()) {
				btnSignUp.setIndeterminateProgressMode(false);

				// A button that never left idle stays idle. Otherwise it goes to 100, the complete
				// state, which shows the complete text set during setup.
				if (btnSignUp.getProgress() != CircularProgressButton.IDLE_STATE_PROGRESS) {
					btnSignUp.setProgress(100);
				}
				layoutContentHover.setClickable(false);
			} else {
				progress.dismiss();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The tag holds the state: "0" means hidden, so the field is shown, and "1" means shown, so it
	 * is hidden. The confirm-password IME action becomes NEXT when there is a following field and
	 * GO when it is last. Any other tag leaves the label empty.
	 */
	public void vRefferalCode(View view) {
		String text = "";
		if (view.getTag().equals("0")) {
			view.setTag("1");
			etSignupRefferal.setVisibility(View.VISIBLE);
			text = getString(R.string.signUp_RemoveRefferalCode);
			etSignupConfirmPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		} else if (view.getTag().equals("1")) {
			view.setTag("0");
			etSignupRefferal.setVisibility(View.GONE);
			text = getString(R.string.signUp_HaveRefferalCode);
			etSignupConfirmPassword.setImeOptions(EditorInfo.IME_ACTION_GO);
		}
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
		((TextView) view).setText(spannable);

	}

	/**
	 * Opens the fixed terms page in the activity's web view.
	 */
	public void showTermOfService() {
		((BaseFragmentActivity) mContext).oUtility.ShowWebView("http://www.backup-vendor.example/linker/links.aspx?linkid=356&srcid=564");
	}

	/**
	 * Results leave through the two handlers rather than through onPostExecute. onPostExecute only
	 * completes the progress indicator.
	 */
	class LoginTask extends CustomAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new CustomProgressDialog(mContext);
			progressDialog.setMessage(R.string.dataSelection_RestartServiceWait);
			progressDialog.setCancelable(false);
			// Resets any progress left from an earlier attempt before showing it again.
			cancelProgress(progressDialog, false);
			iniProgress(progressDialog);
		}

		@Override
		protected void doInBackground() {

			SystemClock.sleep(500);

			// The request fields must be filled before vAddUser sends them.
			vPrepareSignUp();
			vAddUser();
		}

		@Override
		protected void onPostExecute() {
			super.onPostExecute();
			cancelProgress(progressDialog, true);
		}

		/**
		 * Prepare Signing Up The Given Account
		 */
		private void vPrepareSignUp() {
			String name = ((BaseFragmentActivity) mContext).oUtility.GetName();
			String email = etSignupEmail == null ? "" : etSignupEmail.getText().toString().trim();
			String password = etSignupPassword.getText().toString();

			// For social methods the provider e-mail replaces the typed one only when it is
			// non-empty, and the password becomes the provider id.
			switch (LogInMethod) {
			case FaceBook:
			case GooglePlus:
				if (!GSUtilities.isNullOrEmpty(UserEmail))
					email = UserEmail;

				password = UserID;
				break;
			default:
				break;
			}

			oUserManager.LoginUserID = UserID;
			// Sent as the enum's ordinal, so reordering Enumeration.LogInUsing changes the value
			// sent.
			oUserManager.LoginUserMethod = String.valueOf(LogInMethod.ordinal());

			oUserManager.sEmailAddress = email;
			oUserManager.sFullName = name;
			oUserManager.sPassword = password;

			oUserManager.sReferralCode = etSignupRefferal.getText().toString().trim();
			oUserManager.sReferralCodeSource = ((BaseFragmentActivity) mContext).oSharedPreferences.GetStringPreferences("G9RefSource", "");
			oUserManager.sIMEI = ((BaseFragmentActivity) mContext).oUtility.sGetPhoneIMEI();
			oUserManager.sSerialNumber = ((BaseFragmentActivity) mContext).oUtility.sGetPhoneSerialNumber();
			oUserManager.sConnectionType = ((BaseFragmentActivity) mContext).oUtility.sGetConnectionType();
			oUserManager.sAndroidVersion = Build.VERSION.RELEASE;
			oUserManager.sManufacturer = Build.MANUFACTURER;
			oUserManager.sModelNumber = Build.MODEL;
			oUserManager.sBatteryLevel = String.valueOf(batteryLevel.get());
			oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
			oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
			oUserManager.sDeviceID = "";
		}

		/**
		 * Signing Up The Given Account
		 */
		private void vAddUser() {
			// The server reply is routed by code. Codes 0, 1003, 1004, 1026, 1019, 1050, 1051,
			// 1052 and 1061 go to oHandler, and all others to the activity's handler. An exception
			// sends its own code to the activity whether or not the task was cancelled.
			try {
				if (!isCanceled()) {
					oUserManager.vAddUser();
					if (!isCanceled()) {
						if (oUserManager.nErrorCode != 0 && oUserManager.nErrorCode != 1004 && oUserManager.nErrorCode != 1026 && oUserManager.nErrorCode != 1019
								&& oUserManager.nErrorCode != 1050 && oUserManager.nErrorCode != 1051 && oUserManager.nErrorCode != 1052 && oUserManager.nErrorCode != 1061
								&& oUserManager.nErrorCode != 1003)
							mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
						else
							oHandler.sendEmptyMessage(oUserManager.nErrorCode);
					}
				}
			} catch (CustomExceptions e) {
				mContext.hBaseActivity.sendEmptyMessage(e.getErrorCode());
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling stops a later result from being posted to handlers after the fragment is
		// destroyed.
		if (oLoginTask != null) {
			oLoginTask.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chkSignUpShowCharacters:
			// Both password fields switch together between visible and masked text.
			if (isChecked) {
				etSignupPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				etSignupConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				etSignupPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				etSignupConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Called by the host after Google sign-in. It fills the profile the same way the Facebook
	 * callback does and then starts the sign-up.
	 */
	public void OnGoogleLogInResult(Person person, String Email) {

		LogInMethod = Enumeration.LogInUsing.GooglePlus;
		UserID = person.getId();
		UserEmail = Email;
		SocialUserInfo userInfo = new SocialUserInfo();

		userInfo.setLoginId(UserID);
		userInfo.setLoginMethod(LogInMethod);
		try {
			userInfo.setBirthDay(person.getBirthday());
			userInfo.setName(person.getDisplayName());
			userInfo.setLocation(person.getCurrentLocation());
			userInfo.setNickName(person.getNickname());
			// The provider's gender number is used as an index into SocialUserInfo.Gender, so the
			// two orders must match. An index out of range throws, and the image URL after it is
			// then left unset.
			userInfo.setGender(SocialUserInfo.Gender.values()[person.getGender()]);
			userInfo.setImageUrl(person.getImage().getUrl());
				
		} catch (Exception e) {
		}

		mContext.oDataStorage.vWriteSocialUserInfo(userInfo);
		SignUpUser();

	}

	public interface OnButtonClick {
		void OnCancelClicked();
	}

}
