/*
 * Stand-in for the Box Android SDK (com.box:box-android-sdk), which is not served: the sign-in
 * events of a Box session.
 */
package com.box.androidsdk.content.auth;

public class BoxAuthentication {

    public interface AuthListener {
        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onRefreshed(BoxAuthenticationInfo info);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    public static class BoxAuthenticationInfo {
        public String accessToken() {
            return null;
        }

        public String refreshToken() {
            return null;
        }
    }
}
