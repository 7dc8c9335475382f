/*
 * Carries out a deep link that a notification launch left in MainActivity's static fields, after
 * the startup flow has reached Home. It returns early unless the launch flag is set, a link is
 * stored and the link has not already been handled. Otherwise it marks the link handled, clears
 * the stored link and the launch flag, waits, and passes the link to handleDeepLinkNavigation.
 * Because it is a suspend function, it must be called from a coroutine.
 */
package com.obrono.gcloudbackup.presentation.navigation

import android.util.Log
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.presentation.navigation.viewmodel.DeepLinkViewModel
import com.obrono.gcloudbackup.util.LogHelper
import kotlinx.coroutines.delay

/**
 * Process delayed notification deep link after Home screen loads
 */
internal suspend fun processDelayedNotificationDeepLink(
    navController: NavHostController,
    logHelper: LogHelper,
    deepLinkViewModel: DeepLinkViewModel,
    appNavigationViewModel: AppNavigationViewModel,
) {
    // Check if deep link was already processed to prevent duplicates
    Log.d("AppNavigation", "🏠 HOME SCREEN LaunchedEffect triggered")
    Log.d("AppNavigation", "🔍 Checking notification state...")
    Log.d("AppNavigation", "📍 isLaunchedFromNotification: ${MainActivity.isLaunchedFromNotification}")
    Log.d("AppNavigation", "📍 notificationDeepLink: ${MainActivity.notificationDeepLink}")
    Log.d("AppNavigation", "📍 deepLinkAlreadyProcessed: ${MainActivity.deepLinkAlreadyProcessed}")

    // All three conditions must hold to continue; the checks below only log which ones failed.
    if (!MainActivity.isLaunchedFromNotification ||
        MainActivity.notificationDeepLink == null ||
        MainActivity.deepLinkAlreadyProcessed
    ) {
        Log.d("AppNavigation", "❌ No delayed notification deep link to process")

        if (!MainActivity.isLaunchedFromNotification) {
            Log.d("AppNavigation", "   - Not launched from notification")
        }
        if (MainActivity.notificationDeepLink == null) {
            Log.d("AppNavigation", "   - No notification deep link stored")
        }
        if (MainActivity.deepLinkAlreadyProcessed) {
            Log.d("AppNavigation", "   - Deep link already processed")
        }
        return
    }

    // The link is copied to a local first because the stored field is set to null below.
    val deepLink: String = MainActivity.notificationDeepLink!!
    Log.i("AppNavigation", "✅ Processing delayed notification deep link: $deepLink")
    Log.i("AppNavigation", "✅ User completed startup flow: Splash -> Loading -> Home")

    // Mark as processed immediately to prevent duplicates
    MainActivity.deepLinkAlreadyProcessed = true
    Log.d("AppNavigation", "🔒 Deep link processing flag set to prevent duplicates")

    // Reset all notification flags immediately
    MainActivity.isLaunchedFromNotification = false
    MainActivity.notificationDeepLink = null
    Log.d("AppNavigation", "🔄 Flags reset - isLaunchedFromNotification: false, notificationDeepLink: null")

    // Small delay to ensure Home screen is fully loaded
    Log.d("AppNavigation", "⏱️ Waiting 1 second for Home screen to load...")
    // The flags were set before this one-second suspension, so a second call during the wait stops
    // at the guard because deepLinkAlreadyProcessed is already true, and this function never sets
    // it back.
    delay(1000)
    Log.d("AppNavigation", "⏱️ Wait complete, processing navigation...")

    try {
        Log.d("AppNavigation", "🚀 Calling handleDeepLinkNavigation with: $deepLink")
        handleDeepLinkNavigation(navController, deepLink, logHelper, deepLinkViewModel, appNavigationViewModel)
        Log.i("AppNavigation", "✅ Delayed notification deep link processed successfully")
    } catch (e: Exception) {
        // Failures are only logged; the flags stay cleared, so the same link is not tried again.
        Log.e("AppNavigation", "❌ Failed to process delayed notification deep link", e)
    }
}
