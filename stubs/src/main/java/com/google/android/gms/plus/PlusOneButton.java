/*
 * Stand-in for Google+'s PlusOneButton (play-services-plus, not served; Google+ is shut down): a
 * plain button that is never hooked to a +1 service, so its listener is never told of a +1.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    public PlusOneButton(Context context) {
        super(context);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String url, int activityRequestCode) {
    }

    public void initialize(PlusClient plusClient, String url, int activityRequestCode) {
    }

    public void setOnPlusOneClickListener(OnPlusOneClickListener listener) {
    }
}
