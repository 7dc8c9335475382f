/*
 * Connects a Box account. The constructor loads the client ID, secret and redirect URL from string
 * resources into the global BoxConfig. authenticateService opens a new BoxSession whose listener
 * passes a created auth's access and refresh tokens to onAuthenticationSuccess, or a failure to
 * onAuthenticationFailed.
 */
package com.obrono.intelli.entities.ServicesSDK;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;

public class BoxUtil extends BasesServicesUtils {

	public BoxUtil(BaseFragmentActivity activity) {
		super(activity, ServiceType.Box);
		// These static fields are shared by every BoxSession in the process and are overwritten
		// each time a BoxUtil is constructed.
		BoxConfig.CLIENT_ID =mActivity.getString(R.string.box_Client_ID);
		BoxConfig.CLIENT_SECRET =mActivity.getString(R.string.box_Secret_Key);
		BoxConfig.REDIRECT_URL =mActivity.getString(R.string.box_Redirect_URL);
	}

	@Override
	protected void authenticateService() {

		BoxSession boxSession = new BoxSession(this.mActivity);
		boxSession.setSessionAuthListener(new BoxAuthentication.AuthListener() {
			@Override
			public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
				onAuthenticationSuccess(info.accessToken(), info.refreshToken());
			}

			@Override
			public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
				onAuthenticationFailed();
			}

			// Refresh and logout events are ignored, so they leave the stored connected state
			// unchanged.
			@Override
			public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
			}

			@Override
			public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {

			}
		});
		boxSession.authenticate();
	}

}
