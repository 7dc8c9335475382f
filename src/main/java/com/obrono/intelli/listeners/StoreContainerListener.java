package com.obrono.intelli.listeners;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The store container, as its pages reach it.
 */
public interface StoreContainerListener {

    void setStoreButtonEnabled(boolean enabled, int color);

    void onReplaceToPlanFrequencyFragment(Bundle bundle);

    void onBuyDoneSuccessfully();

    boolean checkingSubscription();

    ArrayList<String> subscriptionPurchasesToCancel();
}
