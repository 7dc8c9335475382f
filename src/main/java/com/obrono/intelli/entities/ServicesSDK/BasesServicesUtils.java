/*
 * Connects a third-party account: a subclass implements authenticateService, and callers start it
 * through Authenticate, which shows a progress dialog for every type but Facebook before
 * delegating. The subclass reports back through onAuthenticationSuccess with its tokens or
 * onAuthenticationFailed. Each waits on a background thread for the activity to be resumed, then
 * runs authSuccess or authFailed on the UI thread. authSuccess submits the tokens to the server
 * and, on success, adds the service name to the connected-services list in SharedPrefUtil. The
 * static isServiceConnected and setServiceDisconnected helpers read and rewrite that same list.
 */
package com.obrono.intelli.entities.ServicesSDK;

import android.content.Context;

import com.box.androidsdk.content.models.BoxSession;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.SubmitServiceAuth_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;

import java.util.ArrayList;

public abstract class BasesServicesUtils {

	/**
	 * Each constant stores the ordinal of the MachineSubType constant with the same name, so
	 * lookups match by ordinal and not by name.
	 */
	public enum ServiceType {
		DropBox(Enumeration.MachineSubType.DropBox.ordinal()),
		Box(Enumeration.MachineSubType.Box.ordinal()),
		Facebook(Enumeration.MachineSubType.Facebook.ordinal()),
		Instagram(Enumeration.MachineSubType.Instagram.ordinal()),
		OneDrive(Enumeration.MachineSubType.OneDrive.ordinal()),
		GoogleDrive(Enumeration.MachineSubType.GoogleDrive.ordinal());

		int machineSubTypeOrdinal;

		ServiceType(int machineSubTypeOrdinal) {
			this.machineSubTypeOrdinal = machineSubTypeOrdinal;
		}

		private int getMachineSUbtypeOrdinal() {
			return machineSubTypeOrdinal;
		}

		/**
		 * Scans the constants for one whose stored ordinal equals type.ordinal(). It returns null
		 * for any MachineSubType with no matching ServiceType, so callers must handle null.
		 */
		public static ServiceType getServiceTypeFromMachineStatus(Enumeration.MachineSubType type) {
			for (ServiceType serviceType : values()) {
				if (serviceType.getMachineSUbtypeOrdinal() == type.ordinal())
					return serviceType;
			}
			return null;
		}
	}

	/**
	 * type.name() is the key stored in the connected-services list, so renaming a constant changes
	 * which stored entries match.
	 */
	protected ServiceType type;
	protected final BaseFragmentActivity mActivity;
	protected String serviceNameString;

	protected BasesServicesUtils(BaseFragmentActivity activity, ServiceType type) {
		this.mActivity = activity;
		this.type = type;
		// The display name is resolved once here and reused in every dialog, toast and saved date
		// below.
		this.serviceNameString = AppUtil.getServiceNameByType(mActivity, type);
	}

	/**
	 * Implementation will handle the authentication for connecting a service.
	 */
	protected abstract void authenticateService();

	/**
	 * Method will be called when the authentication was successful for a service.
	 */
	protected void onAuthenticationSuccess(final String... tokensObject) {
		// Auth callbacks can arrive while the activity is not resumed. This worker checks every
		// 100 ms until it is resumed, then runs authSuccess on the UI thread. It gives up if the
		// activity is finishing or destroyed. The wait has no time limit.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// An interrupt is only logged, and the loop keeps polling.
							e.printStackTrace();
						}

