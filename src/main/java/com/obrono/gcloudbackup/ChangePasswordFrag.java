/*
 * Lets a signed-in user replace the stored account password, then offers the new one to the Google
 * Play services Credentials API. onCreateView binds the three password fields and builds the
 * credentials client, and onActivityCreated loads the stored password. The update button runs
 * validateFields, which starts ChangePasswordTask only when every check passes. The task shows a
 * progress dialog, pauses the timeline service around the update, and on success writes the new
 * password to preferences before saveCredentialClicked tries to store it. The save result, whether
 * direct or through a resolution screen returned to onActivityResult, disconnects the client and
 * closes the fragment.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.GSUtilities;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.rey.material.widget.EditText;

public class ChangePasswordFrag extends BaseFragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Only one task is kept; changeEmail and onDestroy cancel it before replacing it or leaving.
	 */
	private ChangePasswordTask oChangePasswordTask;
	private EditText tbOldPassword;
	private EditText tbNewPassword;
	private EditText tbConfirmPassword;
	private Button btnUpdatePassword;
	private ImageView ivOldPassword_showPass;
	private ImageView ivNewPassword_showPass;
	private ImageView ivConfirmPassword_showPass;

	/**
	 * Request code passed to startResolutionForResult and matched in onActivityResult to recognise
	 * the save-credential result.
	 */
	public static final int REQUEST_SAVE_PASSWORD = 5567;
	private GoogleApiClient mCredentialsApiClient;
	/**
	 * Password as stored in preferences under "password". validateFields requires the typed old
	 * password to equal it, and the task skips the update call when the new one equals it.
	 */
	private String sOldPassword = "";

	/**
	 * Auto-managed by the hosting activity, so its connection follows the activity's lifecycle.
	 * The connection callbacks below do nothing, and state is only read through isConnected after
	 * an update.
	 */
	private void buildCredentialApiClient()
	{
		// Build Credential API client.
		mCredentialsApiClient = new GoogleApiClient.Builder(mContext).addConnectionCallbacks(ChangePasswordFrag.this)
				.enableAutoManage(mContext, 7, ChangePasswordFrag.this)
				.addApi(Auth.CREDENTIALS_API).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.change_password_layout, container, false);

		tbOldPassword = (EditText) view.findViewById(R.id.tbOldPassword);
		tbNewPassword = (EditText) view.findViewById(R.id.tbNewPassword);
		tbConfirmPassword = (EditText) view.findViewById(R.id.tbConfirmPassword);
		btnUpdatePassword = (Button) view.findViewById(R.id.btnUpdatePassword);
		ivOldPassword_showPass = (ImageView) view.findViewById(R.id.ivOldPassword_showPass);
		ivNewPassword_showPass = (ImageView) view.findViewById(R.id.ivNewPassword_showPass);
		ivConfirmPassword_showPass = (ImageView) view.findViewById(R.id.ivConfirmPassword_showPass);

		tbOldPassword.setTypeface(Typeface.DEFAULT);
		tbNewPassword.setTypeface(Typeface.DEFAULT);
		tbConfirmPassword.setTypeface(Typeface.DEFAULT);

		int textSize = mContext.mUtility.getTextSize(mContext, 15);
		tbOldPassword.setTextSize(textSize);
		tbNewPassword.setTextSize(textSize);
		tbConfirmPassword.setTextSize(textSize);
		btnUpdatePassword.setTextSize(textSize);

		btnUpdatePassword.setOnClickListener(this);
		ivOldPassword_showPass.setOnClickListener(this);
		ivNewPassword_showPass.setOnClickListener(this);
		ivConfirmPassword_showPass.setOnClickListener(this);

		if (GSUtilities.isArabicOrHebrewLanguage())
		{
			tbOldPassword.setGravity(Gravity.RIGHT);
			tbNewPassword.setGravity(Gravity.RIGHT);
			tbConfirmPassword.setGravity(Gravity.RIGHT);
		}

		// The client field outlives the view, so a recreated view reuses the existing client
		// instead of building another one.
		if (mCredentialsApiClient == null)
			buildCredentialApiClient();
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Reference value for the old-password check and for the no-change shortcut in the task.
		sOldPassword = mContext.mSharedPreferences.getPreferences("password", "");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ivOldPassword_showPass:
				UiUtil.showHidePasswordText(tbOldPassword);
				break;
			case R.id.ivNewPassword_showPass:
				UiUtil.showHidePasswordText(tbNewPassword);
				break;
			case R.id.ivConfirmPassword_showPass:
				UiUtil.showHidePasswordText(tbConfirmPassword);
				break;
			case R.id.btnUpdatePassword:
				validateFields();
				break;
		}
	}

	/**
	 * Checks run in a fixed order; the first failing one shows its toast, focuses the field at
	 * fault and stops. Example: old "secret1" (matching the stored value), new "abc12" and confirm
	 * "abc12" pass the match and old-password checks but fail the length check, because a trimmed
	 * length of 5 is not above 5.
	 */
	private void validateFields()
	{
		// Clearing focus first lets the later requestFocus calls move the cursor to the field at
		// fault.
		if (mContext.getCurrentFocus() != null)
		{
			mContext.getCurrentFocus().clearFocus();
		}

		if (tbOldPassword.length() == 0 || tbNewPassword.length() == 0 || tbConfirmPassword.length() == 0)
		{
			mContext.showToast(R.string.signUp_AllFieldsAreRequired);

			if (tbOldPassword.length() == 0)
				tbOldPassword.requestFocus();
			else if (tbNewPassword.length() == 0)
				tbNewPassword.requestFocus();
			else if (tbConfirmPassword.length() == 0)
				tbConfirmPassword.requestFocus();
		}
		else if (!tbNewPassword.getText().toString().trim().equals(tbConfirmPassword.getText().toString().trim()))
		{
			// New and confirm are compared after trimming, so surrounding spaces do not cause a
			// mismatch.
			mContext.showToast(R.string.incorrect_password);
			tbNewPassword.requestFocus();
		}
		else if (!tbOldPassword.getText().toString().trim().equals(sOldPassword))
		{
			// The typed old password is trimmed, but the stored value is compared as is.
			mContext.showToast(R.string.incorrect_password);
			tbOldPassword.requestFocus();
		}
		else if (tbNewPassword.getText().toString().trim().length() <= 5)
		{
			// Minimum is six characters after trimming.
			mContext.showToast(R.string.signUp_PasswordLength);
			tbNewPassword.requestFocus();
		}
		else if (tbNewPassword.length() > 30)
		{
			// The maximum counts the raw field length, so leading or trailing spaces count toward
			// the 30 limit.
			mContext.showToast(R.string.signUp_PasswordLengthMax);
			tbNewPassword.requestFocus();
		}
		else
		{
			GSUtilities.vShowHideSoftKeyboard(mContext, false, tbOldPassword);
			changeEmail();
		}
	}

	/**
	 * Starts a fresh ChangePasswordTask, cancelling any earlier one so that the earlier task's
	 * onPostExecute skips its success and error handling.
	 */
	private void changeEmail()
	{
		if (oChangePasswordTask != null)
			oChangePasswordTask.cancel();
		oChangePasswordTask = new ChangePasswordTask();
		oChangePasswordTask.start();
	}

	private class ChangePasswordTask extends CustomAsyncTask
	{

		String sNewPassword;
		UserManager oUserManager;
		private MaterialDialog mProgressMaterial;

		@Override
		protected void onPreExecute()
		{
			mProgressMaterial = MaterialDialog.getProgressDialog(mContext);
			mProgressMaterial.show();
		}

		@Override
		protected void doInBackground()
		{
			oUserManager = new UserManager(mContext.getApplicationContext());
			sNewPassword = tbNewPassword.getText().toString().trim();

			// An unchanged password needs no update call; the error code is set to 0 so
			// onPostExecute reports success.
			if (!sNewPassword.equals(sOldPassword))
			{
				// When the timeline service was running and got paused, waits 2000 ms before the
				// update; onPostExecute resumes it.
				if (BackupServiceUtil.pauseTimeLineServiceIfRunning(mContext))
				{
					SystemClock.sleep(2000);
				}
				oUserManager.vUpdateUserPassword(sNewPassword);
			}
			else
			{
				oUserManager.nErrorCode = 0;
			}
		}

		@Override
		protected void onPostExecute()
		{
			// The dialog is dismissed and the service resumed even for a cancelled task, so
			// neither is left behind.
			mProgressMaterial.dismiss();
			BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
			if (!isCanceled())
			{
				// Error code 0 means success; any other code is sent as an empty message to the
				// activity's handler.
				if (oUserManager.nErrorCode == 0)
				{
					mContext.mSharedPreferences.setPreferences("password", sNewPassword);
					mContext.showToast(R.string.success_updated);

					// The credential is saved only when the client is connected and a user name is
					// stored; otherwise the fragment stays open after the success toast.
					if (mCredentialsApiClient.isConnected() && !GSUtilities.isNullOrEmpty(mContext.mSharedPreferences.getPreferences("userName", "")))
					{
						saveCredentialClicked(mContext.mSharedPreferences.getPreferences("userName", ""), sNewPassword);
					}
				}
				else
				{
					mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
				}
			}
		}
	}

	/**
	 * Saves the user name and new password as a credential named by accountName. A plain success
	 * or failure stops auto-management, disconnects and finishes. A resolution hands control to
	 * the system prompt and to onActivityResult.
	 */
	private void saveCredentialClicked(String newemail, String password)
	{
		// Build a Credential object.
		String accountName = "G Cloud";
		Credential.Builder builder = new Credential.Builder(newemail).setPassword(password).setName(accountName);
		Credential credential = builder.build();

		// Request to save the credential through Credentials API.
		Auth.CredentialsApi.save(mCredentialsApiClient, credential).setResultCallback(new ResultCallback<Status>()
		{
			@Override
			public void onResult(@NonNull Status status)
			{
				if (status.isSuccess())
				{
					// Successfully saved the credential.
					mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
					mCredentialsApiClient.stopAutoManage(mContext);
					mCredentialsApiClient.disconnect();
					finish();
				}
				else if (status.hasResolution())
				{
					// Try to resolve the save request. This will prompt the user if
					// the credential is new.
					try
					{
						status.startResolutionForResult(mContext, REQUEST_SAVE_PASSWORD);
					}
					catch (IntentSender.SendIntentException e)
					{
						// Only logged; the client stays connected and the fragment stays open.
						Log.d("onUnresolvableFailure", e.getMessage());
					}
				}
				else
				{
					// Request has no resolution.
					mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock", false);
					mCredentialsApiClient.stopAutoManage(mContext);
					mCredentialsApiClient.disconnect();
					Log.d("onUnresolvableFailure", "Save Failed:" + status);
					finish();
				}
			}
		});
	}

	/**
	 * Cancels a running task so its onPostExecute skips the result handling once the fragment is
	 * destroyed.
	 */
	@Override
	public void onDestroy()
	{
		if (oChangePasswordTask != null)
			oChangePasswordTask.cancel();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Both outcomes close the fragment. Only RESULT_OK records that the credential was saved,
		// and any other result leaves the stored flag unchanged.
		if (requestCode == REQUEST_SAVE_PASSWORD)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
				mCredentialsApiClient.stopAutoManage(mContext);
				mCredentialsApiClient.disconnect();
				finish();
			}
			else
			{
				mCredentialsApiClient.stopAutoManage(mContext);
				mCredentialsApiClient.disconnect();
				finish();
			}
		}
	}

	/**
	 * Left empty; connection state is read with isConnected when the update finishes.
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle)
	{
	}

	@Override
	public void onConnectionSuspended(int i)
	{
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
	{
	}
}
