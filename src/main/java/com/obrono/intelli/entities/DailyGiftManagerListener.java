package com.obrono.intelli.entities;

/**
 * Told when the daily gift was given.
 */
public interface DailyGiftManagerListener {

    void onGiftGiven();
}
