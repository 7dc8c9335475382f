package com.obrono.gcloudbackup.presentation.archive.view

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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.remote.dto.JobFile
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsViewModel
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The files of one ready archive job (the job id comes in the route), each to restore or
 * download.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ColdJobsDetailsScreen(
    navController: NavController,
    viewModel: ColdJobsDetailsViewModel = hiltViewModel()
) {
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val showFileActionsBottomSheet = remember { mutableStateOf(false) }
    val selectedFile = remember { mutableStateOf<JobFile?>(null) }

    val shouldLoadMore = remember {
        derivedStateOf {
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val total = listState.layoutInfo.totalItemsCount
            total > 0 && lastVisible >= total - 3
        }
    }
    LaunchedEffect(listState) {
        snapshotFlow { shouldLoadMore.value }
            .distinctUntilChanged()
            .collect(ColdJobsDetailsLoadMoreCollector<Boolean>(viewModel, uiState))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.archive_job_files_title)) },
                navigationIcon = { ColdJobsDetailsBackButton(navController)() },
                actions = { ColdJobsDetailsRefreshButton(viewModel, uiState)(this) }
            )
        }
    ) { padding ->
        ColdJobsDetailsContent(
            padding = padding,
            uiState = uiState,
            listState = listState,
            viewModel = viewModel,
            coroutineScope = coroutineScope,
            showFileActionsBottomSheet = showFileActionsBottomSheet,
            selectedFile = selectedFile
        )
    }
}
