/*
 * Renders the "show all" entry of the device list as a ModernDeviceCard. On tap it calls
 * onShowAllSelected and hides the devices bottom sheet.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreViewModel

@Composable
internal fun LazyItemScope.ShowAllDeviceItem(
    viewModel: MessagesRestoreViewModel,
    uiState: State<MessagesRestoreUiState>,
    showDevicesBottomSheet: MutableState<Boolean>,
) {
    ModernDeviceCard(
        deviceName = stringResource(R.string.messages_show_all),
        isCurrentDevice = false,
        isSelected = uiState.value.selectedDeviceId == null,
        isShowAll = true,
        onClick =
            remember(viewModel) {
                {
                    viewModel.onShowAllSelected()
                    showDevicesBottomSheet.value = false
                }
            },
    )
}
