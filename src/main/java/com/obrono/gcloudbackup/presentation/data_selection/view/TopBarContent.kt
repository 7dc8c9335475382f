/*
 * Builds the data selection screen's top app bar with its title, a back button shown only when
 * showBack is true, and the refresh action passed in as the bar's content lambda.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionUiState
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionViewModel

internal class TopBarContent(
    private val navController: NavController,
    private val showBack: Boolean,
    private val uiState: State<DataSelectionUiState>,
    private val view: View,
    private val viewModel: DataSelectionViewModel
) {

    @Composable
    operator fun invoke() {
        BackTopAppBar(
            titleRes = R.string.nav_data_selection,
            navController = navController,
            showBackButton = showBack
        ) {
            // The lambda's receiver is passed on as the RowScope, so TopBarActions is composed
            // inside the scope that the app bar provides.
            TopBarActions(
                uiState = uiState,
                view = view,
                viewModel = viewModel
            ).invoke(this)
        }
    }
}
