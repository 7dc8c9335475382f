/*
 * Builds the notifications screen. When it enters composition, it starts two effects: one calls
 * initNotifications on viewModel, and one runs observeNearEnd against listState. It then lays out
 * a Scaffold with NotificationTopBar and a NotificationBody. The body receives the pull-refresh
 * state, uiState, list state and navigation dependencies held by this class.
 */
package com.obrono.gcloudbackup.presentation.notifications.view

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.navigation.AppNavigationViewModel
import com.obrono.gcloudbackup.presentation.notifications.model.NotificationUiState
import com.obrono.gcloudbackup.presentation.notifications.viewmodel.NotificationViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The opt-in is needed because PullRefreshState comes from the experimental material pull-refresh
 * API.
 */
@OptIn(androidx.compose.material.ExperimentalMaterialApi::class)
internal class NotificationScreenContent(
    private val viewModel: NotificationViewModel,
    private val listState: LazyListState,
    private val navController: NavController,
    private val pullRefreshState: PullRefreshState,
    private val uiState: State<NotificationUiState>,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val appNavigationViewModel: AppNavigationViewModel,
    private val onNavigateToStore: () -> Unit,
    private val showBottomBar: MutableState<Boolean>,
) {
    @Composable
    fun invoke() {
        // Load notifications initially
        LaunchedEffect("reload") {
            // The constant key means this runs once each time invoke enters composition, and
            // recompositions do not restart it.
            initNotifications(viewModel)
        }

        LaunchedEffect(listState) {
            // Keyed on listState, so passing a different LazyListState cancels the running
            // observer and starts a new one. The observer is also cancelled when this composable
            // leaves composition.
            observeNearEnd(listState, viewModel)
        }

        // Scaffold supplies innerPadding for the top bar, and NotificationBody receives it so its
        // content can be offset below that bar.
        Scaffold(
            topBar = { NotificationTopBar(navController) },
            content = { innerPadding ->
                NotificationBody(
                    innerPadding = innerPadding,
                    pullRefreshState = pullRefreshState,
                    uiState = uiState,
                    viewModel = viewModel,
                    listState = listState,
                    navController = navController,
                    context = context,
                    coroutineScope = coroutineScope,
                    appNavigationViewModel = appNavigationViewModel,
                    onNavigateToStore = onNavigateToStore,
                    showBottomBar = showBottomBar
                )
            }
        )
    }
}
