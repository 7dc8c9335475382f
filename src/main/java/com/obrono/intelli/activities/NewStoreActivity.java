/*
 * Hosts the store option screen in a fragment container and, half a second after creation, hides
 * the ad frame and asks a shared interstitial helper to show an ad. The fragment is added through
 * the base activity's fragment manager. The delayed ad step runs on a handler whose pending
 * callbacks are cleared in onDestroy, so it cannot fire after the screen is gone.
 */
package com.obrono.intelli.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.InterstitialAds;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.fragments.StoreOptionFragment;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import io.reactivex.subjects.PublishSubject;

/**
 * Activity that wraps the {@link StoreOptionFragment}
 */
public class NewStoreActivity extends BaseFragmentActivity {
    private PublishSubject<InterstitialAd> interstitialAd = PublishSubject.create();
    String mAdUnitId;
    FrameLayout frameLayout;
    InterstitialAds ads = new InterstitialAds();
    /**
     * Created with the thread that constructs the activity, normally the main thread, so the
     * posted ad callback may touch views.
     */
    private final Handler adHandler = new Handler();

    /**
     * Method used to start this activity
     *
     * @param context activity context
     */
    public static void activityStart(Context context) {
        // Plain explicit intent with no extras, started from whatever context the caller passes.
        Intent intent = new Intent(context, NewStoreActivity.class);
        context.startActivity(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_store_activity_layout);
        addToolbar(R.id.toolbar, getString(R.string.store_title), true);

        frameLayout=findViewById(R.id.Layout_ad);



        // The fragment is added on first creation only; after recreation the restored one stays.
        if (savedInstanceState == null) {
            StoreOptionFragment storeOptionFragment = new StoreOptionFragment();
            final FragmentTransaction fragmentTransaction = oFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.store_activity_container, storeOptionFragment);
            fragmentTransaction.commit();
        }


        // Runs 500 ms after onCreate returns. Any exception from showing the ad is caught and only
        // logged, so a failed ad does not crash the store screen.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameLayout.setVisibility(View.GONE);
                try {
                    frameLayout.setVisibility(View.GONE);
                    showAd();
                }catch (Exception e){
                    Log.d("e.get",String.valueOf(e.getMessage()));
                }
            }
        }, 500);



    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, including the ad step if the activity
        // closes within the 500 ms window.
        adHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void showAd() {
        ads.showAd(this);
    }
}
