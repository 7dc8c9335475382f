/*
 * Matches the granted permission string to one scanner and runs a full scan in the caller's
 * coroutine context, then writes the result to the UI state on the main dispatcher. Any other
 * permission string leaves the state unchanged. An exception from a scan or an update is not
 * rethrown; its message is shown in a short toast instead.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.Manifest
import android.widget.Toast
import com.obrono.gcloudbackup.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Reloads the count for the resource whose permission was just granted.
 * Call logs are only rescanned when full call-log permission is granted.
 */
internal suspend fun DataSelectionViewModel.scanPermissionResult(permission: String) {
    try {
        when (permission) {
            Manifest.permission.READ_CONTACTS -> {
                val contactsResult = contactScanner.getMediaSummary(scanAll = true)
                // Contacts go through updateContactsResult, while the other two branches store
                // only the count.
                withContext(Dispatchers.Main) { updateContactsResult(contactsResult) }
            }
            Manifest.permission.READ_CALL_LOG -> {
                // This return skips the scan, so callLogsCount keeps its previous value and no
                // toast appears.
                if (!_uiState.value.callLogsFullPermissionGranted) return
                val callLogResult = callLogScanner.getMediaSummary(scanAll = true)
                withContext(Dispatchers.Main) {
                    _uiState.update { it.copy(callLogsCount = callLogResult.count) }
                }
            }
            Manifest.permission.READ_SMS -> {
                val messagesResult = messageScanner.getMediaSummary(scanAll = true)
                withContext(Dispatchers.Main) {
                    _uiState.update { it.copy(messagesCount = messagesResult.count) }
                }
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, context.getString(R.string.error_loading_media_counts, e.message), Toast.LENGTH_SHORT).show()
        }
    }
}
