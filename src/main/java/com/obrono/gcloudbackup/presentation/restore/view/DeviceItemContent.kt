package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreViewModel

class DeviceItemContent(
    private val items: List<UiDevice>,
    private val viewModel: DocumentsRestoreViewModel,
    private val uiState: State<DocumentsRestoreUiState>,
    private val showDevicesBottomSheet: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val uiDevice = items[index]
        // A missing device falls back to the localized unknown-device label, so the card always
        // has a name.
        val deviceName = uiDevice.device?.displayName ?: stringResource(R.string.restore_unknown_device)
        val isCurrentDevice = uiDevice.isCurrentDevice
        val selectedDeviceId = uiState.value.selectedDeviceId
        val isSelected = selectedDeviceId == uiDevice.device?.deviceID
        // Keyed on the device and view model, so recompositions reuse the same click action
        // instance until either changes.
        val onSelect = remember(uiDevice, viewModel) {
            DeviceSelectAction(uiDevice, viewModel, showDevicesBottomSheet)
        }

        // These cards never show a loading state.
        ModernDeviceCard(
            deviceName = deviceName,
            isCurrentDevice = isCurrentDevice,
            isSelected = isSelected,
            isLoading = false,
            onClick = onSelect
        )
    }
}
