package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PhotoAlbum
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import com.obrono.gcloudbackup.domain.model.SharedItem
import com.obrono.gcloudbackup.domain.model.SharedItemType
import com.obrono.gcloudbackup.presentation.components.GenericErrorStateView
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.sharedlinks.model.SharedLinksUiState
import com.obrono.gcloudbackup.presentation.sharedlinks.view.components.SharedItemPreviewRow
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedLinksViewModel
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

/**
 * The links and albums the user shared, each with copy and deactivate, and (once any were opened)
 * a second tab with the links others shared that the user opened. Pull to refresh syncs with the
 * server.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SharedLinksScreen(
    navController: NavController,
    viewModel: SharedLinksViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val isRefreshing = viewModel.isRefreshing.collectAsStateWithLifecycle()
    val hasOpenedLinks = viewModel.hasOpenedLinks.collectAsStateWithLifecycle()
    val openedLinks = viewModel.openedLinksState.collectAsStateWithLifecycle()
    val deactivateResult = viewModel.deactivateResult.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val pullRefreshState = rememberPullToRefreshState()
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    val linkToDeactivate = remember { mutableStateOf<Long?>(null) }
    val linkTypeToDeactivate = remember { mutableStateOf<SharedItemType?>(null) }
    val showDeactivateConfirmation = remember { mutableStateOf(false) }

    LogSharedLinkScreenView(context)

    // Each result is shown once, then cleared so an equal later result is seen again.
    LaunchedEffect(deactivateResult.value) {
        when (val result = deactivateResult.value) {
            is SharedLinksViewModel.DeactivateResult.Success -> {
                Toast.makeText(context, context.getString(R.string.shared_links_deactivated), Toast.LENGTH_SHORT).show()
                viewModel.clearDeactivateResult()
            }
            is SharedLinksViewModel.DeactivateResult.Error -> {
                Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                viewModel.clearDeactivateResult()
            }
            null -> Unit
        }
    }

    Scaffold(
        topBar = { SharedLinksBackBar(navController)() }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            if (hasOpenedLinks.value) {
                val selectedColor = MaterialTheme.colorScheme.primary
                val unselectedColor = MaterialTheme.colorScheme.onSurfaceVariant
                TabRow(selectedTabIndex = selectedTabIndex.intValue.coerceIn(0, 1)) {
                    Tab(
                        selected = selectedTabIndex.intValue == 0,
                        onClick = { selectedTabIndex.intValue = 0 }
                    ) {
                        SharedByMeTabLabel(selectedColor, unselectedColor, selectedTabIndex)()
                    }
                    Tab(
                        selected = selectedTabIndex.intValue == 1,
                        onClick = { selectedTabIndex.intValue = 1 }
                    ) {
                        SharedWithMeTabLabel(selectedColor, unselectedColor, selectedTabIndex)()
                    }
                }
            }
            PullToRefreshBox(
                isRefreshing = isRefreshing.value,
                onRefresh = { viewModel.refresh() },
                modifier = Modifier.fillMaxSize(),
                state = pullRefreshState,
                indicator = { with(PullRefreshIndicator(pullRefreshState, isRefreshing)) { invoke() } }
            ) {
                val content = remember(navController, context) {
                    SharedLinksPullRefreshContent(
                        listState = listState,
                        navController = navController,
                        context = context,
                        hasOpenedLinks = hasOpenedLinks,
                        selectedTabIndex = selectedTabIndex,
                        uiState = uiState,
                        linkToDeactivate = linkToDeactivate,
                        linkTypeToDeactivate = linkTypeToDeactivate,
                        showDeactivateConfirmation = showDeactivateConfirmation,
                        openedLinks = openedLinks
                    )
                }
                with(content) { invoke() }
            }
        }
    }

    if (showDeactivateConfirmation.value) {
        val dismiss = {
            showDeactivateConfirmation.value = false
            linkToDeactivate.value = null
            linkTypeToDeactivate.value = null
        }
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(stringResource(R.string.shared_links_deactivate_title)) },
            text = { Text(stringResource(R.string.shared_links_deactivate_message)) },
            confirmButton = {
                TextButton(onClick = {
                    val id = linkToDeactivate.value
                    val type = linkTypeToDeactivate.value
                    if (id != null && type != null) viewModel.deactivateLink(id, type)
                    dismiss()
                }) {
                    Text(stringResource(R.string.shared_links_deactivate), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = dismiss) { Text(stringResource(R.string.dialog_cancel)) }
            }
        )
    }
}

/** Puts [text] on the clipboard. */
internal fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText("shared_link", text))
}

/** The links and albums the user shared, by load state. */
@Composable
internal fun SharedByMeContent(
    uiState: SharedLinksUiState,
    listState: LazyListState,
    navController: NavController,
    context: Context,
    onCopy: (String, String) -> Unit,
    onDeactivate: (Long, SharedItemType) -> Unit
) {
    when (uiState) {
        is SharedLinksUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        is SharedLinksUiState.Empty -> SharedLinksEmptyView(
            title = stringResource(R.string.shared_links_empty_title),
            message = stringResource(R.string.shared_links_empty_message)
        )
        is SharedLinksUiState.Error -> GenericErrorStateView(message = uiState.message)
        is SharedLinksUiState.Success -> {
            val itemContent = remember(uiState.items, navController, onCopy, onDeactivate) {
                SharedByMeItemsLambda(uiState.items, navController, onCopy, onDeactivate)
            }
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(
                    count = uiState.items.size,
                    key = { index -> "${uiState.items[index].type}_${uiState.items[index].id}" }
                ) { index -> itemContent(this, index) }
            }
        }
    }
}

