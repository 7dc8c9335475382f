/*
 * Renders one lazy-list device row for the documents or music restore screen. Each class is called
 * with a list index and looks up the UiDevice at that index. It passes a display name, a
 * current-device flag and a selected flag to ModernDeviceCard. The click handler is a select
 * action that shares the showDevicesBottomSheet state.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreUiState
import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel

class DeviceItemContent(
    private val items: List<UiDevice>,
    private val viewModel: DocumentsRestoreViewModel,
    private val uiState: State<DocumentsRestoreUiState>,
    private val showDevicesBottomSheet: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, or this lookup throws.
        val uiDevice = items[index]
        // A device with no displayName, or a null device, is shown under the localized
        // unknown-device string.
        val deviceName = uiDevice.device?.displayName ?: stringResource(R.string.restore_unknown_device)
        val isCurrentDevice = uiDevice.isCurrentDevice
        // Reading uiState.value during composition makes this row recompose whenever the selected
        // device changes.
        val selectedDeviceId = uiState.value.selectedDeviceId
        val isSelected = selectedDeviceId == uiDevice.device?.deviceID
        // The action is kept across recompositions and rebuilt only when the device or view model
        // changes, so ModernDeviceCard gets a stable onClick.
        val onSelect = remember(uiDevice, viewModel) {
            DeviceSelectAction(uiDevice, viewModel, showDevicesBottomSheet)
        }

        ModernDeviceCard(
            deviceName = deviceName,
            isCurrentDevice = isCurrentDevice,
            isSelected = isSelected,
            isShowAll = false,
            onClick = onSelect
        )
    }
}

internal class MusicDeviceItemContent(
    private val items: List<UiDevice>,
    private val viewModel: MusicRestoreViewModel,
    private val uiState: State<MusicRestoreUiState>,
    private val showDevicesBottomSheet: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        val displayName = item.device?.displayName ?: stringResource(R.string.restore_unknown_device)
        val isCurrent = item.isCurrentDevice
        // Music rows use the same selection rule as document rows: the selected ID is compared
        // with this device's ID.
        val isSelected = uiState.value.selectedDeviceId == item.device?.deviceID
        val onClick = remember(item, viewModel) {
            MusicDeviceSelectAction(item, viewModel, showDevicesBottomSheet)
        }
        ModernDeviceCard(
            displayName,
            isCurrent,
            isSelected,
            false,
            onClick
        )
    }
}
