/*
 * Builds the "show all" row of the devices list for the contacts and music restore screens, as a
 * ModernDeviceCard flagged as the show-all entry and shown selected while no device ID is chosen.
 * Tapping it calls onShowAllSelected on the view model first, then closes the devices bottom
 * sheet.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel

@Composable
internal fun LazyItemScope.ShowAllDevicesItem(
    viewModel: ContactsRestoreViewModel,
    uiState: State<ContactsRestoreUiState>,
    showDevicesBottomSheet: MutableState<Boolean>,
) {
    val label = stringResource(R.string.restore_show_all)
    val isSelected = uiState.value.selectedDeviceId == null
    // Keyed only on viewModel, so the same click lambda survives recompositions and keeps the
    // showDevicesBottomSheet state it captured when first built.
    val onClick =
        remember(viewModel) {
            {
                viewModel.onShowAllSelected()
                showDevicesBottomSheet.value = false
            }
        }
    ModernDeviceCard(
        deviceName = label,
        isCurrentDevice = false,
        isSelected = isSelected,
        isShowAll = true,
        onClick = onClick,
    )
}

/**
 * Music form as a callable class that holds the view model and both states, and is invoked with
 * the LazyItemScope it draws in.
 */
internal class MusicShowAllDevicesItem(
    private val viewModel: MusicRestoreViewModel,
    private val uiState: State<MusicRestoreUiState>,
    private val showDevicesBottomSheet: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        with(scope) {

            // Selection is read through musicRestoreScreenState, and the click lambda is
            // remembered per viewModel, as in the contacts form.
            ModernDeviceCard(
                deviceName = stringResource(R.string.restore_show_all),
                isCurrentDevice = false,
                isSelected = musicRestoreScreenState(uiState).selectedDeviceId == null,
                isShowAll = true,
                onClick = remember(viewModel) {
                    {
                        viewModel.onShowAllSelected()
                        setShowDevicesBottomSheet(showDevicesBottomSheet, false)
                    }
                }
            )
        }
    }
}
