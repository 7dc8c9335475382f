/*
 * Grants a daily bonus-space gift or, when the stored preference says one was already requested,
 * shows a countdown to the next one; showDialog is the only entry point and picks the branch. The
 * gift path adds bonus space locally, notifies the listener, stores the request time, schedules
 * the daily alarm, shows a dialog with vibration and raining confetti, and sends the bonus request
 * to the server on a background thread. The timer path asks the activity to build a dialog and
 * counts down what is left of 24 hours since the stored request time. The confetti colours are set
 * in showDialog before either branch runs.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.DailyGiftManagerListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.BonusSpace_Api;
import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiManager;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

public class DailyGiftManager {

    /**
     * Confetti palette, refilled on every showDialog call and read later by the delayed confetti
     * runnable.
     */
    int[] colors;
    /**
     * Confetti container from the gift dialog layout, kept in a field because the delayed runnable
     * reads it after showGiftDialog returns.
     */
    ViewGroup confettiView = null;
    BaseFragmentActivity mContext;
    DailyGiftManagerListener mListener;

    public DailyGiftManager(BaseFragmentActivity context, DailyGiftManagerListener listener){
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * Overwritten on every showDialog call, so it only reflects the most recent check.
     */
    private boolean wasDailyGiftGivenWithin24Hours = false;

    public void showDialog(){
        colors = new int[]{
                Color.WHITE,
                AppResUtil.getPrimaryLightColor(mContext),
                AppResUtil.getPrimaryLightColor(mContext)
        };

        wasDailyGiftGivenWithin24Hours = SharedPrefUtil.wasDailyGiftRequested(mContext);

        if (wasDailyGiftGivenWithin24Hours){
            showTimerDialog();
        }
        else {
            showGiftDialog();
        }
    }

    private void showGiftDialog(){
        mContext.invalidateOptionsMenu();

        UserInfoUtil userInfoUtil = new UserInfoUtil(mContext);
        // The bonus is added locally before the server request at the end of this method is even
        // started, and the request's result is never checked here.
        userInfoUtil.addUserTempBonusSpace(Enumeration.BonusSpaceType.DailyBonusSpace.getRewardSize());

        if (mListener != null) mListener.onGiftGiven();

        // The timer dialog measures its countdown from a stored last-request time.
        SharedPrefUtil.setLastTimeDailyGiftRequest(mContext, System.currentTimeMillis());

        ScheduleTimeUtil.setDailyAlarm(mContext, Enumeration.AlarmType.DailyGift, System.currentTimeMillis());

        final Dialog dialog = new Dialog(mContext);

        dialog.setContentView(R.layout.daily_gift_dialog_layout);

        dialog.cancelable(true);
        dialog.canceledOnTouchOutside(true);
        dialog.contentMargin(0);
        dialog.contentMargin(0, 0, 0, 0);

        final Button mButtonOk = (Button) dialog.findViewById(R.id.dgd_confirm);
        confettiView = (ViewGroup)dialog.findViewById(R.id.confetti_container);

        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrator pattern: wait 0 ms, vibrate 100 ms, pause 100 ms, vibrate 100 ms; a repeat
        // index of -1 plays it once.
        long[] pattern = {0, 100, 100, 100};
        v.vibrate(pattern, -1);

        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Handler confettiHandler = new Handler();
        // A one-element array lets the anonymous runnable assign the manager and the dismiss
        // listener read it, since captured locals must be final.
        final ConfettiManager[] confettiManager = new ConfettiManager[1];
        final Runnable confettiRunnable = new Runnable() {
            @Override
            public void run() {
                confettiManager[0] = CommonConfetti.rainingConfetti(confettiView, colors).infinite();
            }
        };
        // Confetti starts 500 ms after this call and runs until stopped.
        confettiHandler.postDelayed(confettiRunnable, 500);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Dismissing within the first 500 ms removes the pending start; later dismissals
                // terminate the infinite confetti instead.
                confettiHandler.removeCallbacks(confettiRunnable);
                if (confettiManager[0] != null) confettiManager[0].terminate();
            }
        });

        dialog.show();

        // The synchronous client blocks only this new thread, not the UI thread; nothing reads the
        // response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BonusSpace_Api api = new BonusSpace_Api(mContext);
                api.useSyncHTTPClient();

                api.setHeaderParameters(Enumeration.BonusSpaceType.DailyBonusSpace, Enumeration.BonusSpaceStorageType.Hot);
                api.sendRequest();
            }
        }).start();
    }

    private void showTimerDialog(){
        onDialogListener listener = new onDialogListener(){
            @Override
            public void onBuildListener(Context context, int layout) {
                super.onBuildListener(context, layout);
            }

            @Override
            public void onBuildDoneListener(final Dialog dialog) {
                // The dialog cannot be cancelled by back or outside touches, so the OK button is
                // the only way to close it, and that button also cancels the timer.
                dialog.cancelable(false);
                dialog.canceledOnTouchOutside(false);
                dialog.contentMargin(0);

                final Button mButtonOk = (Button) dialog.findViewById(R.id.dgd_confirm);
                final TickerView mTimerView = (TickerView)dialog.findViewById(R.id.dgd_timer);

                final char[] numbers =  new char[12];
                final char[] defaultNumbers = TickerUtils.provideNumberList().toCharArray();
                for (int i=0;i<12;i++){
                    if (i<defaultNumbers.length){
                        numbers[i] = defaultNumbers[i];
                    }
                    else {
                        numbers[i] = ';';
                    }
                }
                // Gives the ticker its digit list for animating each character change.
                mTimerView.setCharacterLists(TickerUtils.provideNumberList());

                // time left until 24 hours have passed since the last gift
                long millisForExpiration = 86400000L - (System.currentTimeMillis() - SharedPrefUtil.getLastTimeGiftRequested(mContext));

                // Ticks every 1000 ms. Example: a request 20 hours ago leaves 86,400,000 −
                // 72,000,000 = 14,400,000 ms, and the first tick shows about "04 : 00 : 00".
                // onFinish is empty, so the last tick's text stays on screen.
                final CountDownTimer mTimer = new CountDownTimer(millisForExpiration, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                      mTimerView.setText(getMillisInTime(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                    }
                };

                mTimer.start();

                mButtonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelled before dismissal so ticks stop updating a view that is
                        // closing.
                        mTimer.cancel();
                        dialog.dismiss();
                    }
                });
                super.onBuildDoneListener(dialog);
            }
        };
        // The activity inflates the timer layout and calls the listener's build callbacks, which
        // set up the dialog.
        mContext.ShowDialog(listener, true, R.layout.daily_gift_dialog_timer_layout);
    }


    /**
     * Splits millis by integer division and modulo into hours, minutes and seconds, with hours
     * taken mod 24. Example: 3,725,000 ms gives 3725 s, so seconds 5, minutes 62 % 60 = 2, hours
     * 1, and the result is "01 : 02 : 05".
     */
    private String getMillisInTime(long millis){
        String seconds = String.valueOf((int) (millis / 1000) % 60 );
        String minutes = String.valueOf((int) ((millis / (1000*60)) % 60));
        String hours   = String.valueOf((int) ((millis / (1000*60*60)) % 24));

        // Pads each unit to two digits so the ticker keeps a fixed width.
        if (seconds.length() == 1) seconds = "0" + seconds;
        if (minutes.length() == 1) minutes = "0" + minutes;
        if (hours.length() == 1) hours = "0" + hours;

        return hours + " : " + minutes + " : " + seconds;
    }
}
