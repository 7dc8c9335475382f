/*
 * Loads Google Mobile Ads interstitials into one static field that every instance shares. The
 * four-argument loadAd initialises the SDK, hides a loading overlay and shows the ad as soon as it
 * arrives. The two-argument loadAd only preloads, and the ad is shown later through showAd or used
 * through getAd. A failed load clears the field. When an ad is dismissed, the field is cleared
 * only if it still holds that same ad, so an ad loaded in the meantime is kept.
 */
package com.obrono.intelli;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAds {
    private static final String TAG = "InterstitialAds";
    /**
     * Static, so a load started from any instance replaces the ad seen by all of them; null before
     * the first load succeeds, after a failed load and after dismissal.
     */
    private static InterstitialAd mInterstitialAd;

    public void loadAd(Context mContext, String AD_ID, FrameLayout progressBar, Activity mActivity){
        // The completion listener is empty and the load below is started without waiting for
        // initialisation to finish.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(mContext, AD_ID, adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                // The overlay is hidden on success here and on failure below, so it never stays up
                // once the load has finished.
                progressBar.setVisibility(View.GONE);
                // Shows straight away through showAd, which reads the static field assigned just
                // above.
                showAd(mActivity);

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        // Compares references so that dismissing an old ad does not clear a newer
                        // one loaded since.
                        if (mInterstitialAd == interstitialAd) {
                            mInterstitialAd = null;
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.

                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                        // Called when fullscreen content is shown.
                        Log.d("onAdLoaded==", String.valueOf(mInterstitialAd));
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                Log.d("", "onAdFailed");
                // Clearing on failure makes showAd log that no ad is ready instead of showing an
                // earlier ad.
                mInterstitialAd = null;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void showAd(Activity mActivity){
        // Showing only a non-null ad covers both a load still in progress and an ad cleared after
        // dismissal or failure.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(mActivity);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Preload variant: no SDK initialisation and no UI; a later showAd or getAd uses the result.
     */
    public void loadAd(Context mContext, String AD_ID){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mContext,AD_ID, adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");

                        Log.d("onAdLoaded=", String.valueOf(mInterstitialAd));
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                // Same identity check as the other loader, so a dismissal leaves a
                                // newer preloaded ad in place.
                                if (mInterstitialAd == interstitialAd) {
                                    mInterstitialAd = null;
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.

                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                                // Called when fullscreen content is shown.
                                Log.d("onAdLoaded==", String.valueOf(mInterstitialAd));
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        Log.d("", "onAdFailed");

                        mInterstitialAd = null;
                    }
                });

    }

    /**
     * Returns null whenever no loaded, undismissed ad is held.
     */
    public InterstitialAd getAd(){
        return mInterstitialAd;
    }

}
