package com.obrono.gcloudbackup.util

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Injectable access to the app's Firebase Analytics instance.
 */
class AnalyticsUtils @Inject constructor(
    @ApplicationContext private val context: Context
) {
    val firebaseAnalytics: FirebaseAnalytics
        get() = FirebaseAnalytics.getInstance(context)
}
