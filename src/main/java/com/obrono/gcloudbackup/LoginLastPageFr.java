/*
 * Runs the last sign-up screen. It collects an email, a password, an optional license key and an
 * optional referral code, checks them, asks the user to confirm the email, and then registers
 * through UserManager on a worker thread. Success and referral-code errors come back through
 * hSignupHandler, and other error codes go to hBaseActivity. On success the credentials are saved
 * to shared preferences, GCM registration and a purchase check start, and the flow moves on to
 * DataSelectionActivity. A rejected referral code opens a dialog whose result loops back through
 * the same handler.
 */
package com.obrono.gcloudbackup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.Subscribition.PurchaseCheck;
import com.obrono.Utility.CheckAppVersion;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcm.GCM;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as click listener for its buttons and links, and as key listener for the license-key and
 * referral-code fields, so one onClick and one onKey serve every control.
 */
public class LoginLastPageFr extends BaseFragment implements View.OnClickListener, View.OnKeyListener {

    private FragmentActivity mContext;
    private UserManager oUserManager;
    private G9SharedPreferences oSharedPreferences;
    private G9Utility oUtility;
    private TextView txReferralCode;
    private Button btnSignUp;
    private Button btnSignIn;
    private EditText tbLicenseKey;
    private EditText tbRefferalCode;
    private EditText tbEmailAddress;
    private EditText tbConfirmEmailAddress;
    private EditText tbPassword;
    /**
     * Battery percentage, -1 until the battery receiver sets it; vPrepareSignUp sends it as text,
     * so "-1" reaches the server if no broadcast arrived first.
     */
    private int level = -1;
    private G9Log oG9Log;
    private PurchaseCheck Check;
    private boolean isSmallScreen = false;
    private ScrollView scroll;
    private boolean HaveLicenseKey;
    private TextView txtNeedHelp;
    private TextView termOfService;
    private AlertDialog.Builder dialog;
    /**
     * The referral-code retry dialog; kept in a field so hSignupHandler can dismiss it when a
     * retry finishes.
     */
    private AlertDialog alert;
    private View view;
    /**
     * Set only when a stored referral code exists; otherwise it stays null and is passed to
     * UserManager as null.
     */
    private String receivedReferralSource;
    LinearLayout llFooter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needs the fragment to be attached, because every helper below and every later callback
        // uses this activity as its context.
        mContext = getActivity();
        oSharedPreferences = new G9SharedPreferences(mContext);
        oUtility = new G9Utility(mContext);
        oUserManager = new UserManager(mContext);
        isSmallScreen = oUtility.isSmallScreen();
        // Inflated before initialize runs, because each findViewById call there reads from this
        // view.
        view = inflater.inflate(R.layout.login_last_page, container, false);
        initialize();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        scrollView();
        if (tbEmailAddress != null) {
            // Moves the cursor to the end of any email that vInitiatControls prefilled.
            tbEmailAddress.setSelection(tbEmailAddress.getText().length());
            tbEmailAddress.clearFocus();

            // Hides the keyboard again 100 ms later, after layout has settled; the null check
            // guards the deferred run.
            tbEmailAddress.postDelayed(new Runnable() {
                public void run() {
                    if (tbEmailAddress != null) {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(tbEmailAddress.getWindowToken(), 0);
                    }
                }
            }, 100);
        }
    }

    /**
     * Order matters: controls are looked up first, then the email is prefilled, then a stored
     * referral code is applied, and the license-key field is shown or hidden last from the
     * fragment arguments.
     */
    private void initialize() {
        SetContext(mContext);
        oG9Log = new G9Log();
        oG9Log.PrepareLogSession(LoginLastPageFr.class);
        // Both flags are set to true every time this screen is built, whatever they held before.
        oSharedPreferences.SetBooleanPreferences(G9Constant.IS_TRIAL, true);
        oSharedPreferences.SetBooleanPreferences(G9Constant.ISHTTPSSUPPORTED, true);

        oG9Log.Log("SignUpThirdFrag::onCreateView :: initialize :: IS_TRIAL = " + String.valueOf(oSharedPreferences.GetBooleanPreferences(G9Constant.IS_TRIAL, true)));
        vSetControlsHandlersAndValues();
        vInitiatControls();

        // A stored referral code is written into the field and locked. The field is still hidden
        // at this point, but its text is sent anyway by vPrepareSignUp.
        String receivedReferral = oSharedPreferences.GetStringPreferences(G9Constant.REFERRAL_TAG, "");
        if (!GSUtilities.isNullOrEmpty(receivedReferral)) {
            tbRefferalCode.setText(receivedReferral);
            tbRefferalCode.setEnabled(false);
            receivedReferralSource = oSharedPreferences.GetStringPreferences(G9Constant.REFERRAL_SOURCE_TAG, "");
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tbEmailAddress.getWindowToken(), 0);
        CheckAppVersion app = CheckAppVersion.getInstance(mContext);
        // The boolean result is not used here; hSignupHandler calls it again and passes the result
        // to GCM.
        app.checkIfUpdate(true);
        vManageLicenseKey();
    }

    /**
     * Only a ValidKey status changes anything: it turns on the apps-backup flag and marks the user
     * as rooted. Any other status leaves both as they were.
     */
    private void vCheckRootKey(Activity mContext) {
        Enumeration.CheckRootKey status = oUtility.checkRootKey(mContext, "com.obrono.gcloudbackuprootkey");

        if (status == Enumeration.CheckRootKey.ValidKey) {
            oSharedPreferences.SetBooleanPreferences("isAppsBackupAcivated", true);
            oUtility.vUpdateUserRootedFlag(mContext, oSharedPreferences, true);
        }
    }

    /**
     * Runs only when no license key is stored. It is called right after sign-up saves
     * oUserManager.sLicenseKey, so in practice only when that key was empty.
     */
    private void CheckPurchase() {
        if (GSUtilities.isNullOrEmpty(oSharedPreferences.GetStringPreferences(G9Constant.LICENSE_KEY, ""))) {
            oG9Log.Log("LoginLastPageFr:: CheckPurchase");
            Check = new PurchaseCheck(mContext);
            Check.sendrequest();

            // Poll until the purchase check reports completion, for at most 50 iterations
            Thread tThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls the DONE_CHECKING preference every 100 ms. Fifty iterations cap the
                    // wait at about 50 × 100 ms = 5 seconds before giving up.
                    Boolean StillChecking = true;
                    int CheckIterations = 0;
                    oG9Log.Log("LoginLastPageFr::CheckPurchase:: Starting Checking");
                    while (StillChecking) {
                        if (oSharedPreferences.GetBooleanPreferences(G9Constant.DONE_CHECKING, false)) {
                            StillChecking = false;
                            continue;
                        }
                        CheckIterations++;
                        oG9Log.Log("LoginLastPageFr::CheckPurchase:: CheckIterations = " + String.valueOf(CheckIterations));
                        // On the fiftieth pass the loop ends after one more sleep, whether or not
                        // checking finished.
                        if (CheckIterations >= 50) {
                            StillChecking = false;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            StackTraceElement[] ele = e.getStackTrace();
                            oG9Log.Log("LoginLastPageFr::CheckPurchase:: Exception error:" + ele[0].toString());
                            oG9Log.Log("LoginLastPageFr::CheckPurchase:: Exception error:" + e.toString());
                        }
                    }
                    // The billing service is unbound after the loop whether the check completed or
                    // timed out.
                    if (Check.mBillingService != null) {
                        Check.mBillingService.unbind();
                    }
                    // Resets the flag so the next purchase check starts from false and does not
                    // end at once.
                    oSharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, false);
                }
            });
            tThread.start();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down of Enter starts validation, so one press does not validate twice.
        // Returning false lets the field still handle the key itself.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                vValidateSignUpFields();
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnSignUp:
                // Registers the battery receiver before validation. The sticky broadcast can then
                // set level while the confirmation dialog is open, before vPrepareSignUp reads it.
                vBatteryLevel();
                vValidateSignUpFields();
                break;
            case R.id.btnSignIn:
                Intent intent = new Intent(mContext, SignInActivity.class);
                // Finishes the host activity after opening sign-in, so Back does not return to
                // this page.
                intent.putExtra("current_pos",1);
                startActivity(intent);
                mContext.finish();
                break;
            case R.id.txtReferralCode:
                vRefferalCode(view);
                break;
            case R.id.txtNeedHelp:
                vHelpOnClick();
                break;
            case R.id.txtTermOfService:
                TermOfService_OnClick();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and only the first failure shows a toast. Because && binds tighter than
     * ||, the license key is required only while its field is visible. Passwords of 6 to 30
     * characters pass: 5 characters hit the length-too-short message and 31 hit the max message.
     */
    private void vValidateSignUpFields() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tbEmailAddress.getWindowToken(), 0);

        if (tbLicenseKey.getText().length() <= 0 && tbLicenseKey.getVisibility() == View.VISIBLE
                || tbPassword.getText().length() <= 0
                || tbEmailAddress.getText().length() <= 0) {
            Toast.makeText(mContext, getString(R.string.signUp_AllFieldsAreRequired), Toast.LENGTH_SHORT).show();
        } else if (!GSUtilities.bIsValidEmail(tbEmailAddress.getText())) {
            Toast.makeText(mContext, getString(R.string.signUp_InvalidEmailAddress), Toast.LENGTH_SHORT).show();
        } else if (tbConfirmEmailAddress.getVisibility() == View.VISIBLE
                && !tbEmailAddress.getText().toString().trim().equalsIgnoreCase(tbConfirmEmailAddress.getText().toString().trim())) {
            Toast.makeText(mContext, getString(R.string.signUp_EmailConfirmError), Toast.LENGTH_SHORT).show();
        } else if (tbPassword.getText().length() <= 5) {
            Toast.makeText(mContext, getString(R.string.signUp_PasswordLength), Toast.LENGTH_SHORT).show();
        } else if (tbPassword.getText().length() > 30) {
            Toast.makeText(mContext, getString(R.string.signUp_PasswordLengthMax), Toast.LENGTH_SHORT).show();
        } else {
            vSignUpConfirmation();
        }
    }

    /**
     * Builds a non-cancelable dialog showing the entered email; the user must Agree or Disagree
     * before anything is sent.
     */
    private void vSignUpConfirmation() {
        AlertDialog.Builder oConfirmationDialog = new AlertDialog.Builder(mContext).setTitle(R.string.signUp_ConfirmationTitle)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false);

        View vConfirmationMessage = GSUtilities.oGetMessageView(mContext, getString(R.string.signUp_ConfirmationMessage) + "\n" + tbEmailAddress.getText().toString());
        oConfirmationDialog.setView(vConfirmationMessage);

        oConfirmationDialog.setPositiveButton(getString(R.string.general_Agree), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The progress dialog is shown before the worker starts; hSignupHandler removes it
                // when a result arrives.
                vShowProgressDialog(getString(R.string.dataSelection_RestartServiceWait), true);
                Thread oThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Field values are copied into UserManager on the worker thread, right
                        // before the request.
                        vPrepareSignUp();
                        try {
                            oUserManager.vAddUser();
                            // SUCCESS and REFERRAL_CODE_ERROR are handled locally; every other
                            // code goes to the base class handler.
                            if (oUserManager.nErrorCode == G9Constant.SUCCESS) {
                                hSignupHandler.sendEmptyMessage(oUserManager.nErrorCode);
                            } else if (oUserManager.nErrorCode == G9Constant.REFERRAL_CODE_ERROR) {
                                hSignupHandler.sendEmptyMessage(oUserManager.nErrorCode);
                            } else {
                                hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
                            }
                        } catch (CustomExceptions e) {
                            // An SSL_ERROR gets exactly one retry with the same prepared fields. A
                            // second exception's code, or any non-SSL exception's code, goes
                            // straight to hBaseActivity.
                            if (e.getErrorCode() == G9Constant.SSL_ERROR) {
                                try {
                                    oUserManager.vAddUser();
                                    if (oUserManager.nErrorCode == G9Constant.SUCCESS) {
                                        hSignupHandler.sendEmptyMessage(oUserManager.nErrorCode);
                                    } else if (oUserManager.nErrorCode == G9Constant.REFERRAL_CODE_ERROR) {
                                        hSignupHandler.sendEmptyMessage(oUserManager.nErrorCode);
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
                oThread.start();
            }
        });
        oConfirmationDialog.setNegativeButton(getString(R.string.general_DisAgree), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Disagree returns focus to the email field so the address can be corrected.
                tbEmailAddress.requestFocus();
                tbEmailAddress.setFocusable(true);
                tbEmailAddress.setSelected(true);
                dialog.cancel();
            }
        });
        oConfirmationDialog.show();
    }

    /**
     * Built with the no-argument constructor when the fragment is created, so it runs on the
     * thread that created the fragment. Worker threads post result codes here, and all UI work
     * follows from them.
     */
    private Handler hSignupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            vRemoveProgressDialog();
            if (msg.what == G9Constant.SUCCESS) {
                // Closes the referral dialog if one is open from an earlier referral attempt.
                if (alert != null) {
                    alert.dismiss();
                    alert.hide();
                }
                // Saves what UserManager holds. In the referral-retry path those fields were
                // reloaded from these same preferences.
                oSharedPreferences.SetStringPreferences(G9Constant.USER_NAME, oUserManager.sEmailAddress);
                oSharedPreferences.SetStringPreferences(G9Constant.PASSWORD, oUserManager.sPassword);
                oSharedPreferences.SetStringPreferences(G9Constant.LICENSE_KEY, oUserManager.sLicenseKey);
                oSharedPreferences.SetBooleanPreferences(G9Constant.DATABASE_RESTORED, false);
                // Set only on success; the referral-error branch below leaves
                // MULTIPLE_DEVICE_MIGRATION untouched.
                oSharedPreferences.SetBooleanPreferences(G9Constant.MULTIPLE_DEVICE_MIGRATION, true);
                CheckAppVersion app = CheckAppVersion.getInstance(mContext);
                Boolean Updated = app.checkIfUpdate(true);
                GCM gcm = new GCM(mContext);
                // The update-check result from the line above tells GCM registration whether the
                // app was updated.
                gcm.vRegister(Updated);
                CheckPurchase();
                vCheckRootKey(getActivity());
                Intent oIntent;
                if (oSharedPreferences.GetBooleanPreferences("isAppsBackupAcivated", false)) {
                    oIntent = new Intent(mContext, DataSelectionActivity.class);

                } else {
                    oIntent = new Intent(mContext, DataSelectionActivity.class);
                }
                // Tells DataSelectionActivity it was opened from registration; finishing the host
                // means Back cannot return to sign-up.
                oIntent.putExtra("RegistrationDataSelection", true);
                startActivity(oIntent);
                getActivity().finish();
            } else if (msg.what == G9Constant.REFERRAL_CODE_ERROR) {
                if (alert != null) {
                    alert.dismiss();
                    alert.hide();
                }

                oSharedPreferences.SetStringPreferences(G9Constant.USER_NAME, oUserManager.sEmailAddress);
                oSharedPreferences.SetStringPreferences(G9Constant.PASSWORD, oUserManager.sPassword);
                oSharedPreferences.SetStringPreferences(G9Constant.LICENSE_KEY, oUserManager.sLicenseKey);
                oSharedPreferences.SetBooleanPreferences(G9Constant.DATABASE_RESTORED, false);
                CheckAppVersion app = CheckAppVersion.getInstance(mContext);
                Boolean Updated = app.checkIfUpdate(true);
                GCM gcm = new GCM(mContext);
                gcm.vRegister(Updated);
                vSendReferralCode();
            }
        }
    };

    /**
     * Shows a non-cancelable dialog. Send posts the new code on a worker thread; Cancel dismisses
     * it and posts SUCCESS, so sign-up continues without a referral. A second rejection opens a
     * fresh dialog after the handler dismisses this one.
     */
    private void vSendReferralCode() {
        final Context mContext = this.mContext;
        dialog = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.signup_invalid_referrals_dialog, null);
        final EditText txtReferralCode = (EditText) view.findViewById(R.id.txtReferralCode);

        Button btnResumeBackup = (Button) view.findViewById(R.id.btnSendReferrals);
        btnResumeBackup.setSingleLine(false);
        btnResumeBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code only shows a toast; the dialog stays open.
                if (txtReferralCode.getText().length() <= 0) {
                    Toast.makeText(mContext, getString(R.string.signUp_AllFieldsAreRequired), Toast.LENGTH_LONG).show();
                } else {
                    vShowProgressDialog(getString(R.string.Loading_ContactsEmails), false);
                    Thread oThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Device ID, email and password come back from preferences saved
                                // by the handler. Sign-up itself sent an empty device ID.
                                oUserManager.sDeviceID = oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID,"");
                                oUserManager.sEmailAddress = oSharedPreferences.GetStringPreferences(G9Constant.USER_NAME,"");
                                oUserManager.sPassword = oSharedPreferences.GetStringPreferences(G9Constant.PASSWORD, "");
                                oUserManager.sReferralCode = txtReferralCode.getText().toString();
                                oUserManager.vUpdateUserReferralCode();
                                if (oUserManager.nErrorCode == G9Constant.SUCCESS) {
                                    hSignupHandler.sendEmptyMessage(oUserManager.nErrorCode);
                                } else if (oUserManager.nErrorCode == G9Constant.REFERRAL_CODE_ERROR) {
                                    hSignupHandler.sendEmptyMessage(oUserManager.nErrorCode);
                                } else {
                                    hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
                                }
                            } catch (CustomExceptions e) {
                                // Same single SSL retry as sign-up, reusing the fields already set
                                // above.
                                if (e.getErrorCode() == G9Constant.SSL_ERROR) {
                                    try {
                                        oUserManager.vUpdateUserReferralCode();
                                        if (oUserManager.nErrorCode == G9Constant.SUCCESS) {
                                            hSignupHandler.sendEmptyMessage(oUserManager.nErrorCode);
                                        } else if (oUserManager.nErrorCode == G9Constant.REFERRAL_CODE_ERROR) {
                                            hSignupHandler.sendEmptyMessage(oUserManager.nErrorCode);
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

                    oThread.start();
                }
            }
        });

        Button btnRestoreBackup = (Button) view.findViewById(R.id.btnCancelReferrals);
        btnRestoreBackup.setSingleLine(false);
        btnRestoreBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                // Cancelling is reported as SUCCESS, which saves credentials again and moves on to
                // data selection.
                hSignupHandler.sendEmptyMessage(G9Constant.SUCCESS);
            }
        });

        dialog.setView(view);
        dialog.setCancelable(false);
        // Kept in alert so both the Cancel button and hSignupHandler can dismiss this dialog.
        alert = dialog.create();
        alert.show();
    }

    private void vSetControlsHandlersAndValues() {

        scroll = (ScrollView)view.findViewById(R.id.scroll);
        llFooter = (LinearLayout) view.findViewById(R.id.llFooter);

        tbLicenseKey = (EditText) view.findViewById(R.id.tbLicenseKey);
        tbLicenseKey.setTypeface(Typeface.DEFAULT);
        tbLicenseKey.setOnKeyListener(this);

        tbRefferalCode = (EditText) view.findViewById(R.id.tbRefferalCode);
        tbRefferalCode.setTypeface(Typeface.DEFAULT);
        tbRefferalCode.setOnKeyListener(this);
        // The referral field starts hidden; the txtReferralCode link toggles it through
        // vRefferalCode.
        tbRefferalCode.setVisibility(View.GONE);

        tbEmailAddress = (EditText) view.findViewById(R.id.tbEmailAddress);
        tbConfirmEmailAddress = (EditText) view.findViewById(R.id.tbConfirmEmailAddress);

        tbPassword = (EditText) view.findViewById(R.id.tbPassword);

        btnSignUp = (Button) view.findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(this);

        btnSignIn = (Button) view.findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);

        txReferralCode = (TextView) view.findViewById(R.id.txtReferralCode);
        // Underlines the link while keeping the existing paint flags.
        txReferralCode.setPaintFlags(txReferralCode.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        txReferralCode.setOnClickListener(this);

        txtNeedHelp = (TextView) view.findViewById(R.id.txtNeedHelp);
        txtNeedHelp.setPaintFlags(txtNeedHelp.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        txtNeedHelp.setOnClickListener(this);
        
        termOfService = (TextView) view.findViewById(R.id.txtTermOfService);
        termOfService.setOnClickListener(this);
        // On small screens the footer is hidden to save space.
        if(isSmallScreen){
            llFooter.setVisibility(View.GONE);
        }

    }

    /**
     * Prefills the email from the first account of type "com.google" with a valid address, then
     * hides the confirm field. If no account qualifies, get(0) throws. That exception, and any
     * other, is caught, so the field stays empty and the confirm field is shown.
     */
    private void vInitiatControls() {

        Boolean bEmailsChanged = false;
        try {
            AccountManager accManager = AccountManager.get(mContext);
            Account[] accounts = accManager.getAccounts();

            ArrayList<String> slist = new ArrayList<String>();
            for (Account account : accounts) {
                if (account.type.equalsIgnoreCase("com.google") && GSUtilities.bIsValidEmail(account.name)) {
                    slist.add(account.name);
                }
            }

            tbEmailAddress.setText(slist.get(0));

            bEmailsChanged = true;
        } catch (Exception e) {
            bEmailsChanged = false;
        }

        // Hide the tbConfirmEmailAddress once an account email has been filled in
        if (bEmailsChanged) {
            // Hidden only after an account email was set; vValidateSignUpFields skips the match
            // check while it is hidden.
            tbConfirmEmailAddress.setVisibility(View.GONE);
        } else {
            tbConfirmEmailAddress.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Scrolls to the bottom after 500 ms and back to the top at 1000 ms. The scroll bar is shown
     * only for that animation and disabled once back at the top.
     */
    private void scrollView() {
        scroll.setVerticalScrollBarEnabled(true);
        scroll.postDelayed(new Runnable() {
            public void run() {
                scroll.smoothScrollTo(0, scroll.getBottom());
            }
        }, 500);

        scroll.postDelayed(new Runnable() {
            public void run() {
                scroll.smoothScrollTo(0, 0);
                scroll.setVerticalScrollBarEnabled(false);
            }
        }, 1000);
    }

    /**
     * Copies the form and device details into UserManager just before the request. Device ID is
     * sent empty, and battery level is the last computed percentage or -1. The language is the
     * locale display name, e.g. "English (United States)".
     */
    private void vPrepareSignUp() {
        oUserManager.sReferralCode = tbRefferalCode.getText().toString();
        oUserManager.sReferralCodeSource = receivedReferralSource;
        oUserManager.sDeviceID = "";
        oUserManager.sAndroidVersion = Build.VERSION.RELEASE;
        oUserManager.sEmailAddress = tbEmailAddress.getText().toString();
        oUserManager.sIMEI = oUtility.sGetPhoneIMEI();
        oUserManager.sManufacturer = Build.MANUFACTURER;
        oUserManager.sModelNumber = Build.MODEL;
        oUserManager.sLicenseKey = tbLicenseKey.getText().toString();
        oUserManager.sPassword = tbPassword.getText().toString();
        oUserManager.sSerialNumber = oUtility.sGetPhoneSerialNumber();
        oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
        oUserManager.sBatteryLevel = String.valueOf(level);
        oUserManager.sConnectionType = oUtility.sGetConnectionType();
        oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
    }

    /**
     * Each tap registers a new receiver, which unregisters itself on its first broadcast. Since
     * ACTION_BATTERY_CHANGED is sticky, that first broadcast carries the current state.
     */
    private void vBatteryLevel() {
        BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                try {
                    context.unregisterReceiver(this);
                    int rawlevel = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);

                    // Integer percentage: raw level 45 on a scale of 50 gives 4500 / 50 = 90.
                    // Missing extras (-1) or a zero scale leave level unchanged.
                    if (rawlevel >= 0 && scale > 0) level = (rawlevel * 100) / scale;

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    public void vHelpOnClick() {
        Intent oIntent = new Intent(mContext, HelpActivity.class);
        // Tells HelpActivity it was opened from registration.
        oIntent.putExtra("IsRegistration", true);
        startActivity(oIntent);
    }

    /**
     * The link's tag holds the state: "0" shows the field and switches to "1", and "1" hides it
     * and switches to "0". Hiding does not clear the text, so a hidden code is still sent. Any
     * other tag does nothing, and a null tag throws.
     */
    public void vRefferalCode(View view) {
        if (view.getTag().equals("0")) {
            tbRefferalCode.setVisibility(View.VISIBLE);
            txReferralCode.setTag("1");
            txReferralCode.setText(getString(R.string.signUp_RemoveRefferalCode));
        } else if (view.getTag().equals("1")) {
            tbRefferalCode.setVisibility(View.GONE);
            txReferralCode.setTag("0");
            txReferralCode.setText(getString(R.string.signUp_HaveRefferalCode));
        }
    }

    /**
     * Requires arguments to be set on the fragment; getBoolean returns false when the key is
     * absent, which hides the license-key field.
     */
    public void vManageLicenseKey(){
        HaveLicenseKey = getArguments().getBoolean("HaveLicenseKey");

        if(HaveLicenseKey){
            tbLicenseKey.setVisibility(View.VISIBLE);
        }
        else{
            tbLicenseKey.setVisibility(View.GONE);
        }
    }

    public void TermOfService_OnClick(){
        // Opens the terms screen without finishing, so Back returns here.
        Intent oIntent = new Intent(mContext, TermOfServiceActivity.class);
        startActivity(oIntent);
    }
}
