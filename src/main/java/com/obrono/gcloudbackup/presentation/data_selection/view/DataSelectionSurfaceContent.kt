package com.obrono.gcloudbackup.presentation.data_selection.view

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionAdState
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionAdViewModel
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionUiState
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionViewModel

/**
 * Content of the pinned bottom surface of the data selection screen: the save button.
 */
internal fun DataSelectionSurfaceContent(
    view: View,
    context: Context,
    uiState: State<DataSelectionUiState>,
    viewModel: DataSelectionViewModel,
    showBack: Boolean,
    activity: ComponentActivity?,
    adState: State<DataSelectionAdState>,
    adViewModel: DataSelectionAdViewModel,
    scope: ColumnScope
): @Composable () -> Unit = {
    SaveButtonContent(
        view = view,
        context = context,
        uiState = uiState,
        viewModel = viewModel,
        showBack = showBack,
        activity = activity,
        adState = adState,
        adViewModel = adViewModel,
        scope = scope
    ).invoke()
}

@Composable
internal fun SaveButtonLabel() {
    Text(
        text = stringResource(R.string.data_selection_save),
        fontWeight = FontWeight.SemiBold
    )
}
