/*
 * Shows a first-run dialog from a custom layout, filling its views once the layout has been built.
 * It sets battery and Wi-Fi icons, makes OK log the press and close the dialog, and builds a tip
 * text whose trailing part opens the settings screen. The dialog cannot be dismissed by touching
 * outside it.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.obrono.Entity.CustomClickableSpan;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.SettingsActivity;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class FirstTimeWizardDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone {

    /**
     * Field initializers run after the superclass constructor returns, so both helpers receive
     * whatever mContext the base class set there.
     */
    private final gaTracker mTracker = new gaTracker(mContext);
    private G9Utility mUtility = new G9Utility(mContext);

    public static FirstTimeWizardDialog newInstance(FragmentActivity mActivity) {
        return new FirstTimeWizardDialog(mActivity);
    }

    public FirstTimeWizardDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    @Override
    public MaterialDialog build() {
        // Passing this as the build-done listener makes onMaterialDialogBuildDone fill the
        // inflated views after super.build().
        setCustomView(R.layout.dialog_firsttimewizard, this);
        setCanceledOnTouchOutside(false);

        return super.build();
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        dialog.contentMargin(0);

        setTitle(R.string.FirstTimeWizard_Title);
        this.title(this.mContext.getString(R.string.cmaFirstTimeNotificationTitle));

        TextView tvFirstTimeBattery = (TextView) findViewById(R.id.tvFirstTimeBattery);
        tvFirstTimeBattery.setCompoundDrawablesWithIntrinsicBounds(mUtility.getImageDrawable(R.raw.congrats_battery), null, null, null);

        TextView tvFirstTimeWIFI = (TextView) findViewById(R.id.tvFirstTimeWIFI);
        tvFirstTimeWIFI.setCompoundDrawablesWithIntrinsicBounds(mUtility.getImageDrawable(R.raw.congrats_wifi), null, null, null);

        TextView tvFirstTimeTip = (TextView) findViewById(R.id.tvFirstTimeTip);
        // LinkMovementMethod lets the clickable span below receive taps; without it the span text
        // would show but not react.
        tvFirstTimeTip.setMovementMethod(LinkMovementMethod.getInstance());


        // OK is placed in the negative action slot and gets its own listener, which records the
        // press under the dialog title before dismissing.
        dialog.negativeAction(R.string.general_OK);
        dialog.negativeActionClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTracker.ButtonPressed(getString(R.string.cmaFirstTimeNotificationTitle), getString(R.string.general_OK));
                dismiss();
            }
        });

        // The tip is Text3 followed by Text4, and only the Text4 part is made clickable.
        SpannableString Spanabletext = new SpannableString(
                this.mContext.getResources().getString(R.string.FirstTimeWizard_Text3) +
                        this.mContext.getResources().getString(R.string.FirstTimeWizard_Text4));
        CustomClickableSpan clickableSpan = new CustomClickableSpan() {
            @Override
            public void onClick(View textView) {
                // The dialog is closed before the settings screen is started.
                dismiss();

                SettingsActivity.start(mContext);
            }
        };
        int EndIndex = Spanabletext.length();
        // For example, Text3 of 20 characters and Text4 of 8 give EndIndex 28 and StartIndex 20,
        // so characters 20 to 27 become the link.
        int StartIndex = EndIndex - this.mContext.getResources().getString(R.string.FirstTimeWizard_Text4).length();

        // Applying clickable span
        Spanabletext.setSpan(clickableSpan, StartIndex, EndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spanabletext.setSpan(new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.textview_color_link)), StartIndex, EndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // When Text3 contains a colon, the text before the first colon also gets the link color
        // without being clickable; for "Tip: ..." that colors "Tip".
        if (this.mContext.getResources().getString(R.string.FirstTimeWizard_Text3).contains(":"))
            Spanabletext.setSpan(new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.textview_color_link)), 0, this.mContext.getResources().getString(R.string.FirstTimeWizard_Text3).indexOf(":"), 0);
        tvFirstTimeTip.setText(Spanabletext);
    }

    /**
     * Prints a marker and then always throws an unchecked RuntimeException, so any caller ends
     * abruptly.
     */
    public static void throwit() {
        System.out.print("throwit ");
        throw new RuntimeException();
    }

}
