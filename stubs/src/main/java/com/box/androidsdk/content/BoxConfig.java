/*
 * Stand-in for the Box Android SDK (com.box:box-android-sdk), which is not served: the app's Box
 * client settings.
 */
package com.box.androidsdk.content;

public class BoxConfig {
    public static String CLIENT_ID = "";
    public static String CLIENT_SECRET = "";
    public static String REDIRECT_URL = "";
}
