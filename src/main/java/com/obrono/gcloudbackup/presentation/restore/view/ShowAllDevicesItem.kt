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

@Composable
private fun LazyItemScope.ShowAllDevicesItem(
    viewModel: ContactsRestoreViewModel,
    uiState: State<ContactsRestoreUiState>,
    showDevicesBottomSheet: MutableState<Boolean>,
) {
    val label = stringResource(R.string.restore_show_all)
    // "Show all" counts as selected exactly when no device id is chosen.
    val isSelected = uiState.value.selectedDeviceId == null
    // Rebuilt only when viewModel changes. It keeps the showDevicesBottomSheet captured at that
    // time.
    val onClick =
        remember(viewModel) {
            {
                // The selection is applied before the sheet is closed.
                viewModel.onShowAllSelected()
                showDevicesBottomSheet.value = false
            }
        }
    // Not a real device, so it is never shown as online.
    ModernDeviceCard(
        label = label,
        isOnline = false,
        isSelected = isSelected,
        canSelect = true,
        onClick = onClick,
    )
}
