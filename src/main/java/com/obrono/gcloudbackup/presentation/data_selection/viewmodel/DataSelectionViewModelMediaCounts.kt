/*
 * Scans each data category and writes its count, and size where one exists, into the view model's
 * UI state, one category after another. The refreshing flag is set before any work and cleared in
 * a finally block whatever the outcome. A manual refresh first reloads selections, permissions,
 * plan info and backed-up size, then pauses after the scans. Errors other than cancellation are
 * logged and shown as a short toast.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.widget.Toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * When isInitialLoad is false (a manual refresh), this runs the reload calls at the top and the
 * 500 ms pause at the end; an initial load skips both.
 */
internal suspend fun DataSelectionViewModel.loadMediaCounts(isInitialLoad: Boolean) {
    try {
        Timber.d("DataSelection: Starting media scan - isInitialLoad=$isInitialLoad, isRefreshing = true")
        _uiState.update { it.copy(isRefreshing = true) }

        // ✅ Reload data selections when manually refreshed (not on initial load)
        if (!isInitialLoad) {
            Timber.d("DataSelection: Manual refresh - reloading all data...")
            // These calls run one after another before any scan starts, so the scans begin only
            // after all four have returned.
            loadDataSelections()
            checkPermissions()
            loadUserPlanInfo()
            calculateBackedUpDataSize()
        }

        // Scan photos
        Timber.d("DataSelection: Scanning photos...")
        // The scanAll = true result fills the photo totals, and the scanAll = false result fills
        // the camera fields, so photos are scanned twice.
        val imageSummary = imageScanner.getMediaSummary(scanAll = true)
        val imageSummaryOther = imageScanner.getMediaSummary(scanAll = false)
        // Each category gets its own update, so the screen shows a result as soon as that scan
        // returns instead of waiting for every scan.
        _uiState.update { state ->
            state.copy(
                photosCount = imageSummary.count,
                photosSize = imageSummary.totalSize,
                photosCameraCount = imageSummaryOther.count,
                photosCameraSize = imageSummaryOther.totalSize
            )
        }

        // Scan videos
        Timber.d("DataSelection: Scanning videos...")
        val videoSummary = videoScanner.getMediaSummary(scanAll = true)
        val videoSummaryOther = videoScanner.getMediaSummary(scanAll = false)
        _uiState.update { state ->
            state.copy(
                videosCount = videoSummary.count,
                videosSize = videoSummary.totalSize,
                videosCameraCount = videoSummaryOther.count,
                videosCameraSize = videoSummaryOther.totalSize
            )
        }

        // Scan music
        Timber.d("DataSelection: Scanning music...")
        val musicSummary = musicScanner.getMediaSummary(scanAll = true)
        _uiState.update { state ->
            state.copy(
                musicCount = musicSummary.count,
                musicSize = musicSummary.totalSize
            )
        }

        // Scan documents
        Timber.d("DataSelection: Scanning documents...")
        val documentSummary = documentScanner.getMediaSummary(scanAll = true)
        _uiState.update { state ->
            state.copy(
                documentsCount = documentSummary.count,
                documentsSize = documentSummary.totalSize
            )
        }

        // Scan contacts
        Timber.d("DataSelection: Scanning contacts...")
        // Contacts, call logs and messages store only a count, so their totalSize is never read.
        val contactSummary = contactScanner.getMediaSummary(scanAll = true)
        _uiState.update { state ->
            state.copy(
                contactsCount = contactSummary.count
            )
        }

        // Scan call logs
        Timber.d("DataSelection: Scanning call logs...")
        val callLogSummary = callLogScanner.getMediaSummary(scanAll = true)
        _uiState.update { state ->
            state.copy(
                callLogsCount = callLogSummary.count
            )
        }

        // Scan messages
        Timber.d("DataSelection: Scanning messages...")
        val messageSummary = messageScanner.getMediaSummary(scanAll = true)
        _uiState.update { state ->
            state.copy(
                messagesCount = messageSummary.count
            )
        }

        // ✅ Recalculate total after scanning
        Timber.d("DataSelection: Recalculating total selected size...")
        // This runs after every scan, so the total is computed from the sizes just stored.
        calculateTotalSelectedSize()

        // ✅ Small delay only on manual refresh
        if (!isInitialLoad) {
            // On a manual refresh, this keeps the refresh indicator showing for a further 500 ms
            // after the scans finish.
            delay(500)
        }

        Timber.d("DataSelection: Refresh completed successfully")

    } catch (e: CancellationException) {
        // Rethrowing lets coroutine cancellation reach the caller; otherwise the generic catch
        // below would swallow it and show an error toast.
        throw e
    } catch (e: Exception) {
        Timber.e(e, "DataSelection: Error during refresh")
        // Categories scanned before the failure keep the values already written to state; only
        // later categories stay stale.
        Toast.makeText(
            context,
            context.getString(
                com.obrono.gcloudbackup.R.string.error_loading_media_counts,
                e.message
            ),
            Toast.LENGTH_SHORT
        ).show()
    } finally {
        // ✅ Always set isRefreshing to false
        Timber.d("DataSelection: Refresh finished - isRefreshing = false")
        // This runs on success, on error and on cancellation, so the flag never stays set.
        _uiState.update { it.copy(isRefreshing = false) }
    }
}
