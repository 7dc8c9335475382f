package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.ai.components.UnmergeConfirmationDialog
import com.obrono.gcloudbackup.presentation.ai.viewmodel.UnmergeFacesEvent
import com.obrono.gcloudbackup.presentation.ai.viewmodel.UnmergeFacesViewModel
import com.obrono.gcloudbackup.presentation.albums.view.showSlideInNotification
import com.obrono.gcloudbackup.util.toLocaleString
import kotlinx.coroutines.flow.collectLatest

/**
 * The faces merged into one person: the user selects some and separates them from the person
 * (all of them dissolves the group). Messages show in the slide-in notification; leaving goes
 * through [onBack].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UnmergeFacesScreen(
    onBack: () -> Unit,
    viewModel: UnmergeFacesViewModel = hiltViewModel()
) {
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    val gridState = rememberLazyGridState()
    val scope = rememberCoroutineScope()
    val isDark = isSystemInDarkTheme()
    val accentColor = if (isDark) 0xFF8B7FE8 else 0xFF528CDA
    val infoBgColor = if (isDark) 0xFF1E1B4B else 0xFFEFF4FB
    val infoTextColor = if (isDark) 0xFFE0E7FF else 0xFF1F2937

    val notificationMessage = remember { mutableStateOf("") }
    val showNotification = remember { mutableStateOf(false) }
    val notificationIcon = remember { mutableStateOf<ImageVector>(Icons.Default.CheckCircle) }
    val notificationIsSuccess = remember { mutableStateOf(true) }
    val notificationKey = remember { mutableStateOf(0) }

    val allSelected by remember {
        derivedStateOf {
            val faces = uiStateHolder.value.groupedFaces
            faces.isNotEmpty() && faces.all { it.id in uiStateHolder.value.selectedFaceIds }
        }
    }

    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event ->
            when (event) {
                is UnmergeFacesEvent.NavigateBack -> onBack()
                is UnmergeFacesEvent.ShowError -> showSlideInNotification(
                    scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon,
                    notificationKey, event.message, false, Icons.Default.Warning
                )
                is UnmergeFacesEvent.ShowSuccess -> showSlideInNotification(
                    scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon,
                    notificationKey, event.message, true, Icons.Default.CheckCircle
                )
            }
        }
    }

    // Near the end of the grid the next page of faces is requested.
    val nearEnd by remember {
        derivedStateOf {
            val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val total = gridState.layoutInfo.totalItemsCount
            total > 0 && last >= total - 5
        }
    }
    LaunchedEffect(nearEnd, uiState.hasMore, uiState.isLoadingMore) {
        if (nearEnd && uiState.hasMore && !uiState.isLoadingMore) viewModel.loadMoreGroupedFaces()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.unmerge_faces_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.back)
                        )
                    }
                }
            )
        },
        bottomBar = {
            val count = uiState.selectedFaceIds.size
            Button(
                onClick = viewModel::onUnmergeClicked,
                enabled = count > 0 && !uiState.isUnmerging,
                colors = ButtonDefaults.buttonColors(containerColor = Color(accentColor)),
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(16.dp)
            ) {
                Text(text = stringResource(R.string.unmerge_faces_action_unmerge, count.toLocaleString()))
            }
        }
    ) { paddingValues ->
        UnmergeFacesContent(
            viewModel = viewModel,
            uiState = uiStateHolder,
            accentColor = accentColor,
            gridState = gridState,
            isDark = isDark,
            infoBgColor = infoBgColor,
            infoTextColor = infoTextColor,
            allSelected = allSelected,
            notificationMessage = notificationMessage,
            showNotification = showNotification,
            notificationIcon = notificationIcon,
            notificationIsSuccess = notificationIsSuccess
        )(paddingValues)
    }

    if (uiState.showConfirmDialog) {
        val selectedFaces = uiState.groupedFaces.filter { it.id in uiState.selectedFaceIds }
        UnmergeConfirmationDialog(
            selectedFaces = selectedFaces,
            totalSelectedCount = uiState.selectedFaceIds.size,
            primaryDisplayName = uiState.primaryFace?.displayName,
            onConfirm = viewModel::confirmUnmerge,
            onDismiss = viewModel::dismissConfirmation
        )
    }
}
