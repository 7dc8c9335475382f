/*
 * Opens web pages and store listings outside the app by firing an ACTION_VIEW intent. Every public
 * method builds a URL, either from a fixed constant or by appending a package name or a server
 * path, and passes it to show(FragmentActivity, String). That method adds a scheme when one is
 * missing and falls back to a dialog when no app can handle the intent. The terms and help pages
 * choose between two addresses depending on GSUtilities.isAOSFlavor().
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.FragmentActivity;

import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.gcloudbackup.R;

public class WebViewUtil {

    // Variables
    public static final String HELP_URL = "http://wiki.backup-vendor.example";
    public static final String HELP_URL_AOS = "http://help.partner-box.example";
    public static final String ZOOLZ_URL = "https://www.storage-vendor.example";
    public static final String RECOMONDED_URL = "http://apps.storage-vendor.example/recommended-apps/";
    public static final String ZOOLZ_INTELLIGENT_REVIEW_URL = "https://www.google.co.uk/webhp?sourceid=chrome-instant&ion=1&espv=2&ie=UTF-8#safe=off&q=storage-vendor&lrd=0x48760fc835e3912f:0x45d89582cd093ab3,1,";
    public static final String AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
    public static final String PLAY_GOOGLE_URL = "http://play.google.com/store/apps/details?id=";
    public static final String AVANGATE_MOBILE_EXCEEDED_URL = "https://secure.2checkout.com/order/checkout.php?PRODS=17494948&QTY=1&OPTIONS17494948=1D&CART=1&CARD=2";
    private static final String FORGET_PASSWORD_URL = "Account/ForgetPassword";
    private static final String TERM_OF_SERVICE_URL = "http://www.app-maker.example/linker/links.aspx?linkid=356&srcid=564";
    private static final String TERM_OF_SERVICE_URL_AOS = "http://www.partner-box.example/eula/";

    // Term Of Services
    public static void showTermService(FragmentActivity activity) {
        if (GSUtilities.isAOSFlavor())
            show(activity, TERM_OF_SERVICE_URL_AOS);
        else
            show(activity, TERM_OF_SERVICE_URL);
    }

    // Forget password
    public static void showForgetPassword(FragmentActivity activity) {
        // The path is appended with no separator added, so the R.string.ServerURL resource must
        // end with '/' for the result to be a valid address.
        show(activity, activity.getString(R.string.ServerURL) + FORGET_PASSWORD_URL);
    }

    // Help Page
    public static void showHelpPage(FragmentActivity activity) {

        if (GSUtilities.isAOSFlavor())
            show(activity, HELP_URL_AOS);
        else
        show(activity, HELP_URL);
    }
    // Recommended Apps
    public static void showRecomondedApps(FragmentActivity activity) {
        show(activity, RECOMONDED_URL);
    }
    // Intelligent review app page
    public static void showZoolzIntelligentReview(FragmentActivity activity) {
        // A fixed package id is appended to the Play details prefix, so this opens that app's
        // store page.
        show(activity, PLAY_GOOGLE_URL+ "com.obrono.intelli");
    }
    // Vendor page
    public static void showZoolzPage(FragmentActivity activity) {
        show(activity, ZOOLZ_URL);
    }
    // Google Play
    public static void showGooglePlayPage(Context context, String packageName) {
        // Goes through show(Context, String), so the context must still be a FragmentActivity.
        show(context, PLAY_GOOGLE_URL + packageName);
    }

    // Google Play
    public static void showGooglePlayPage(FragmentActivity activity, String packageName) {
        show(activity, PLAY_GOOGLE_URL + packageName);
    }

    // Amazon
    public static void showAmazonPage(FragmentActivity activity, String packageName) {
        show(activity, AMAZON_URL + packageName);
    }

    // AvangatePage
    public static void showAvangatePage(FragmentActivity activity) {
        show(activity, AVANGATE_MOBILE_EXCEEDED_URL);
    }

    public static void rate(FragmentActivity activity) {
        // Without an explicit package, this opens the app's own Play listing.
        String str = "com.obrono.gcloudbackup";
        WebViewUtil.showGooglePlayPage(activity, str);
    }
    public static void rate(FragmentActivity activity, String packageName) {
        WebViewUtil.showGooglePlayPage(activity, packageName);
    }

    public static void show(Context context, String url) {
        // Any other Context type throws ClassCastException here, before the try block in the
        // overload it calls.
        show((FragmentActivity) context, url);
    }

    public static void show(FragmentActivity activity, String url) {
        try {
            if (!url.startsWith("http"))
                url = "http://" + url;

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the viewer start as a separate task.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);

        } catch (Exception e) {
            // Every exception lands here, including a null url and the case where no app can
            // handle the intent.
            MaterialDialog.showAppNotFoundForBrowser(activity);
        }
    }
}
