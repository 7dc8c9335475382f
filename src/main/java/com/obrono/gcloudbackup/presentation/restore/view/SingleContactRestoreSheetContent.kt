/*
 * Fills the bottom sheet for one selected backup file. It reads the restoring flag, the cancelling
 * flag and the progress from the shared UI state. It passes them, with two click handlers, to
 * SingleContactRestoreActionsContent. The restore click checks both contacts permissions. When
 * both are granted it shows an interstitial ad and starts restoring the selected file only once
 * the ad is dismissed; otherwise it launches the permission request. The cancel click only raises
 * the confirmation dialog flag.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat
import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import timber.log.Timber

internal class SingleContactRestoreSheetContent(
    private val context: Context,
    private val contactsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val interstitialAdUtil: InterstitialAdUtil,
    private val viewModel: ContactsRestoreViewModel,
    private val selectedContactFile: MutableState<RestoreItem?>,
    private val uiState: State<ContactsRestoreUiState>,
    private val showCancelConfirmationDialog: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The !! throws if nothing is selected, so the sheet may only be composed after a file has
        // been stored in selectedContactFile.
        val selectedFile = selectedContactFile.value!!

        // Collect restore state from ViewModel
        val isRestoring = uiState.value.isRestoring

        // Collect cancelling state
        val isCancelling = uiState.value.isCancelling

        // Collect restore progress
        val restoreProgress: RestoreContactsUseCase.RestoreProgress? = uiState.value.restoreProgress

        // Cache deterministic callbacks to keep parameter stability
        val onRestoreClick =
            remember(context, contactsPermissionLauncher, interstitialAdUtil, viewModel) {
                {
                    // The selection is passed as the state object, not the value read above. The
                    // click therefore acts on whatever is selected when it fires.
                    onRestoreClick(
                        context,
                        contactsPermissionLauncher,
                        interstitialAdUtil,
                        viewModel,
                        selectedContactFile
                    )
                }
            }

        // Cache cancel click to keep parameter stability
        val onCancelClick = remember {
            {
                Timber.tag("RESTORE_CANCEL").d("===> Screen: Cancel button clicked, showing confirmation dialog")
                // Cancelling is not started here; it waits for the user's answer in the
                // confirmation dialog.
                showCancelConfirmationDialog.value = true
            }
        }

        SingleContactRestoreActionsContent(
            selectedFile = selectedFile,
            isRestoring = isRestoring,
            isCancelling = isCancelling,
            restoreProgress = restoreProgress,
            onRestoreClick = onRestoreClick,
            onCancelClick = onCancelClick
        )
    }

    private fun onRestoreClick(
        context: Context,
        contactsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
        interstitialAdUtil: InterstitialAdUtil,
        viewModel: ContactsRestoreViewModel,
        selectedContactFile: MutableState<RestoreItem?>
    ) {
        // Both WRITE_CONTACTS and READ_CONTACTS must be granted. If either is missing, both are
        // requested together.
        val hasWritePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED
        val hasReadPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED

        if (hasWritePermission && hasReadPermission) {
            // The cast requires context to be an Activity; any other Context throws
            // ClassCastException here.
            interstitialAdUtil.showInterstitialAd(
                context as Activity,
                onAdShown = {
                    Timber.d("Interstitial ad shown for batch restore")
                },
                onAdDismissed = {
                    restoreAfterAd(interstitialAdUtil, context, viewModel, selectedContactFile)
                }
            )
        } else {
            Timber.d("ContactsRestoreScreen: Permissions not granted, launching permission request")
            // Nothing is restored on this path; a restore only starts from the ad-dismissed
            // callback above.
            contactsPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS
                )
            )
        }
    }

    private fun restoreAfterAd(
        interstitialAdUtil: InterstitialAdUtil,
        context: Context,
        viewModel: ContactsRestoreViewModel,
        selectedContactFile: MutableState<RestoreItem?>
    ) {
        // A new interstitial is requested before the restore is started.
        interstitialAdUtil.loadInterstitialAd(context)
        Timber.d("Restore button clicked for file: ${selectedContactFile.value!!.id} - ${selectedContactFile.value!!.name}")
        // The selection is read when the ad closes, not when the button was clicked, and the !!
        // throws if it was cleared in between. Only the file id reaches the view model.
        viewModel.startSingleRestore(selectedContactFile.value!!.id)
    }
}
