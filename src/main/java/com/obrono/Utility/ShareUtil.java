/*
 * Lists the activities that can handle a share intent, drops those whose package is in
 * excludeList, and returns them with up to four preferred packages first in a fixed order,
 * followed by the rest in the order the package manager gave them.
 */
package com.obrono.Utility;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    public static final String PACKAGE_WHATS_APP = "com.whatsapp";
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_FACEBOOK_MESSENGER = "com.facebook.orca";
    public static final String PACKAGE_GOOGLE_PLUS = "com.google.android.apps.plus";

    /**
     * excludeList must be non-null. A preferred package with several matching activities keeps
     * only the last one; earlier ones are dropped rather than added to others.
     */
    public static List<ResolveInfo> getResolveInfoItemsSorted(FragmentActivity mContext, Intent shareIntent, List<String> excludeList) {
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
        ResolveInfo whatsAppResolveInfo = null;
        ResolveInfo facebookResolveInfo = null;
        ResolveInfo facebookMessengerResolveInfo = null;
        ResolveInfo googlePlusResolveInfo = null;

        List<ResolveInfo> others = new ArrayList<>();
        for (ResolveInfo resInfo : list) {
            String packageName = resInfo.activityInfo.packageName;
            if (excludeList.contains(packageName))
                continue;
            switch (packageName) {
                case PACKAGE_WHATS_APP:
                    whatsAppResolveInfo = resInfo;
                    break;
                case PACKAGE_FACEBOOK:
                    facebookResolveInfo = resInfo;
                    break;
                case PACKAGE_FACEBOOK_MESSENGER:
                    facebookMessengerResolveInfo = resInfo;
                    break;
                case PACKAGE_GOOGLE_PLUS:
                    // An activity from the PACKAGE_GOOGLE_PLUS package is preferred only when its
                    // loaded label equals "Google+"; any other activity from it stays in the
                    // general list.
                    CharSequence label = resInfo.loadLabel(mContext.getPackageManager());
                    if (label.equals("Google+")) {
                        googlePlusResolveInfo = resInfo;
                    } else {
                        others.add(resInfo);
                    }
                    break;
                default:
                    others.add(resInfo);
            }
        }

        // Fixed order: PACKAGE_WHATS_APP, PACKAGE_FACEBOOK, PACKAGE_FACEBOOK_MESSENGER,
        // PACKAGE_GOOGLE_PLUS, each only if found, then all others.
        List<ResolveInfo> listSorted = new ArrayList<>();
        if (whatsAppResolveInfo != null) {
            listSorted.add(whatsAppResolveInfo);
        }
        if (facebookResolveInfo != null) {
            listSorted.add(facebookResolveInfo);
        }
        if (facebookMessengerResolveInfo != null) {
            listSorted.add(facebookMessengerResolveInfo);
        }
        if (googlePlusResolveInfo != null) {
            listSorted.add(googlePlusResolveInfo);
        }

        listSorted.addAll(others);
        return listSorted;
    }
}
