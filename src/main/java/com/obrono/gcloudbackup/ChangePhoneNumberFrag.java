/*
 * Lets the user add a phone number when none is stored, or replace the stored one, and starts SMS
 * verification for a new value. onActivityCreated loads the stored number and country code and
 * picks the mode, handleOnCreate hides or fills the old-number controls, and the update button
 * runs validateFields. When validation passes, ChangePhoneNumberTask compares the entry with the
 * stored values. It either finishes at once or saves them as pending values and hands the hidden
 * container to SMSVerification. Activity results for SMSVerification's request code are forwarded
 * to that verifier.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.obrono.Utility.CountryUtils;
import com.obrono.Utility.GSUtilities;

public class ChangePhoneNumberFrag extends BaseFragment implements View.OnClickListener
{
	private String sOldPhoneNumber = "";
	private String sOldCountryCode = "";
	/**
	 * True when no phone number is stored; the old-number field, its spinner and first text are
	 * then hidden and skipped by validation.
	 */
	private Boolean isAddPhone = false;

	private ChangePhoneNumberTask oChangePhoneNumberTask;

	private FrameLayout flContainer;
	private TextView txtText1;
	private TextView txtText2;
	private TextView txtTitle;
	private EditText tbPhoneOld;
	private EditText tbPhoneNew;
	private Button btnUpdatePhone;
	private Spinner spinner_countries_code_old;
	private Spinner spinner_countries_code_new;
	private CountiresSpinnerAdapter adapter1;
	private CountiresSpinnerAdapter adapter2;
	/**
	 * Created only once verification starts, after a changed number passes validation.
	 */
	private SMSVerification oSmsVerification;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.change_phone_number_layout, container, false);

		flContainer = (FrameLayout) view.findViewById(R.id.flContainer);
		txtText1 = (TextView) view.findViewById(R.id.txtText1);
		txtText2 = (TextView) view.findViewById(R.id.txtText2);
		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		tbPhoneOld = (EditText) view.findViewById(R.id.tbPhoneOld);
		tbPhoneNew = (EditText) view.findViewById(R.id.tbPhoneNew);
		btnUpdatePhone = (Button) view.findViewById(R.id.btnUpdatePhone);
		spinner_countries_code_old = (Spinner) view.findViewById(R.id.spinner_countries_code_old);
		spinner_countries_code_new = (Spinner) view.findViewById(R.id.spinner_countries_code_new);

		txtText1.setGravity(Gravity.START);
		txtText2.setGravity(Gravity.START);

		mContext.mUtility.handleTextSize(mContext, 15, txtText1, txtText2, tbPhoneOld, tbPhoneNew, btnUpdatePhone);
		btnUpdatePhone.setOnClickListener(this);
		// Kept hidden until SMS verification needs it.
		flContainer.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		sOldPhoneNumber = mContext.mSharedPreferences.getPreferences("phone_number", "");
		sOldCountryCode = mContext.mSharedPreferences.getPreferences("country_code", "");
		isAddPhone = GSUtilities.isNullOrEmpty(sOldPhoneNumber);
		handleOnCreate();
	}

	private void handleOnCreate()
	{
		if (isAddPhone)
		{
			txtTitle.setText(R.string.add_number);
			txtText1.setVisibility(View.GONE);
			tbPhoneOld.setVisibility(View.GONE);
			spinner_countries_code_old.setVisibility(View.GONE);
		}
		else
		{
			txtTitle.setText(R.string.change_phone_number);
			tbPhoneOld.setText(sOldPhoneNumber);
			tbPhoneNew.requestFocus();
			adapter1 = new CountiresSpinnerAdapter(mContext);
			spinner_countries_code_old.setAdapter(adapter1);
			// Preselects the stored country so that the old-code check passes unless the user
			// changes it.
			spinner_countries_code_old.setSelection(CountryUtils.getCountryCodePosInList(mContext, sOldCountryCode));
		}

		adapter2 = new CountiresSpinnerAdapter(mContext);
		spinner_countries_code_new.setAdapter(adapter2);
		String curCountryCode = CountryUtils.getCurCountryCode(mContext);
		// The new-number spinner starts at the current country code given by CountryUtils, in both
		// modes.
		spinner_countries_code_new.setSelection(CountryUtils.getCountryCodePosInList(mContext, curCountryCode));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnUpdatePhone:
				validateFields();
				break;
		}
	}

	private void validateFields()
	{
		if (mContext.getCurrentFocus() != null)
		{
			mContext.getCurrentFocus().clearFocus();
		}

		// The old number is required only in change mode.
		if (tbPhoneNew.length() == 0 || (!isAddPhone && tbPhoneOld.length() == 0))
		{
			mContext.showToast(R.string.signUp_AllFieldsAreRequired);

			if (tbPhoneNew.length() == 0)
				tbPhoneNew.requestFocus();
			else if (tbPhoneOld.length() == 0)
				tbPhoneOld.requestFocus();
		}
		else
		{
			String sPhoneNew = GSUtilities.sGetTrimmedPhoneNum(tbPhoneNew.getText());
			// Computed in both modes but only compared in change mode.
			String sPhoneOld = GSUtilities.sGetTrimmedPhoneNum(tbPhoneOld.getText());
			String sCountryCodeNew = ((Country) spinner_countries_code_new.getSelectedItem()).getCode();
			String sCountryCodeOld = "";
			if (!isAddPhone)
			{
				sCountryCodeOld = ((Country) spinner_countries_code_old.getSelectedItem()).getCode();
			}

			// Checks in order: the new number must be valid for its chosen country, then the old
			// country and the old number must equal the stored ones. Example: a stored 5551234
			// with the old field holding 5551235 fails the last check and selects the old field's
			// text.
			if (!CountryUtils.isValidPhoneNumber(mContext, sCountryCodeNew, sPhoneNew))
			{
				mContext.showToast(R.string.invalid_phone_number);
				tbPhoneNew.requestFocus();
				// Selecting the whole entry lets the next keystrokes replace it.
				tbPhoneNew.setSelection(0, tbPhoneNew.length());
			}
			else if (!isAddPhone && !sCountryCodeOld.equals(sOldCountryCode))
			{
				mContext.showToast(R.string.invalid_phone_number);
				tbPhoneOld.requestFocus();
				tbPhoneOld.setSelection(0, tbPhoneOld.length());
			}
			else if (!isAddPhone && !sPhoneOld.equals(sOldPhoneNumber))
			{
				mContext.showToast(R.string.invalid_phone_number);
				tbPhoneOld.requestFocus();
				tbPhoneOld.setSelection(0, tbPhoneOld.length());
			}
			else
			{
				GSUtilities.vShowHideSoftKeyboard(mContext, false, tbPhoneOld);
				changePhoneNumber();
			}
		}
	}

	/**
	 * Cancels an earlier task so only the latest one acts in onPostExecute.
	 */
	private void changePhoneNumber()
	{
		if (oChangePhoneNumberTask != null)
			oChangePhoneNumberTask.cancel();
		oChangePhoneNumberTask = new ChangePhoneNumberTask();
		oChangePhoneNumberTask.start();
	}

	private class ChangePhoneNumberTask extends CustomAsyncTask
	{
		String sNewCountryCode, sNewPhone;

		/**
		 * Nothing runs here; all work happens in onPostExecute on the fragment's views.
		 */
		@Override
		protected void doInBackground()
		{
		}

		@Override
		protected void onPostExecute()
		{
			if (!isCanceled())
			{
				// Re-reads the field instead of reusing the validated value, trimming it the same
				// way.
				sNewPhone = tbPhoneNew.getText().toString().trim();
				sNewPhone = GSUtilities.sGetTrimmedPhoneNum(sNewPhone);
				sNewCountryCode = ((Country) spinner_countries_code_new.getSelectedItem()).getCode();

				// A changed number is stored temporarily until it has been verified by SMS.
				if (!sNewPhone.equals(sOldPhoneNumber) || !sNewCountryCode.equals(sOldCountryCode))
				{
					// Written to keys separate from "phone_number" and "country_code", which this
					// class only reads.
					mContext.mSharedPreferences.setPreferences("phone_number_temp", sNewPhone);
					mContext.mSharedPreferences.setPreferences("country_code_number", sNewCountryCode);
					mContext.mSharedPreferences.setPreferences("login_type", 2);
					flContainer.setVisibility(View.VISIBLE);
					oSmsVerification = new SMSVerification(mContext, flContainer);
					oSmsVerification.verifyPhoneNumber();
				}
				else
				{
					// Same number and code as stored, so there is nothing to verify; reports
					// success and closes.
					mContext.showToast(R.string.success_updated);
					finish();
				}

			}
		}

	}

	@Override
	public void onDestroy()
	{
		// Cancels so a pending onPostExecute skips its work after destruction.
		if (oChangePhoneNumberTask != null)
			oChangePhoneNumberTask.cancel();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarded only for the verifier's request code; oSmsVerification is set once a changed
		// number reaches verification.
		if (requestCode == SMSVerification.REQUEST_SAVE_PASSWORD)
	    	oSmsVerification.onActivityResult(requestCode, resultCode, data);
	}

}
