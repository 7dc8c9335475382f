/*
 * Keeps the chosen app theme in the static sThemeId and turns between theme ids, their primary
 * colors and style resources. loadTheme reads the id saved under the "app_theme" preference and
 * changeTheme writes it there, so both keep the field and the stored value in step. A color picker
 * can pass a picked color to handleThemeChangedByColor, which selects the matching style and saves
 * it through changeTheme.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.UI.Dialog.ThemeItem;
import com.obrono.gcloudbackup.R;

public class ThemeUtil {

    /**
     * Holds 0 until loadTheme or changeTheme runs, so reading colors before then falls to the
     * default color unless some theme id is 0.
     */
    public static int sThemeId;

    public static final int defaultTheme = ThemeItem.DEFAULT.getPrimaryColor();
    public static final int INDIGO_CYAN = ThemeItem.INDIGO_CYAN.getPrimaryColor();
    public static final int PINK_TEAL = ThemeItem.PINK_TEAL.getPrimaryColor();
    public static final int GREEN_ORANGE = ThemeItem.GREEN_ORANGE.getPrimaryColor();
    public static final int PURPLE_ORANGE = ThemeItem.PURPLE_ORANGE.getPrimaryColor();
    public static final int DEEP_ORANGE_CYAN = ThemeItem.DEEP_ORANGE_CYAN.getPrimaryColor();
    public static final int BLUE_GRAY_RED = ThemeItem.BLUE_GRAY_RED.getPrimaryColor();
    public static final int ORANGE_PURPLE = ThemeItem.ORANGE_PURPLE.getPrimaryColor();

    /**
     * Palette in a fixed order with the default color at index 0; the static block runs after the
     * color constants above are set, so every slot gets a real color.
     */
    public static final int[] themesColors = new int[8];

    static {
        themesColors[0] = defaultTheme;
        themesColors[1] = INDIGO_CYAN;
        themesColors[2] = PINK_TEAL;
        themesColors[3] = GREEN_ORANGE;
        themesColors[4] = PURPLE_ORANGE;
        themesColors[5] = DEEP_ORANGE_CYAN;
        themesColors[6] = BLUE_GRAY_RED;
        themesColors[7] = ORANGE_PURPLE;
    }


    public static void loadTheme(Context context) {
        // When nothing has been saved yet, the default theme id is both returned and kept in
        // sThemeId.
        sThemeId = G9SharedPreferences.getInstance(context).getPreferences("app_theme", ThemeItem.DEFAULT.getTheme());
    }


    public static void changeTheme(Context context, int themeId) {
        sThemeId = themeId;
        G9SharedPreferences.getInstance(context).setPreferences("app_theme", themeId);
    }

    /**
     * Compares the id against each theme in turn; an id that matches none gives the default
     * primary color.
     */
    public static int getSelectedThemeColor() {
        return sThemeId == ThemeItem.DEFAULT.getTheme() ? ThemeItem.DEFAULT.getPrimaryColor()
                : sThemeId == ThemeItem.INDIGO_CYAN.getTheme() ? ThemeItem.INDIGO_CYAN.getPrimaryColor()
                : sThemeId == ThemeItem.PINK_TEAL.getTheme() ? ThemeItem.PINK_TEAL.getPrimaryColor()
                : sThemeId == ThemeItem.GREEN_ORANGE.getTheme() ? ThemeItem.GREEN_ORANGE.getPrimaryColor()
                : sThemeId == ThemeItem.PURPLE_ORANGE.getTheme() ? ThemeItem.PURPLE_ORANGE.getPrimaryColor()
                : sThemeId == ThemeItem.DEEP_ORANGE_CYAN.getTheme() ? ThemeItem.DEEP_ORANGE_CYAN.getPrimaryColor()
                : sThemeId == ThemeItem.BLUE_GRAY_RED.getTheme() ? ThemeItem.BLUE_GRAY_RED.getPrimaryColor()
                : sThemeId == ThemeItem.ORANGE_PURPLE.getTheme() ? ThemeItem.ORANGE_PURPLE.getPrimaryColor()
                : ThemeItem.DEFAULT.getPrimaryColor();
    }

    /**
     * The first equal color wins, so two themes sharing a primary color resolve to the earlier
     * branch; a color matching none leaves the theme unchanged.
     */
    public static void handleThemeChangedByColor(Context context, int pickedColor) {
        if (pickedColor == defaultTheme) {
            ThemeUtil.changeTheme(context, R.style.Theme_AppTheme);

        } else if (pickedColor == INDIGO_CYAN) {
            ThemeUtil.changeTheme(context, R.style.Theme_AppTheme_Indigo_Cyan);

        } else if (pickedColor == PINK_TEAL) {
            ThemeUtil.changeTheme(context, R.style.Theme_AppTheme_Pink_Teal);

        } else if (pickedColor == GREEN_ORANGE) {
            ThemeUtil.changeTheme(context, R.style.Theme_AppTheme_Green_Orange);

        } else if (pickedColor == PURPLE_ORANGE) {
            ThemeUtil.changeTheme(context, R.style.Theme_AppTheme_Purple_Orange);

        } else if (pickedColor == DEEP_ORANGE_CYAN) {
            ThemeUtil.changeTheme(context, R.style.Theme_AppTheme_DeepOrange_Cyan);

        } else if (pickedColor == BLUE_GRAY_RED) {
            ThemeUtil.changeTheme(context, R.style.Theme_AppTheme_BlueGray_Red);

        } else if (pickedColor == ORANGE_PURPLE) {
            ThemeUtil.changeTheme(context, R.style.Theme_AppTheme_Orange_Purple);

        }
    }
}
