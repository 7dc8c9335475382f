/*
 * Stand-in for WoWoViewPager's WoWoUtil (com.nightonke.wowoviewpager, not served): the screen size
 * in pixels.
 */
package com.nightonke.wowoviewpager;

import android.content.Context;

public class WoWoUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
