/*
 * Shared view helpers: lookups through the Context's Resources, visibility toggles over varargs of
 * views, a password-visibility toggle, and spannable labels for devices and bullets. Both
 * spannable helpers style only the leading part of the text.
 */
package com.obrono.UI.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.TimeUtil;
import com.obrono.gcloudbackup.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.TextView;

public class UiUtil {

    /**
     * Rounds the dimension to whole pixels, unlike getDimension, which keeps the fractional value.
     */
    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }
    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }
    public static Drawable getDrawableColor(Context context, int resId) {
        return new ColorDrawable(getColor(context, resId));
    }
    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }
    public static float getDimension(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Shows one view and hides the rest with GONE, so the hidden views also give up their layout
     * space.
     */
    public static void showView(View viewToVisible, View... viewsToGone) {
        viewToVisible.setVisibility(View.VISIBLE);
        hideView(viewsToGone);
    }

    public static void showViews(View... views) {
        if (views == null || views.length == 0) return;
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public static void hideView(View... views) {
        if (views == null || views.length == 0) return;
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public static void showHidePasswordText(EditText editText) {
        // Returns early when GSUtilities.isNullOrEmpty reports the text empty, leaving the input
        // type as it is.
        if (GSUtilities.isNullOrEmpty(editText.getText().toString())) return;
        // Only the exact hidden-password combination counts as hidden. Any other input type, such
        // as one with extra flags, is switched to the hidden password type.
        boolean isCharPasswordHide = editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (isCharPasswordHide) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Puts the cursor at the end of the text after the input type changes.
        editText.setSelection(editText.getText().length());
    }

    public static void handleDeviceText(Context context, TextView tv, DeviceInfo device){
        String date = TimeUtil.getActivityDate(context, GSUtilities.sGetTimeStampFromFiletime(device.getLastActivityDate()));
        String deviceModel = device.getNickname();

        // Without a nickname, the label falls back to the manufacturer and model joined by a
        // space.
        if (GSUtilities.isNullOrEmpty(deviceModel)) {
            deviceModel = device.getManufacturer() + " " + device.getModelNumber();
        }

        // Upper-cases the first character only, so a nickname "pixel" becomes "Pixel".
        deviceModel = deviceModel.substring(0, 1).toUpperCase() + deviceModel.substring(1);
        int blueColor = context.getResources().getColor(R.color.text_Bullet);
        // Only the first line, the device name, is styled, with the text_Bullet color, bold and 18
        // dip. The date line below keeps the TextView's own style. For "Pixel" the spans cover
        // characters 0 to 5.
        SpannableString spDeviceName = new SpannableString(deviceModel + "\n" + date);
        spDeviceName.setSpan(new ForegroundColorSpan(blueColor), 0, deviceModel.length(), 0);
        spDeviceName.setSpan(new StyleSpan(Typeface.BOLD), 0, deviceModel.length(), 0);
        spDeviceName.setSpan(new AbsoluteSizeSpan(18, true), 0, deviceModel.length(), 0);
        tv.setText(spDeviceName);
    }

    public static SpannableString getBullet(Context context){
        String bullet = context.getString(R.string.Bullet);
        int blueColor = context.getResources().getColor(R.color.text_Bullet);
        // The trailing space is left outside the spans, so only the bullet itself is colored,
        // bolded and sized at 20 dip.
        SpannableString spBullet = new SpannableString(bullet + " ");
        spBullet.setSpan(new ForegroundColorSpan(blueColor), 0, bullet.length(), 0);
        spBullet.setSpan(new StyleSpan(Typeface.BOLD), 0, bullet.length(), 0);
        spBullet.setSpan(new AbsoluteSizeSpan(20, true), 0, bullet.length(), 0);

        return spBullet;
    }

    public static void setBullet(Context context, TextView... textViews){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (TextView textView : textViews) {
            builder.append(getBullet(context)).append(textView.getText());
            textView.setText(builder);
            // Cleared after each view so the next view gets only its own bullet and text.
            builder.clear();
        }
    }

}
