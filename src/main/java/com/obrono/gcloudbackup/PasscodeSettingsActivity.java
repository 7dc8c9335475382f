/*
 * Settings screen that lets the user turn a passcode on or off and choose one. onCreateView reads
 * the "UsePasscode" and "Passcode" preferences and sets the checkbox, summary, change link and
 * button, and the checkbox listener then re-enables or dims them. The isFirstTime flag decides
 * what the button does: while it is true, the button opens PassCodeInputActivity, and once a
 * passcode exists the button commits the choice. The entered passcode comes back through
 * onActivityResult into achPasscode and is written to preferences only in that commit, after which
 * an analytics event is sent and the screen goes back.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.gaTracker;

public class PasscodeSettingsActivity extends BaseFragment implements
		View.OnClickListener {

    G9Utility oUtility;
    G9SharedPreferences oSharedPreferences;
	Button btnDone;
	boolean bUsePasscode;
	TextView tvChangePasscodeLink, tvPassCode_Summary;
	CheckBox chkEnablePasscode;
	/**
	 * Working passcode for this screen: loaded from preferences, replaced by each OK result from
	 * the input screen, and persisted only in vButtonPressed.
	 */
	private String achPasscode = "";
	/**
	 * True while no passcode has been chosen on this path, so the button launches the input screen
	 * instead of saving; the checkbox listener and onResume both recompute it.
	 */
	boolean isFirstTime;

    /**
     * Sent to PassCodeInputActivity by ordinal under "RequestType1", so reordering these constants
     * changes the integers that screen receives.
     */
    public enum RequestType { SetPasscode, ChangePasscode, GrantAccess }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnDone:
			vButtonPressed();
			break;

		case R.id.tvChangePasscodeLink:
			ChangePasscode();
			break;

        default:
            break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.passcode_settings, container, false);

        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oUtility = new G9Utility(getActivity());

        // Root-view clicks reach onClick but match neither id, so they land in the default case
        // and do nothing.
        mRootView.setOnClickListener(this);

        tvChangePasscodeLink = (TextView) findViewById(R.id.tvChangePasscodeLink);
        tvPassCode_Summary = (TextView) findViewById(R.id.tvPassCode_Summary);
        chkEnablePasscode = (CheckBox) findViewById(R.id.chkEnablePasscode);
        btnDone = (Button) findViewById(R.id.btnDone);

		bUsePasscode = oSharedPreferences.getPreferences("UsePasscode", false);
		achPasscode = oSharedPreferences.getPreferences("Passcode", "");

		// Passcode off: the button reads Next and stays disabled until the box is checked, and the
		// stored passcode is cleared, but achPasscode keeps the value read just above.
		if (bUsePasscode == false) {
			chkEnablePasscode.setChecked(false);

			tvPassCode_Summary.setEnabled(false);

			tvChangePasscodeLink.setVisibility(View.GONE);
			tvChangePasscodeLink.setEnabled(false);
			tvChangePasscodeLink.setTextColor(getResources().getColor(
					R.color.textview_dimmed));

			btnDone.setText(getString(R.string.general_Next));
			btnDone.setEnabled(false);

			isFirstTime = true;

			oSharedPreferences.setPreferences("Passcode","");

		} else {
			chkEnablePasscode.setChecked(true);

			tvPassCode_Summary.setEnabled(true);

			tvChangePasscodeLink.setVisibility(View.VISIBLE);
			tvChangePasscodeLink.setEnabled(true);
			tvChangePasscodeLink.setTextColor(getResources().getColor(
					R.color.textview_color_primary));

			btnDone.setText(getString(R.string.general_Done));
			btnDone.setEnabled(true);

			isFirstTime = false;

		}

		chkEnablePasscode
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// Checking the box always forces the Next path, so pressing the button
						// goes to the input screen even if a passcode already exists; link
						// visibility is left to onResume.
						if (isChecked) {

							tvPassCode_Summary.setEnabled(true);

							tvChangePasscodeLink.setEnabled(true);
							tvChangePasscodeLink
									.setTextColor(getResources().getColor(
											R.color.textview_color_primary));

							btnDone.setEnabled(true);
							btnDone.setText(getString(R.string.general_Next));

							isFirstTime = true;

						} else {

							tvPassCode_Summary.setEnabled(false);

							tvChangePasscodeLink.setEnabled(false);
							tvChangePasscodeLink.setTextColor(getResources()
									.getColor(R.color.textview_dimmed));

							// Unchecking with no passcode leaves nothing to turn off, so the
							// button stays disabled; with a passcode, Done commits the disable.
							if (oUtility.isNullOrEmpty(achPasscode)) {
								btnDone.setEnabled(false);
							} else {
								isFirstTime = false;
								btnDone.setText(getString(R.string.general_Done));
								btnDone.setEnabled(true);
							}

						}

					}
				});

		btnDone.setOnClickListener(this);
		tvChangePasscodeLink.setOnClickListener(this);

        return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// onResume runs after onActivityResult when returning from the input screen. For example,
		// with both values empty the button reads Next; after an OK result sets achPasscode, the
		// link shows, the button reads Done and isFirstTime becomes false.
		String passCode = oSharedPreferences.getPreferences("Passcode", "");

		if (oUtility.isNullOrEmpty(passCode)&& oUtility.isNullOrEmpty(achPasscode)) {
			tvChangePasscodeLink.setVisibility(View.GONE);

			btnDone.setText(getString(R.string.general_Next));
			isFirstTime = true;
		} else {
			tvChangePasscodeLink.setVisibility(View.VISIBLE);

			btnDone.setText(getString(R.string.general_Done));

			isFirstTime = false;
		}

	}

	/**
	 * Uses the same request code 1000 as the set flow, so both results update achPasscode in
	 * onActivityResult.
	 */
	public void ChangePasscode() {
		Intent oIntent = new Intent(getActivity(), PassCodeInputActivity.class);
        oIntent.putExtra("RequestType1", RequestType.ChangePasscode.ordinal());
        oIntent.putExtra("tempChangedPasscode", achPasscode);

		startActivityForResult(oIntent, 1000);

	}

	public void vButtonPressed() {

		// First press opens the input screen with SetPasscode; nothing is saved yet.
		if (isFirstTime) {
			Intent oIntent = new Intent(getActivity(), PassCodeInputActivity.class);
            oIntent.putExtra("RequestType1", RequestType.SetPasscode.ordinal());
            oIntent.putExtra("tempChangedPasscode", achPasscode);

			startActivityForResult(oIntent, 1000);

		} else {
			if (chkEnablePasscode.isChecked()) {

				// Enabling also sets PasscodeAccessGranted, along with the flag and the working
				// passcode.
				oSharedPreferences.setPreferences("UsePasscode", true);
				oSharedPreferences.setPreferences("PasscodeAccessGranted", true);
	            oSharedPreferences.setPreferences("Passcode", achPasscode);

				Toast.makeText(mContext, getText(R.string.PasscodeSetSuccess),
						Toast.LENGTH_LONG).show();
			} else {
				// Disabling clears the stored passcode together with the flag.
				oSharedPreferences.setPreferences("UsePasscode", false);
	            oSharedPreferences.setPreferences("Passcode", "");

			}

			gaTracker tracker = new gaTracker(getActivity());

			String Category = getString(R.string.Settings);
			String SettingName = getString(R.string.PassCodeSetting);
			// Reports 1 when the passcode is enabled and 0 when it is disabled.
			tracker.SettingsChecked(Category, SettingName, chkEnablePasscode.isChecked() ? 1L : 0L);


	        // Leaves through the host activity's back handling once the choice is saved.
	        getActivity().onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or other result leaves achPasscode unchanged; on RESULT_OK the data intent
		// must carry a "Passcode" extra.
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				achPasscode = data.getStringExtra("Passcode");
			}
		}
	}
}
