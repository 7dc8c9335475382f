package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ArchiveRestoreViewModel
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The user's archive restore jobs, paged; a ready job opens its files.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArchiveRestoreScreen(
    navController: NavController,
    viewModel: ArchiveRestoreViewModel = hiltViewModel()
) {
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val hasTriggeredLoadMore = remember { mutableStateOf(false) }
    val onJobClick = remember(navController) { ColdJobClickHandler(navController) }

    // Near the end of the list the next page is asked for once; the flag is lowered again when
    // that page has arrived.
    val shouldLoadMore = remember {
        derivedStateOf {
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val total = listState.layoutInfo.totalItemsCount
            total > 0 && lastVisible >= total - 3 && uiState.value.hasMoreData
        }
    }
    LaunchedEffect(listState) {
        snapshotFlow { shouldLoadMore.value }
            .distinctUntilChanged()
            .collect(LoadMoreCollector(listState, viewModel, hasTriggeredLoadMore, uiState))
    }
    LaunchedEffect(uiState.value.isLoadingMore) {
        if (!uiState.value.isLoadingMore) hasTriggeredLoadMore.value = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.archive_restore_title)) },
                navigationIcon = { NavigationIconButton(navController)() },
                actions = { RefreshAction(viewModel, uiState)(this) }
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            val coldJobs = uiState.value.coldJobs
            when {
                uiState.value.isLoading && coldJobs.isEmpty() -> ShimmerLoadingList()
                coldJobs.isEmpty() -> EmptyState()
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(
                        count = coldJobs.size,
                        contentType = ItemContentTypeProvider(NullItemKey, coldJobs)
                    ) { index ->
                        ColdJobItem(coldJobs[index], onJobClick)
                    }
                    if (uiState.value.isLoadingMore) {
                        item { LoadingMoreIndicator() }
                    }
                }
            }
            AnimatedVisibility(
                visible = uiState.value.errorMessage != null,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                ErrorBanner(uiState, viewModel)(this)
            }
        }
    }
}
