package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel

/**
 * List entry for the show-all choice in the device sheet. It reads the selected device from the UI
 * state.
 */
private class ShowAllDevicesItem(
    private val viewModel: MusicRestoreViewModel,
    private val uiState: State<MusicRestoreUiState>,
    private val showDevicesBottomSheet: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        with(scope) {

            // Marked selected exactly when no device id is set, so a null selectedDeviceId stands
            // for show all.
            ModernDeviceCard(
                deviceName = stringResource(R.string.restore_show_all),
                isCurrentDevice = false,
                isSelected = musicRestoreScreenState(uiState).selectedDeviceId == null,
                isShowAll = true,
                onClick = remember(viewModel) {
                    {
                        // The view model is told first, and the sheet is closed afterwards.
                        viewModel.onShowAllSelected()
                        setShowDevicesBottomSheet(showDevicesBottomSheet, false)
                    }
                }
            )
        }
    }
}
