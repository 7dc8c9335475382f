package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreViewModel

/**
 * Single "Show All Devices" item in the devices bottom sheet.
 *
 * @param viewModel Documents restore view model
 * @param uiStateDelegate Current UI state
 * @param showDevicesBottomSheetDelegate State for sheet visibility
 */
@Composable
internal fun LazyItemScope.DocumentsRestoreShowAllDeviceItem(
    viewModel: DocumentsRestoreViewModel,
    uiStateDelegate: State<DocumentsRestoreUiState>,
    showDevicesBottomSheetDelegate: MutableState<Boolean>,
) {
    // "Show All" entry, selected when no device is chosen
    ModernDeviceCard(
        deviceName = stringResource(R.string.restore_show_all),
        isCurrentDevice = false,
        isSelected = currentUiState(uiStateDelegate).selectedDeviceId == null,
        true,
        onClick = {
            viewModel.onShowAllSelected()
            setShowDevicesBottomSheet(showDevicesBottomSheetDelegate, false)
        },
    )
}
