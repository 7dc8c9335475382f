/*
 * Extension that passes this activity to the view model's resume-time update check.
 */
package com.obrono.gcloudbackup

suspend fun MainActivity.checkForUpdatesOnResume() {
    mainActivityViewModel.checkForUpdatesOnResume(this@checkForUpdatesOnResume)
}
