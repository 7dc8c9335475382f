/*
 * Counts how many special backup files are waiting in the app's private files directory. There are
 * up to three: contacts, call logs and messages, and each counts only if the user currently has
 * that data type selected. It reads one snapshot of the selections, then checks each fixed file
 * name for existence and non-zero size. The result is a number from 0 to 3.
 */
package com.obrono.gcloudbackup.domain.usecase.device

import android.content.Context
import com.obrono.gcloudbackup.domain.usecase.dataselection.GetSelectedDataSelectionsUseCase
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import timber.log.Timber

class CheckPendingSpecialFilesUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getSelectedDataSelectionsUseCase: GetSelectedDataSelectionsUseCase
) {

    suspend operator fun invoke(): Int {
        try {
            // first() takes only the current selection list and stops collecting, so the check
            // reflects the selections at call time.
            val selections = getSelectedDataSelectionsUseCase().first()
            var pendingCount = 0
            
            val hasContacts = selections.any { it.folderType == "contacts" }
            val hasCallLogs = selections.any { it.folderType == "call_logs" }
            val hasMessages = selections.any { it.folderType == "messages" }
            
            Timber.d("CheckPendingSpecialFilesUseCase: hasContacts=$hasContacts, hasCallLogs=$hasCallLogs, hasMessages=$hasMessages")
            
            val filesDir = context.filesDir
            
            // A file counts only if its type is selected and the file is non-empty; for example,
            // an existing zero-byte contacts file with contacts selected adds nothing.
            if (hasContacts && File(filesDir, "contacts.contacts").exists() && File(filesDir, "contacts.contacts").length() > 0) {
                pendingCount++
                Timber.d("CheckPendingSpecialFilesUseCase: Found pending contacts file: ${File(filesDir, "contacts.contacts").length()} bytes")
            }
            
            if (hasCallLogs && File(filesDir, "calllogs.calllogs").exists() && File(filesDir, "calllogs.calllogs").length() > 0) {
                pendingCount++
                Timber.d("CheckPendingSpecialFilesUseCase: Found pending call logs file: ${File(filesDir, "calllogs.calllogs").length()} bytes")
            }
            
            if (hasMessages && File(filesDir, "messages.messages").exists() && File(filesDir, "messages.messages").length() > 0) {
                pendingCount++
                Timber.d("CheckPendingSpecialFilesUseCase: Found pending messages file: ${File(filesDir, "messages.messages").length()} bytes")
            }
            
            Timber.d("CheckPendingSpecialFilesUseCase: Total pending special files: $pendingCount")
            return pendingCount
        } catch (e: Exception) {
            Timber.e(e, "CheckPendingSpecialFilesUseCase: Error checking pending special files")
            return 0
        }
    }
}
