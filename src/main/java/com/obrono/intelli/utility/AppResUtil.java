/*
 * Supplies branding and theme values to UI code. When the IsResellerHasData boolean resource is
 * true, the app name, support email and description come from ResellerInfoUtil, and otherwise from
 * bundled string resources. The theme style is mapped from the reseller's theme color. The color
 * getters read attributes from whatever theme the given Context currently has, so they match
 * getAppTheme's style only after that style is applied to the context.
 */
package com.obrono.intelli.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;

import java.util.Calendar;

/**
 * Utility class for getting information about
 * the current application resources.
 * provide a default app resources if no resellers' data found
 */
public class AppResUtil {
    public static String getAppName(Context context) {
        if(context.getResources().getBoolean(R.bool.IsResellerHasData))
            return new ResellerInfoUtil(context).getBrandName();
        return context.getString(R.string.app_name);
    }

    public static String getSupportEmail(Context context){
        if(context.getResources().getBoolean(R.bool.IsResellerHasData))
            return new ResellerInfoUtil(context).getContactSupport();
        return context.getString(R.string.support_email);
    }

    public static Drawable getAppLogo(Context context) {
        // The logo is always the bundled drawable, whatever the reseller data says.
        return context.getResources().getDrawable(R.drawable.ic_icon);
    }

    public static int getAppTheme(Context context) {
        // Unlike the name, email and description getters, this method and getAppCopyrights read
        // ResellerInfoUtil without checking IsResellerHasData.
        Enumeration.AppThemeColors appThemeColors = new ResellerInfoUtil(context).getAppThemeColor();
        switch (appThemeColors) {
            case Blue:
                return R.style.Theme_AppTheme_colors_light_blue_red;
            case Pink:
                return R.style.Theme_AppTheme_colors_pink_yellow;
            case Orange:
                return R.style.Theme_AppTheme_colors_deep_orange_green;
            case Charcoal:
                return R.style.Theme_AppTheme_colors_grey_light_green;
            case Purple:
                return R.style.Theme_AppTheme_colors_deep_purple_lime;
            case Teal:
                return R.style.Theme_AppTheme_colors_teal_amber;
            case Cyan:
                return R.style.Theme_AppTheme_colors_cyan_pink;
            case Gray:
                return R.style.Theme_AppTheme_colors_blue_grey_orange;
            // Any AppThemeColors value not listed above falls back to the base Theme_AppTheme.
            default:
                return R.style.Theme_AppTheme;
        }
    }

    public static int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // With resolveRefs set to true, references are followed so that data holds the final color
        // value. If the theme lacks the attribute, resolveAttribute returns false and data keeps
        // TypedValue's initial value of 0.
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

    public static int getPrimaryLightColor(Context context)
    {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimaryLight, typedValue, true);
        return typedValue.data;
    }

    public static int getPrimaryDarkColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.data;
    }

    public static String getAppCopyrights(Context context){
        // The format string receives two arguments: the current year taken from the device clock
        // at the time of the call, as a string, and the reseller company name.
        return context.getString(R.string.setting_CopyRightsSummery,
                String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                new ResellerInfoUtil(context).getAppCompanyName());
    }

    public static String getAppDesc(Context context){
        if(context.getResources().getBoolean(R.bool.IsResellerHasData))
            return new ResellerInfoUtil(context).getAppCompanyDescription();
        return context.getString(R.string.app_desc);
    }
}
