package com.obrono.gcloudbackup.application

import android.app.Application
import android.content.Context

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

/**
 * Enables the Meta App Events SDK only once the user has granted consent.
 */
@Singleton
class MetaTrackingManager @Inject constructor() {

    /**
     * Volatile so isEnabled sees the latest value without taking the lock.
     */
    @Volatile
    private var enabled = false

    // Initializes the SDK, turns on automatic event logging and advertiser ID
    // collection, and activates app event logging for the Application.
    // Does nothing if already enabled.
    @Synchronized
    fun enableAfterConsent(context: Context) {
        if (enabled) {
            Timber.d("MetaTrackingManager: already enabled, ignoring")
            return
        }
        try {
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.fullyInitialize()
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            val applicationContext = context.applicationContext
            (applicationContext as? Application)?.let {
                AppEventsLogger.activateApp(it)
            }
            // Set only after every SDK call returns, so a failed attempt is logged below and can
            // be retried by calling again.
            enabled = true
            Timber.i("MetaTrackingManager: Meta App Events enabled after consent")
        } catch (e: Exception) {
            Timber.e(e, "MetaTrackingManager: failed to enable Meta App Events")
        }
    }

    val isEnabled: Boolean get() = enabled
}