						if (mActivity.isActivityResumed())
							break;
						if (mActivity.isFinishing() || mActivity.isDestroyed())
							return;
					}
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							authSuccess(tokensObject);
						}
					});
				} catch (Exception ex) {
					// Any exception while waiting or posting is routed to the failure path, which
					// starts its own waiting thread.
					onAuthenticationFailed();
				}
			}
		}).start();
	}

	/**
	 * Runs on the UI thread and passes the tokens to the server in the order the subclass gave
	 * them. For example, Box sends an access token and then a refresh token, while Dropbox sends
	 * an access token and an empty string.
	 */
	private void authSuccess(final String... tokens) {
		SubmitServiceAuth_API sendSubmitServiceAuth = new SubmitServiceAuth_API(mActivity);
		sendSubmitServiceAuth.setHeaderParameters(type, tokens);
		sendSubmitServiceAuth.setListener(new ResponseListener() {
			@Override
			public void onSuccessResponse(ServerResponse serverResponse) {
				mActivity.vRemoveProgressDialog();
				// The name is added only if it is absent, so repeating a successful connect keeps
				// one entry. The whole list is then written back.
				ArrayList<String> connectedServices = SharedPrefUtil.getConnectedServicesList(mActivity);
				if (!connectedServices.contains(type.name()))
					connectedServices.add(type.name());
				SharedPrefUtil.setConnectedServicesList(mActivity, connectedServices);

				AccountInfoUtil accountInfoUtil = new AccountInfoUtil(mActivity);
				UserInfoUtil userInfoUtil = new UserInfoUtil(mActivity);
				// When storage is full the service still stays marked connected; only the dialog
				// changes, offering an upgrade. The last-connected date is saved only in the else
				// branch.
				if (accountInfoUtil.getAccountStatus() == AccountStatus.STORAGE_FULL
						|| userInfoUtil.getUserStatus() == UserInfoUtil.UserStatus.UserQuotaExceeded) {
					mActivity.ShowDialog(mActivity.getString(R.string.nowNoStorage), String.format(mActivity.getString(R.string.service_storage_full_upgrade), serviceNameString), mActivity.getString(R.string.general_upgrade_now), mActivity.getString(R.string.general_Cancel), new onDialogListener() {
						@Override
						public void onPositiveClickListener(DialogFragment dialog) {
							super.onPositiveClickListener(dialog);
							AppUtil.handleAccountExpiredUpgradeCases(mActivity, G9Log.getInstance(mActivity, this.getClass()));
						}

						@Override
						public void onNegativeClickListener(DialogFragment dialog) {
							super.onNegativeClickListener(dialog);
							dialog.dismiss();
						}
					});
				} else {
					mActivity.ShowDialog(serviceNameString + " " + mActivity.getString(R.string.general_connected), String.format(mActivity.getString(R.string.services_please_wait_for), serviceNameString), mActivity.getString(R.string.general_OK));
					SharedPrefUtil.setLastServiceConnectedDate(mActivity, System.currentTimeMillis(), serviceNameString);
				}

				// The dashboard is notified in both branches, but only when the host is a
				// DashboardActivity.
				if (mActivity instanceof DashboardActivity)
					((DashboardActivity) mActivity).serviceAdded(type);
			}

			@Override
			public void onFailedResponse(ServerResponse serverResponse) {
				mActivity.vRemoveProgressDialog();
				// Only Box has its local session logged out on a server failure. This path does
				// not touch the connected list.
				if (type == ServiceType.Box)
					new BoxSession(mActivity).logout();
				super.onFailedResponse(serverResponse);

			}
		}).sendRequest();
	}

	/**
	 * Method will be called when the authentication failed for a service.
	 */
	protected void onAuthenticationFailed() {
		// Uses the same resume wait as onAuthenticationSuccess but has no outer catch. authFailed
		// then runs on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (mActivity.isActivityResumed())
						break;
					if (mActivity.isFinishing() || mActivity.isDestroyed())
						return;
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						authFailed();
					}
				});
			}
		}).start();
	}

	private void authFailed() {
		mActivity.vRemoveProgressDialog();
		ArrayList<String> connectedServices = SharedPrefUtil.getConnectedServicesList(mActivity);
		// The name is removed only if it is present, and the list is saved back either way.
		if (connectedServices.contains(type.name()))
			connectedServices.remove(type.name());
		SharedPrefUtil.setConnectedServicesList(mActivity, connectedServices);
		mActivity.showToast(mActivity.getString(R.string.service_connect_failed) + " " + serviceNameString);
	}

	/**
	 * Returns true at the first connected type, and an empty list yields false. Each check reloads
	 * the list from preferences.
	 */
	public static boolean isAnyServiceConnected(Context context, ArrayList<ServiceType> serviceTypes) {
		for (int i = 0; i < serviceTypes.size(); i++) {
			if (isServiceConnected(context, serviceTypes.get(i)))
				return true;
		}
		return false;
	}

	public static boolean isServiceConnected(Context context, ServiceType service) {
		ArrayList<String> connectedServices = SharedPrefUtil.getConnectedServicesList(context);
		return (connectedServices.contains(service.name()));
	}

	/**
	 * Only the stored entry is removed; no SDK session is logged out here.
	 */
	public static void setServiceDisconnected(Context context, ServiceType service) {
		ArrayList<String> connectedServices = SharedPrefUtil.getConnectedServicesList(context);
		if (connectedServices.contains(service.name()))
			connectedServices.remove(service.name());
		SharedPrefUtil.setConnectedServicesList(context, connectedServices);
	}

	/**
	 * start authentication for the connecting service.
	 */
	public void Authenticate() {
		// Facebook is the one type that skips the progress dialog. For the other types,
		// authSuccess and authFailed later remove that dialog.
		if (type != ServiceType.Facebook)
			mActivity.vShowProgressDialog(mActivity.getString(R.string.general_please_wait), false);
		authenticateService();
	}
}
