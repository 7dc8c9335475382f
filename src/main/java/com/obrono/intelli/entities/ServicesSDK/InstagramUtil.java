package com.obrono.intelli.entities.ServicesSDK;

import com.obrono.intelli.base.BaseFragmentActivity;

/**
 * Connects the user's Instagram as a backed-up service. Its sign-in screen (the app's Instagram
 * module) is not in this tree, so asking to connect fails; a code that comes back from the module
 * (accessAuthenticateService) goes to the server.
 */
public class InstagramUtil extends BasesServicesUtils {

    public InstagramUtil(BaseFragmentActivity activity, String clientId, String clientSecret, String callbackUrl) {
        super(activity, ServiceType.Instagram);
    }

    @Override
    protected void authenticateService() {
        onAuthenticationFailed();
    }

    public void accessAuthenticateService(String code) {
        onAuthenticationSuccess(code);
    }

    public void failedConnection() {
        onAuthenticationFailed();
    }
}
