/*
 * Restyles two social sign-in buttons so they share one look: both get the library menu text size,
 * the default typeface, and a label chosen by login type. The Facebook button also gets a scaled
 * icon and padding from dimension resources. The Google button's inner TextView is found among its
 * children and restyled.
 */
package com.obrono.UI.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.SocialActivity;
import com.google.android.gms.common.SignInButton;

public class SocialUiUtil {

    public static void setFacebookButton(Context context, Button loginButton,
                                         SocialActivity.LoginType loginType) {
        // Icon bounds are the intrinsic size times 1.6, truncated, so a 24 by 24 px drawable
        // becomes 38 by 38.
        final float fbIconScale = 1.6F;
        Drawable drawable = UiUtil.getDrawable(context, R.drawable.com_facebook_button_icon);
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * fbIconScale),
                (int) (drawable.getIntrinsicHeight() * fbIconScale));
        loginButton.setCompoundDrawables(drawable, null, null, null);
        loginButton.setCompoundDrawablePadding(UiUtil.getDimensionPixelSize(context, R.dimen.fb_margin_override_lr));
        // Horizontal padding uses tab_space_top and vertical padding uses fb_margin_override_lr.
        loginButton.setPadding(UiUtil.getDimensionPixelSize(context, R.dimen.tab_space_top),
                UiUtil.getDimensionPixelSize(context, R.dimen.fb_margin_override_lr),
                UiUtil.getDimensionPixelSize(context, R.dimen.tab_space_top),
                UiUtil.getDimensionPixelSize(context, R.dimen.fb_margin_override_lr));

        // The dimension is already in pixels, so the unit is COMPLEX_UNIT_PX to avoid scaling it a
        // second time.
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimension(context, com.rey.material.R.dimen.abc_text_size_menu_material));
        loginButton.setTypeface(Typeface.DEFAULT);
        // Other login types keep whatever text the button already had.
        switch (loginType) {
            case SIGN_UP:
                loginButton.setText(R.string.SignUp_Facebook); break;
            case SIGN_IN:
                loginButton.setText(R.string.SignIn_Facebook); break;
            default:
                break;
        }
    }

    public static void setGooglePlusButton(Context context, SignInButton btnSignUpGoogle,
                                           SocialActivity.LoginType loginType) {
        btnSignUpGoogle.setSize(SignInButton.SIZE_WIDE);

        // Only the first TextView child is restyled, because the return ends the loop there. A
        // button with no TextView child is left unchanged apart from its size.
        for (int i = 0; i < btnSignUpGoogle.getChildCount(); i++) {
            View v = btnSignUpGoogle.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setAllCaps(false);
                // This sign-up label stays for types other than SIGN_UP and SIGN_IN; the switch
                // below overwrites it for those two.
                tv.setText(R.string.SignUp_GooglePlus);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimension(context, com.rey.material.R.dimen.abc_text_size_menu_material));
                tv.setTypeface(Typeface.DEFAULT);
                switch (loginType) {
                    case SIGN_UP:
                        tv.setText(R.string.SignUp_GooglePlus); break;
                    case SIGN_IN:
                        tv.setText(R.string.SignIn_GooglePlus); break;
                    default:
                        break;
                }
                return;
            }
        }
    }
}
