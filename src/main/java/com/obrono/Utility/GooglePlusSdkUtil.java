/*
 * Runs a Google sign-in through a GoogleApiClient with the Plus API and profile scope. It reports
 * the signed-in Person and account name, or a failure, to an OnGooglePlusRegisterCallBack. A click
 * on the sign-in button checks permissions and then calls login, which reconnects the client or
 * starts the resolution of a stored failure. The host must forward onActivityResult, and the
 * connection callbacks end each attempt. mSignInClicked marks a user-started attempt, so other
 * connections only close the progress dialog. The callback must be set before login, since every
 * reporting path calls it without a null check.
 */
package com.obrono.Utility;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;

import com.obrono.UI.Dialog.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class GooglePlusSdkUtil implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener{

	private static final int REQUEST_CODE_SIGN_IN = 0;
	private OnGooglePlusRegisterCallBack mOnGooglePlusRegisterCallBack;
	/**
	 * Shown by login and dismissed wherever an attempt ends.
	 */
	public MaterialDialog mDialogWait;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Last failure from onConnectionFailed, cleared in onConnected; login starts its resolution
	 * when one is present.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * Set by login and cleared when that attempt ends; the connection callbacks report to the
	 * callback only while it is set.
	 */
	private boolean mSignInClicked;
	private FragmentActivity mActivity;

	public GooglePlusSdkUtil(FragmentActivity activity) {
		this.mActivity = activity;
		// Initializing google plus api client
		mDialogWait = MaterialDialog.getProgressDialog(mActivity);
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_PROFILE).build();
	}

    public GooglePlusSdkUtil setCallBack(OnGooglePlusRegisterCallBack callBack){
        this.mOnGooglePlusRegisterCallBack = callBack;
        return this;
    }

	public GooglePlusSdkUtil setButton(SignInButton btnSignUpGoogle) {
		btnSignUpGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsUtil permissionsUtil = new PermissionsUtil(mActivity);
                String perName = PermissionsUtil.GPermissions.PHONE_STATE.getPerName();
                String petAccounts = PermissionsUtil.GPermissions.GET_ACCOUNTS.getPerName();
                String storagePer = PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName();

                // status 2: the permission can no longer be requested from the app
                if(permissionsUtil.getPermissionStatus(mActivity, perName) == 2 ||
                        permissionsUtil.getPermissionStatus(mActivity, petAccounts) == 2 ||
                        permissionsUtil.getPermissionStatus(mActivity, storagePer) == 2) {
                    permissionsUtil.openPermissionSettingPage();
                    return;
                }

                if (permissionsUtil.checkListPermissionIfDenied(new PermissionsUtil.GPermissions[]{
                        PermissionsUtil.GPermissions.PHONE_STATE,
                        PermissionsUtil.GPermissions.GET_ACCOUNTS,
                        PermissionsUtil.GPermissions.STORAGE_PERMISSION
                })) {
                    // Any denied permission leads to a request for all three with request code 3;
                    // login is not called on this path.
                    permissionsUtil.requestPermissionAfterCheck(new String[] {perName, petAccounts, storagePer}, 3);
                }else {
                    login();
                }
            }
        });
		return this;
	}

	public void connect() {
		mGoogleApiClient.connect();
	}

	public void disconnect() {
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	public void login() {
		mSignInClicked = true;
		mDialogWait.show();

		// An already connected client is reconnected so that onConnected fires again with
		// mSignInClicked set.
		if(mGoogleApiClient.isConnected()){
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		} else if (mConnectionResult == null && !mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
		}


		if (mConnectionResult != null) {
			if (mConnectionResult.hasResolution()) {
				try {
					// The result of the resolution screen comes back through onActivityResult with
					// REQUEST_CODE_SIGN_IN.
					mConnectionResult.startResolutionForResult(mActivity,REQUEST_CODE_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					mGoogleApiClient.connect();
				}
			}
		}
	}

	/**
	 * A result of OK reconnects to finish the sign-in; any other result ends the attempt and
	 * reports failure.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SIGN_IN) {
			if (resultCode == Activity.RESULT_OK) {
				if (!mGoogleApiClient.isConnected()
						&& !mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			} else {
				mSignInClicked = false;
				mDialogWait.dismiss();
                mOnGooglePlusRegisterCallBack.onGooglePlusRegistrationFailed();
			}
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		// Clearing the stored failure makes the next login connect instead of starting a
		// resolution.
		mConnectionResult = null;
		// A connection not started by login, such as one from connect(), only closes the dialog.
		if (!mSignInClicked) {
            mDialogWait.dismiss();
            return;
        }
		Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		
		if(currentPerson == null){
            mDialogWait.dismiss();
			mOnGooglePlusRegisterCallBack.onGooglePlusRegistrationFailed();
			mSignInClicked = false;
			return;
		}
		currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		String email = "";
		try {
			// If getAccountName throws, email stays "" and success is still reported.
			email = Plus.AccountApi.getAccountName(mGoogleApiClient);
		} catch (Exception e) {
			e.printStackTrace();
		}
        mOnGooglePlusRegisterCallBack.onGooglePlusRegistrationSuccess(currentPerson, email);
		mSignInClicked = false;
        mDialogWait.dismiss();
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The failure is kept for the next login; it is reported only during a user-started
		// attempt.
		mConnectionResult = result;
		if (mSignInClicked) {
			mSignInClicked = false;
            mDialogWait.dismiss();
            mOnGooglePlusRegisterCallBack.onGooglePlusRegistrationFailed();
		}
	}

	public interface OnGooglePlusRegisterCallBack {
		void onGooglePlusRegistrationSuccess(Person currentPerson,
										 String email);

		void onGooglePlusRegistrationFailed();
	}
}
