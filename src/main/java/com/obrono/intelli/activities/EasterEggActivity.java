/*
 * Shows a full-screen reward screen with endless confetti and lets the user claim a bonus.
 * onCreate inflates the layout and hides the system bars with sticky immersive flags, then starts
 * confetti after 500 ms. Claiming credits the bonus locally, marks it claimed and sends the bonus
 * request. It then returns RESULT_OK without waiting for the server.
 */
package com.obrono.intelli.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.BonusSpace_Api;
import com.github.jinatonic.confetti.CommonConfetti;

public class EasterEggActivity extends BaseFragmentActivity {

    int[] colors;
    ViewGroup confettiView = null;

    private TextView tvClaimReward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated by hand so the system UI flags can be set on the root view before it becomes
        // the content view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_easter_egg, null);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION         // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN               // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(view);

        colors = new int[]{-1, AppResUtil.getAccentColor(mContext),
                AppResUtil.getPrimaryColor(mContext)};

        tvClaimReward = (TextView) view.findViewById(R.id.claim_rewards);
        confettiView = (ViewGroup) view.findViewById(R.id.confetti_container);

        tvClaimReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claimPrize();
            }
        });

        // The Handler is built on the main thread in onCreate, so the confetti starts on that
        // thread 500 ms later; infinite means it runs until the activity goes away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonConfetti.rainingConfetti(confettiView, colors).infinite();

            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered in onResume, so each return to this screen is counted again.
        mTracker.registerScreen("Easter Egg Screen");
    }

    private void claimPrize() {

        UserInfoUtil mUserInfoUtil = new UserInfoUtil(mContext);
        // The space is credited locally and the claimed flag stored before the request is sent;
        // sendRequest has no listener here, so a failed request does not undo either.
        mUserInfoUtil.addUserTempBonusSpace(Enumeration.BonusSpaceType.EasterEgg.getRewardSize());

        SharedPrefUtil.setEasterEggClaimed(mContext, true);
        BonusSpace_Api bonusSpaceApi = new BonusSpace_Api(mContext);
        bonusSpaceApi.setHeaderParameters(Enumeration.BonusSpaceType.EasterEgg, Enumeration.BonusSpaceStorageType.Hot);
        bonusSpaceApi.sendRequest();

        setResult(RESULT_OK);
        finish();
    }
}
