/*
 * Picks the filled favorite icon when isFavorite is true, else the outlined one.
 */
package com.obrono.UI.Util;

import com.obrono.gcloudbackup.R;

public class FavoriteUtil {
    public static int getResImage(boolean isFavorite) {
        return isFavorite ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_outline_white_24dp;
    }
}
