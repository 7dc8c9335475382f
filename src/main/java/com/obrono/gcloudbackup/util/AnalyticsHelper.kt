package com.obrono.gcloudbackup.util

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import timber.log.Timber

/**
 * Logs screen views, button clicks, searches and skipped backup paths to Firebase Analytics.
 * Names follow AnalyticsConstants: "Screen X" for screens, "Screen X - section - name" for
 * buttons.
 */
object AnalyticsHelper {

    /** Screen names, as listed in AnalyticsConstants.Screens. */
    val Screen = AnalyticsConstants.Screens

    private const val EVENT_BUTTON_CLICK = "button_click"
    private const val PARAM_BUTTON_ID = "button_id"
    private const val PARAM_SOURCE = "source"
    private const val PARAM_FILE_COUNT = "file_count"
    private const val PARAM_PATH_LIMIT_CHARS = "path_limit_chars"

    fun logScreenView(context: Context, screenName: String) {
        logEvent(context, FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        })
    }

    fun logButtonClick(context: Context, buttonId: String) {
        logEvent(context, EVENT_BUTTON_CLICK, Bundle().apply {
            putString(PARAM_BUTTON_ID, buttonId)
        })
    }

    fun logSearch(context: Context, screenName: String) {
        logEvent(context, FirebaseAnalytics.Event.SEARCH, Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        })
    }

    fun logBackupPathSkipped(context: Context, source: String, count: Int, limitChars: Int) {
        logEvent(context, AnalyticsConstants.Events.BACKUP_PATH_SKIPPED, Bundle().apply {
            putString(PARAM_SOURCE, source)
            putLong(PARAM_FILE_COUNT, count.toLong())
            putLong(PARAM_PATH_LIMIT_CHARS, limitChars.toLong())
        })
    }

    /**
     * For example ("Screen Albums", "action", "Create First Album") gives
     * "Screen Albums - action - Create First Album".
     */
    fun createButtonName(screenName: String, section: String, name: String): String =
        "$screenName - $section - $name"

    private fun logEvent(context: Context, event: String, params: Bundle) {
        Timber.d("AnalyticsHelper: $event $params")
        FirebaseAnalytics.getInstance(context).logEvent(event, params)
    }
}
