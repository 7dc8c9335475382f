package com.obrono.Utility;

import android.app.Activity;
import android.content.Context;

import com.obrono.gcloudbackup.R;
import com.obrono.subscribtion.Purchase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends the older screens' analytics hits: screens shown, buttons pressed, settings changed and
 * items bought.
 */
public class gaTracker {

    private final Tracker mTracker;

    public gaTracker(Context context) {
        mTracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(R.xml.analytics_config);
    }

    public void StartScreen(String screenName) {
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void StartScreen(Activity activity) {
        StartScreen(activity.getClass().getSimpleName());
    }

    public void StopScreen(Activity activity) {
        mTracker.setScreenName(null);
    }

    public void ButtonPressed(String category, String buttonName) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction("Button Pressed")
                .setLabel(buttonName).build());
    }

    public void SettingsChecked(String category, String settingName, long value) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction("Setting Checked")
                .setLabel(settingName).setValue(value).build());
    }

    public void ItemPurchased(Context context, String store, Purchase purchase) {
        mTracker.send(new HitBuilders.TransactionBuilder().setTransactionId(purchase.getOrderId())
                .setAffiliation(store).build());
        mTracker.send(new HitBuilders.ItemBuilder().setTransactionId(purchase.getOrderId())
                .setName(purchase.getSku()).setSku(purchase.getSku()).setCategory(store).setQuantity(1).build());
    }
}
