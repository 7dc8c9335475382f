package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.ai.SuggestedFace
import com.obrono.gcloudbackup.presentation.ai.components.notSameFaceButtonContent
import com.obrono.gcloudbackup.presentation.ai.viewmodel.SuggestedFacesEvent
import com.obrono.gcloudbackup.presentation.ai.viewmodel.SuggestedFacesViewModel
import com.obrono.gcloudbackup.presentation.home.components.GlideImageLoader
import com.obrono.gcloudbackup.util.toLocaleString
import kotlinx.coroutines.launch

/**
 * Faces the server thinks may be the same person: each can be confirmed (grouped into this
 * person) or dismissed. More suggestions load as the list nears its end.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SuggestedFacesScreen(
    onBack: () -> Unit,
    onFacesMerged: () -> Unit = {},
    viewModel: SuggestedFacesViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val listState = rememberLazyListState()

    LaunchedEffect(Unit) {
        // The success message shows beside the collection, so the merge event that follows it is handled at once
        viewModel.events.collect { event ->
            when (event) {
                is SuggestedFacesEvent.NavigateBack -> onBack()
                is SuggestedFacesEvent.ShowError -> snackbarHostState.showSnackbar(event.message)
                is SuggestedFacesEvent.ShowSuccess -> launch { snackbarHostState.showSnackbar(event.message) }
                is SuggestedFacesEvent.FacesMerged -> onFacesMerged()
            }
        }
    }

    val nearEnd by remember {
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val total = listState.layoutInfo.totalItemsCount
            total > 0 && last >= total - 3
        }
    }
    LaunchedEffect(nearEnd, uiState.hasMore, uiState.isLoadingMore) {
        if (nearEnd && uiState.hasMore && !uiState.isLoadingMore) viewModel.loadMore()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.suggested_faces_title)) },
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
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            when {
                uiState.isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                uiState.error != null && uiState.suggestions.isEmpty() -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center).padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(text = uiState.error.orEmpty(), textAlign = TextAlign.Center)
                        TextButton(onClick = viewModel::refresh) {
                            Text(text = stringResource(R.string.ai_chat_retry))
                        }
                    }
                }
                uiState.suggestions.isEmpty() -> Text(
                    text = stringResource(R.string.suggested_faces_empty),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.Center).padding(32.dp)
                )
                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp)
                ) {
                    itemsIndexed(uiState.suggestions, key = { _, s -> s.person.id }) { index, suggestion ->
                        SuggestedFaceCard(
                            suggestion = suggestion,
                            isProcessing = uiState.processingFaceId == suggestion.person.id,
                            onConfirm = { viewModel.confirmMatch(suggestion.person.id) },
                            onReject = { viewModel.rejectMatch(index) }
                        )
                    }
                    if (uiState.isLoadingMore) {
                        item {
                            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SuggestedFaceCard(
    suggestion: SuggestedFace,
    isProcessing: Boolean,
    onConfirm: () -> Unit,
    onReject: () -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                val url = suggestion.person.thumbnailUrl
                if (url != null) {
                    GlideImageLoader(imageUrl = url, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    Icon(imageVector = Icons.Default.Person, contentDescription = null)
                }
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = stringResource(R.string.suggested_faces_confidence, suggestion.confidencePercent.toLocaleString()),
                    style = MaterialTheme.typography.bodyMedium
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = onConfirm, enabled = !isProcessing) {
                        if (isProcessing) {
                            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        } else {
                            Text(text = stringResource(R.string.suggested_faces_same))
                        }
                    }
                    OutlinedButton(onClick = onReject, enabled = !isProcessing, content = notSameFaceButtonContent)
                }
            }
        }
    }
}
