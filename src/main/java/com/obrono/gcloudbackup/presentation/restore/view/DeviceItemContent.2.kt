package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel

internal class DeviceItemContent(
    private val items: List<UiDevice>,
    private val viewModel: MusicRestoreViewModel,
    private val uiState: State<MusicRestoreUiState>,
    private val showDevicesBottomSheet: MutableState<Boolean>
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        val displayName = item.device?.displayName ?: stringResource(R.string.restore_unknown_device)
        val isCurrent = item.isCurrentDevice
        // If the device has no ID and selectedDeviceId is also null, the two compare equal, so
        // this card shows as selected.
        val isSelected = uiState.value.selectedDeviceId == item.device?.deviceID
        // Keyed on item and viewModel, so the card keeps the same lambda across recompositions.
        val onClick = remember(item, viewModel) {
            {
                // A missing device passes a null ID through to selectDevice.
                viewModel.selectDevice(item.device?.deviceID)
                showDevicesBottomSheet.value = false
            }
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
