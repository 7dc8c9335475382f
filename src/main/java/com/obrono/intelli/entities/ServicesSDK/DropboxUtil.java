/*
 * Connects a Dropbox account in two steps. authenticateService starts the OAuth2 flow in another
 * activity. The host must then call onResume when it returns, so the result is read and passed to
 * the base success or failure path.
 */
package com.obrono.intelli.entities.ServicesSDK;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;

public class DropboxUtil extends BasesServicesUtils {

	/**
	 * This is non-null only between starting the flow and the next onResume, so resumes unrelated
	 * to a login report nothing.
	 */
	private DropboxAPI<AndroidAuthSession> mDBApi;

	public DropboxUtil(BaseFragmentActivity activity) {
		super(activity, ServiceType.DropBox);
	}

	@Override
	protected void authenticateService() {
		AppKeyPair appKeys = new AppKeyPair(mActivity.getString(R.string.dropbox_App_Key), mActivity.getString(R.string.dropbox_Secret_Key));
		AndroidAuthSession session = new AndroidAuthSession(appKeys);
		mDBApi = new DropboxAPI<>(session);

		mDBApi.getSession().startOAuth2Authentication(mActivity);
	}

	public void onResume() {
		if (mDBApi != null) {
			if (mDBApi.getSession().authenticationSuccessful()) {
				try {
					mDBApi.getSession().finishAuthentication();
					// Dropbox supplies only an access token, so an empty string fills the second
					// token slot.
					onAuthenticationSuccess(mDBApi.getSession().getOAuth2AccessToken(), "");
				} catch (IllegalStateException e) {
					onAuthenticationFailed();
				}
			} else
				onAuthenticationFailed();
			// Cleared after either outcome, so each login is reported once.
			mDBApi = null;
		}
	}
}
