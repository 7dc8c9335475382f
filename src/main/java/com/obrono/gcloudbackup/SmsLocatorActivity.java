/*
 * Lets the user turn the SMS locator on or off and edit its locate and ring messages, saving them
 * to shared preferences. onCreate restores the saved flag and texts and enables the text fields
 * only while the radio button is checked. It also attaches listeners that, after each edit or
 * toggle, enable Done when the locator is off or both messages are non-empty. vSaveSettings writes
 * the current choice and finishes the activity.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrono.Utility.G9Log;

public class SmsLocatorActivity extends BaseActivity {

    EditText etSmsLocateMsg, etSmsRingMsg;
    RadioButton rbUseSmsLocatorSignup;
    TextView tvSmsLocateMsgTitle, tvSmsRingMsgTitle, tvSmsLocatorDisclaimer;
    Button btnDone;
    G9Log oG9Log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sms_locator_signup);

        if (!bIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Keeps the keyboard hidden when the screen opens, even when the locate field is enabled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rbUseSmsLocatorSignup = (RadioButton) findViewById(R.id.rbUseSmsLocatorSignup);
        etSmsLocateMsg = (EditText) findViewById(R.id.etSmsLocateMsg);
        etSmsRingMsg = (EditText) findViewById(R.id.etSmsRingMsg);
        tvSmsLocateMsgTitle = (TextView) findViewById(R.id.tvSmsLocateMsgTitle);
        tvSmsRingMsgTitle = (TextView) findViewById(R.id.tvSmsRingMsgTitle);
        tvSmsLocatorDisclaimer = (TextView) findViewById(R.id.tvSmsLocatorDisclaimer);

        btnDone = (Button) findViewById(R.id.btnDone);

        boolean isUseSmsLocater = mSharedPreferences.getPreferences("UseSmsLocator", false);
        String strSmsLocateMsg = mSharedPreferences.getPreferences("SmsLocateMsg", "");
        String strSmsRingMsg = mSharedPreferences.getPreferences("SmsRingMsg", "");

        // Done starts enabled whatever the stored state. The rule that both messages must be
        // non-empty is applied only once a field changes or the radio button is toggled.
        btnDone.setEnabled(true);

        //set Locate Message
        if (!mUtility.isNullOrEmpty(strSmsLocateMsg)) {
            // The texts are set before the watchers below are attached, so restoring them does not
            // change the Done button.
            etSmsLocateMsg.setText(strSmsLocateMsg);
        }
        //set Ring Message
        if (!mUtility.isNullOrEmpty(strSmsRingMsg)) {
            etSmsRingMsg.setText(strSmsRingMsg);
        }
        // The saved flag decides both the radio state and whether the two fields accept input.
        if (isUseSmsLocater) {
            rbUseSmsLocatorSignup.setChecked(true);
            etSmsLocateMsg.setEnabled(true);
            etSmsRingMsg.setEnabled(true);
        } else {
            rbUseSmsLocatorSignup.setChecked(false);
            etSmsLocateMsg.setEnabled(false);
            etSmsRingMsg.setEnabled(false);
        }

        // Both watchers run the same check on each change and read both fields rather than the
        // changed text s, so clearing either field disables Done. For example, locate "where" and
        // an empty ring message leave Done disabled.
        etSmsLocateMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String smsLocateMsg = etSmsLocateMsg.getText().toString();
                String smsRingMsg = etSmsRingMsg.getText().toString();
                if (!mUtility.isNullOrEmpty(smsLocateMsg) && !mUtility.isNullOrEmpty(smsRingMsg)) {
                    btnDone.setEnabled(true);
                } else {
                    btnDone.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etSmsRingMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String smsLocateMsg = etSmsLocateMsg.getText().toString();
                String smsRingMsg = etSmsRingMsg.getText().toString();
                if (!mUtility.isNullOrEmpty(smsLocateMsg) && !mUtility.isNullOrEmpty(smsRingMsg)) {
                    btnDone.setEnabled(true);
                } else {
                    btnDone.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        rbUseSmsLocatorSignup.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the button re-runs the non-empty check and moves the cursor to the end
                // of the locate message. Unchecking always enables Done and disables both fields,
                // since saving then stores only the flag.
                if (rbUseSmsLocatorSignup.isChecked()) {
                    String smsLocateMsg = etSmsLocateMsg.getText().toString();
                    String smsRingMsg = etSmsRingMsg.getText().toString();
                    if (!mUtility.isNullOrEmpty(smsLocateMsg) && !mUtility.isNullOrEmpty(smsRingMsg)) {
                        btnDone.setEnabled(true);
                    } else {
                        btnDone.setEnabled(false);
                    }

                    etSmsLocateMsg.setEnabled(true);
                    etSmsRingMsg.setEnabled(true);

                    etSmsLocateMsg.requestFocus();
                    etSmsLocateMsg.setSelection(etSmsLocateMsg.getText().length());
                } else {
                    btnDone.setEnabled(true);
                    etSmsLocateMsg.setEnabled(false);
                    etSmsRingMsg.setEnabled(false);
                }
            }
        });

    }

    public void vSaveSettings(View v) {
        // With the locator off only the flag is written, so previously saved messages stay in
        // preferences and reappear in the fields the next time the screen opens.
        if (rbUseSmsLocatorSignup.isChecked()) {
            mSharedPreferences.setPreferences("UseSmsLocator", true);
            mSharedPreferences.setPreferences("SmsLocateMsg", etSmsLocateMsg.getText().toString());
            mSharedPreferences.setPreferences("SmsRingMsg", etSmsRingMsg.getText().toString());
            finish();
        } else {
            mSharedPreferences.setPreferences("UseSmsLocator", false);
            finish();
        }
    }

}
