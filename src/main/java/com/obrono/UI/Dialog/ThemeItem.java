/*
 * Pairs each selectable theme style resource with the primary color resource shown for it, and
 * exposes both through getters.
 */
package com.obrono.UI.Dialog;

import com.obrono.gcloudbackup.R;

public enum ThemeItem {
    DEFAULT(R.style.Theme_AppTheme, R.color.myPrimaryColor),
    INDIGO_CYAN(R.style.Theme_AppTheme_Indigo_Cyan, R.color.myPrimaryIndigoColor),
    PINK_TEAL(R.style.Theme_AppTheme_Pink_Teal, R.color.myPrimaryPinkColor),
    GREEN_ORANGE(R.style.Theme_AppTheme_Green_Orange, R.color.myPrimaryGreenColor),
    PURPLE_ORANGE(R.style.Theme_AppTheme_Purple_Orange, R.color.myPrimaryPurpleColor),
    DEEP_ORANGE_CYAN(R.style.Theme_AppTheme_DeepOrange_Cyan, R.color.myPrimaryDeepOrangeColor),
    BLUE_GRAY_RED(R.style.Theme_AppTheme_BlueGray_Red, R.color.myPrimaryBlueGrayColor),
    ORANGE_PURPLE(R.style.Theme_AppTheme_Orange_Purple, R.color.myPrimaryOrangeColor);

    /**
     * The fields are package-private. Declaration order fixes each constant's ordinal and its
     * place in values(), so reordering the constants changes both.
     */
    int themeRs, primaryColor;

    ThemeItem(int themeRs, int primaryColor) {
        this.themeRs = themeRs;
        this.primaryColor = primaryColor;
    }


    public int getTheme() {
        return themeRs;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }
}
