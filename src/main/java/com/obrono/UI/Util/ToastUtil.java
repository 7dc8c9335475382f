/*
 * Shows short messages as a Toast or a Snackbar. The int overloads resolve the string resource and
 * delegate to the String versions, and calls without a duration use Toast.LENGTH_LONG. Each
 * fixed-message helper goes through the one-argument int overload.
 */
package com.obrono.UI.Util;

import android.content.Context;
import androidx.annotation.StringRes;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.obrono.gcloudbackup.R;

public class ToastUtil {

    public static void show(Context context, int text) {
        show(context, context.getString(text));
    }

    /**
     * The duration goes straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void show(Context context, int text, int duration) { show(context, context.getString(text), duration); }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }


    public static void showLoginFailed(Context context) {
        show(context, R.string.Login_Failed);
    }

    public static void showNoInternet(Context context) {
        show(context, R.string.restore_NoInternetConnection);
    }

    public static void showGeneralEmpty(Context context) {
        show(context, R.string.general_empty);
    }

    public static void showNoItemsSelected(Context context) {
        show(context, R.string.toast_no_items_selected);
    }

    /**
     * The context argument is not read, and the message is always toast_no_items_selected.
     */
    public static void showSnack(Context context, View view) {
        // Any Exception from make or show, such as when the view has no usable parent, is printed
        // and not rethrown.
        try{
            Snackbar.make(view, R.string.toast_no_items_selected, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSnack(Context context, View view, @StringRes int resID) {
        try{
            Snackbar.make(view, resID, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
