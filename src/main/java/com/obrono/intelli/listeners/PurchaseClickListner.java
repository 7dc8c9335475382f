package com.obrono.intelli.listeners;

import android.view.View;

import com.obrono.intelli.utility.SubscribtionModel;

/**
 * Implemented by the screen that shows purchase buttons; it receives the pressed view and its
 * subscription.
 */
public interface PurchaseClickListner {
    /**
     * This method provide callback after user click any purchase button.
     *
     * @param buttonClicked clicked button
     * @param obj Represents subscription information of user
     */
    void purchaseBtnClicked(View buttonClicked, SubscribtionModel obj);
}
