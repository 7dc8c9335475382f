/*
 * Prompts the user to rate the app once ten days have passed since the last reminder. It keeps its
 * state in three shared-preference keys: AppRated, LastRateReminderDate and ReminderCount. build()
 * decides whether the prompt is due and only then configures and builds it. The button callbacks
 * update those keys, so later builds show, postpone or suppress the prompt. After two
 * postponements a "No thanks" action is added and onBuildDone widens and centers the buttons;
 * rateUs() opens the rating page for one of two package names.
 */
package com.obrono.UI.Dialog;

import android.content.DialogInterface;
import androidx.fragment.app.FragmentActivity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrono.UI.CustomView.CustomSimpleDialog;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;

public class RateDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

	/**
	 * Holds the flags and counters that every build reads and the button callbacks write.
	 */
	private G9SharedPreferences mSharedPreferences;

	public static RateDialog newInstance(FragmentActivity context) {

		return new RateDialog(context);
	}

	public RateDialog(FragmentActivity context) {
		super(context);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
    }

	@Override
	public RateDialog build() {
        // Once AppRated is true, through rating or "No thanks", the prompt is not configured again
        // and build() returns without calling super.build().
        if (!mSharedPreferences.getPreferences("AppRated", false)) {
            long mLastRateReminder = mSharedPreferences.getPreferences("LastRateReminderDate", 0L);
            // A stored 0 means no reminder was recorded yet, so the first build only stamps the
            // current time and the prompt can first appear on a build ten or more days later.
            if (mLastRateReminder == 0) {
                mLastRateReminder = System.currentTimeMillis();
                mSharedPreferences.setPreferences("LastRateReminderDate", mLastRateReminder);
            } else if (System.currentTimeMillis() >= (mLastRateReminder + 864000000L)) {
                // reminder interval of ten days has passed
                setTitle(R.string.RateUs_Dialog_Title);
                setMessage(R.string.RateUs_Dialog_Msg);
                setPositiveAction(R.string.RateUs_Dialog_Button1);
                neutralAction(getString(R.string.RateUs_Dialog_Button2));
                setCallBack(RateDialog.this);
                // The negative action is added only after two neutral clicks, e.g. count 0 → 1 →
                // 2, so the third showing offers "No thanks".
                if (getReminderCount() >= 2) {
                    setNegativeAction(R.string.general_NoThanks);
                }
                // Not cancelable, so the prompt closes only through one of its actions.
                setCancelable(false);
                super.build();
            }
        }
		return this;
	}

    @Override
    protected void onBuildDone(Dialog dialog) {
        // Uses the same threshold as build(), so only the layout that has all three buttons gets
        // resized.
        if (getReminderCount() >= 2) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    try {
                        // The button lookups and the cast chain below depend on the exact view
                        // hierarchy of the decor view; any mismatch or null throws, is caught
                        // below, and leaves the default button layout.
                        Button btnPositive = (Button) findViewById(CustomSimpleDialog.ACTION_POSITIVE);
                        Button btnNegative = (Button) findViewById(CustomSimpleDialog.ACTION_NEGATIVE);
                        Button btnNeutral = (Button) findViewById(CustomSimpleDialog.ACTION_NEUTRAL);
                        FrameLayout decor = (FrameLayout) ((CustomSimpleDialog) dialog).getWindow().getDecorView();
                        LinearLayout container = (LinearLayout) decor.getChildAt(0);
                        FrameLayout frameLayout = (FrameLayout) container.getChildAt(1);
                        FrameLayout frameLayout1 = (FrameLayout) frameLayout.getChildAt(0);
                        FrameLayout frameLayout2 = (FrameLayout) frameLayout1.getChildAt(0);
                        // Each button gets 85% of the innermost frame's width, e.g. a 400 px frame
                        // gives (int)(400 × 0.85) = 340 px.
                        int width = (int) (frameLayout2.getWidth() * .85);
                        btnPositive.setWidth(width);
                        btnPositive.setGravity(Gravity.CENTER);
                        btnNegative.setWidth(width);
                        btnNegative.setGravity(Gravity.CENTER);
                        btnNeutral.setWidth(width);
                        btnNeutral.setGravity(Gravity.CENTER);
                    } catch (Exception er) {

                    }
                }
            });
        }
    }

    @Override
	public void onPositiveActionClicked() {
        // The app is marked as rated inside rateUs(), and only when opening the rating page does
        // not throw.
        rateUs();

	}

	@Override
	public void onNeutralActionClicked(DialogFragment fragment) {
		super.onNeutralActionClicked(fragment);
        // Restarts the ten-day wait from now and counts this postponement, which build() and
        // onBuildDone compare against 2.
        mSharedPreferences.setPreferences("LastRateReminderDate", System.currentTimeMillis());
        int reminderCount = getReminderCount();
        mSharedPreferences.setPreferences("ReminderCount", ++reminderCount);

	}

	@Override
	public void onNegativeActionClicked() {
        // Declining is stored the same way as rating, so build() stops showing the prompt.
        mSharedPreferences.setPreferences("AppRated", true);
	}

    /**
     * Number of neutral clicks so far; 0 when none is stored.
     */
    private int getReminderCount() {
        return mSharedPreferences.getPreferences("ReminderCount", 0);
    }


    /**
     * Rate Us
     */
    public void rateUs() {
        try {
            // The package name depends on whether SharedPrefUtil reports the app as activated.
            String appPackageName = SharedPrefUtil.isActivated(mContext) ?
                    "com.obrono.gcloudbackuprootkey" : "com.obrono.gcloudbackup";
            WebViewUtil.rate(mActivity, appPackageName);

            // Reached only if WebViewUtil.rate returns normally.
            mSharedPreferences.setPreferences("AppRated", true);
            mSharedPreferences.setPreferences("HideRate", true);

        } catch (Exception ex) {
            // On any exception the flags stay unset and the prompt remains due on later builds.
            showDialogFailed();
        }
    }

    private void showDialogFailed() {
        // The message is the cannot-connect title text directly followed by the try-again text,
        // and the new dialog is built and shown at once.
        String message = mContext
                .getString(R.string.cannot_connect_title)
                + mContext.getString(R.string.error_TryAgain);
        MaterialDialog.newInstance(mActivity)
                .setTitle(R.string.cannot_connect_title)
                .setMessage(message)
                .setPositiveAction(R.string.general_OK)
                .build()
                .show();
    }
}
