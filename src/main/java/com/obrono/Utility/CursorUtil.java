package com.obrono.Utility;

import android.database.Cursor;

/**
 * Null-safe cursor helpers.
 */
public class CursorUtil {

    /**
     * True when the cursor is null or has no row; otherwise it is moved to its first row.
     */
    public static boolean isEmpty(Cursor cursor) {
        return cursor == null || !cursor.moveToFirst();
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
