package com.obrono.gcloudbackup.presentation.home.viewmodel

/**
 * Timing constants of the home tab's backup status display.
 */
object AppConstants {
    // How long the upload success summary stays visible, in milliseconds; the completion banner
    // of a finished job is also hidden after 3 seconds.
    const val SUCCESS_STATE_HIDE_DELAY = 3000L
}
