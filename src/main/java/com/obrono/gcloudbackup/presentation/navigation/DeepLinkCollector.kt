/*
 * Takes deep link strings from a flow and passes each one to handleDeepLinkNavigation, but only
 * while MainActivity.pendingDeepLink is null. This stops a link that MainActivity is already
 * holding from being handled a second time. Any exception from navigation is logged and kept
 * inside emit.
 */
package com.obrono.gcloudbackup.presentation.navigation

import android.util.Log
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.presentation.navigation.viewmodel.DeepLinkViewModel
import com.obrono.gcloudbackup.util.LogHelper
import kotlinx.coroutines.flow.FlowCollector

class DeepLinkCollector(
    private val navController: NavHostController,
    private val logHelper: LogHelper,
    private val deepLinkViewModel: DeepLinkViewModel,
    private val appNavigationViewModel: AppNavigationViewModel
) : FlowCollector<String> {

    /**
     * Called once for each value the collecting flow delivers, and the next value waits until this
     * call returns.
     */
    override suspend fun emit(value: String) {
        Log.i("AppNavigation", "✅ Received deep link event from ViewModel: $value")
        // Only process if MainActivity didn't already handle it
        // This prevents duplicate processing
        Log.d("AppNavigation", "🔍 DEBUG: MainActivity.pendingDeepLink = ${MainActivity.pendingDeepLink}")
        Log.d("AppNavigation", "🔍 DEBUG: Condition check (pendingDeepLink == null): ${MainActivity.pendingDeepLink == null}")
        
        // The shared static field is read at the moment each value arrives; when it is non-null
        // the link is only logged and dropped, never queued or retried.
        if (MainActivity.pendingDeepLink == null) {
            Log.d("AppNavigation", "✅ Condition PASSED - Processing ViewModel deep link")
            try {
                handleDeepLinkNavigation(navController, value, logHelper, deepLinkViewModel, appNavigationViewModel)
                Log.i("AppNavigation", "✅ ViewModel deep link processed successfully")
            } catch (e: Exception) {
                Log.e("AppNavigation", "❌ Failed to process ViewModel deep link", e)
            }
        } else {
            Log.w("AppNavigation", "⚠️ Condition FAILED - MainActivity.pendingDeepLink is NOT null")
            Log.w("AppNavigation", "⚠️ Skipping ViewModel deep link to avoid duplicates")
            Log.w("AppNavigation", "⚠️ pendingDeepLink value: ${MainActivity.pendingDeepLink}")
        }
    }
}
