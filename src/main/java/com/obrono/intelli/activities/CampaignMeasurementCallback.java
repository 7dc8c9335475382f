/*
 * Declares two callbacks: one receives a message string, the other takes no arguments.
 */
package com.obrono.intelli.activities;

public interface CampaignMeasurementCallback {
    void onCallSuccess(String message);
    void retryConnectToService();
}