/** The links shared by others that the user opened, newest first. */
@Composable
internal fun SharedWithMeContent(
    openedItems: List<OpenedSharedItemEntity>,
    navController: NavController,
    context: Context
) {
    if (openedItems.isEmpty()) {
        SharedLinksEmptyView(
            title = stringResource(R.string.shared_links_opened_empty_title),
            message = stringResource(R.string.shared_links_opened_empty_message)
        )
        return
    }
    val sorted = remember(openedItems) { openedItems.sortedByDescending { it.firstOpenedAt } }
    val itemContent = remember(sorted, navController) { SharedWithMeItemContent(sorted, navController) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        items(
            count = sorted.size,
            key = SharedWithMeItemKey({ (it as OpenedSharedItemEntity).shareToken }, sorted),
            contentType = SharedWithMeItemContentType(SharedWithMeNoContentType, sorted)
        ) { index -> itemContent(this, index) }
    }
}

@Composable
private fun SharedLinksEmptyView(title: String, message: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Default.Link,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(16.dp))
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(
            message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }
}

/** Opening a shared item: an album opens as an album, a link lists its files. */
internal fun openSharedItemAction(item: SharedItem, navController: NavController): () -> Unit = {
    if (item.isAlbum) {
        navController.navigate(Screen.AlbumDetails(albumId = item.id, albumName = item.metadata?.name.orEmpty()))
    } else {
        navController.navigate(Screen.SharedLinkFiles(shareLinkId = item.id, filesCount = item.filesCount))
    }
}

/** Copying a shared item's address: its token under the path of its type. */
internal fun copySharedItemAction(item: SharedItem, onCopyClick: (String, String) -> Unit): () -> Unit = {
    onCopyClick(item.shareToken, item.type.shareUrlPath)
}

/** Asking to deactivate a shared item (the caller confirms first). */
internal fun deactivateSharedItemAction(item: SharedItem, onDeactivateClick: (Long, SharedItemType) -> Unit): () -> Unit = {
    onDeactivateClick(item.id, item.type)
}

/** A link or album the user shared: name, previews, counts, and open / copy / deactivate. */
@Composable
internal fun SharedItemCard(
    item: SharedItem,
    onOpenClick: () -> Unit,
    onCopyClick: () -> Unit,
    onDeactivateClick: () -> Unit
) {
    SharedItemCardLayout(
        mode = SharedItemCardMode.OwnedItem(item),
        onClick = onOpenClick,
        onCopyClick = onCopyClick,
        onDeactivateClick = onDeactivateClick
    )
}

/** A link shared by someone else that the user opened. */
@Composable
internal fun OpenedSharedItemCard(item: OpenedSharedItemEntity, onItemClick: () -> Unit) {
    SharedItemCardLayout(mode = SharedItemCardMode.OpenedItem(item), onClick = onItemClick)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SharedItemCardLayout(
    mode: SharedItemCardMode,
    onClick: () -> Unit,
    onCopyClick: (() -> Unit)? = null,
    onDeactivateClick: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val colorScheme = MaterialTheme.colorScheme
    val isAlbum: Boolean
    val title: String
    val previewFiles: List<com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile>
    val filesCount: Int
    when (mode) {
        is SharedItemCardMode.OwnedItem -> {
            isAlbum = mode.item.isAlbum
            title = mode.item.metadata?.name?.takeIf { it.isNotBlank() }
                ?: stringResource(if (isAlbum) R.string.shared_links_album else R.string.shared_links_link)
            previewFiles = mode.item.previewFiles
            filesCount = mode.item.filesCount
        }
        is SharedItemCardMode.OpenedItem -> {
            isAlbum = mode.item.type == SharedItemType.ALBUM.value
            title = mode.item.name?.takeIf { it.isNotBlank() }
                ?: stringResource(if (isAlbum) R.string.shared_links_album else R.string.shared_links_link)
            previewFiles = mode.item.previewFiles
            filesCount = mode.item.filesCount
        }
    }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colorScheme.surfaceContainerLow)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = if (isAlbum) Icons.Default.PhotoAlbum else Icons.Default.Folder,
                    contentDescription = null,
                    tint = colorScheme.primary
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
            }
            SharedItemPreviewRow(previewFiles = previewFiles, totalCount = filesCount)
            when (mode) {
                is SharedItemCardMode.OwnedItem -> {
                    val flowContent = remember(colorScheme, mode.item, context) {
                        SharedItemCardFlowRowContent(colorScheme, mode.item, context)
                    }
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) { flowContent(this) }
                }
                is SharedItemCardMode.OpenedItem -> {
                    Text(
                        text = mode.item.ownerName?.let { stringResource(R.string.shared_links_shared_by, it) }
                            ?: stringResource(R.string.shared_links_files_count, LocaleFormatterUtil.formatNumber(filesCount)),
                        color = colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            if (onCopyClick != null || onDeactivateClick != null) {
                HorizontalDivider()
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (onCopyClick != null) {
                        TextButton(onClick = onCopyClick, modifier = Modifier.weight(1f)) {
                            Icon(Icons.Default.ContentCopy, contentDescription = null, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(4.dp))
                            Text(stringResource(R.string.shared_links_copy), maxLines = 1)
                        }
                    }
                    if (onDeactivateClick != null) {
                        val deactivateLabel = remember(colorScheme) { SharedItemCardDeactivateContent(colorScheme) }
                        TextButton(onClick = onDeactivateClick, modifier = Modifier.weight(1f)) {
                            deactivateLabel(this)
                        }
                    }
                }
            }
        }
    }
}
