/*
 * Renders a screen that lists Person entries in a paged, searchable grid, with a header,
 * pull-to-refresh and confirmation dialogs for delete, hide, unhide and combine. Data flows one
 * way: the view model publishes uiState and a stream of one-off events, the screen reads uiState
 * to choose every branch, and user actions go back as view model calls. Remembered local states
 * hold the slide-in notification and the hide, unhide and combine dialog flags. Their MutableState
 * holders, not plain values, go to PeopleEventHandler and PeopleScreenContent, so those helpers
 * can change what this screen shows. Paging is driven by the grid's scroll position, and a refresh
 * requested by the caller is applied in place or as a full reload, then acknowledged.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.presentation.ai.components.CombineConfirmationDialog
import com.obrono.gcloudbackup.presentation.ai.components.DeleteConfirmationDialog
import com.obrono.gcloudbackup.presentation.ai.components.DeleteGroupConfirmationDialog
import com.obrono.gcloudbackup.presentation.ai.components.HideConfirmationDialog
import com.obrono.gcloudbackup.presentation.ai.components.PeopleActionBar
import com.obrono.gcloudbackup.presentation.ai.components.PeopleSkeletonLoader
import com.obrono.gcloudbackup.presentation.ai.components.ShimmerCountPlaceholder
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PeopleEvent
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PeopleViewModel
import com.obrono.gcloudbackup.presentation.components.SlideInNotification
import com.obrono.gcloudbackup.util.toLocaleString
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The updated* parameters are read only when shouldRefresh becomes true. Both person ids must be
 * non-null to take the in-place path; name, thumbnail and relationship value may be null and are
 * passed on unchanged.
 */
@Composable
fun PeopleScreen(
    onNavigateBack: () -> Unit,
    onNavigateToPersonDetail: (Person) -> Unit,
    onNavigateToEditPerson: (Person) -> Unit,
    onNavigateToUnmergeFaces: (Long) -> Unit = {},
    shouldRefresh: Boolean = false,
    updatedOldPersonId: Long? = null,
    updatedNewPersonId: Long? = null,
    updatedPersonName: String? = null,
    updatedPersonThumbnailUrl: String? = null,
    updatedRelationshipValue: Int? = null,
    onRefreshHandled: () -> Unit = {},
    viewModel: PeopleViewModel = hiltViewModel()
) {
    // The State holder is kept alongside the delegated value so child slots can receive the holder
    // and read the current value themselves, instead of a value captured at this composition.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    // Collected only to be handed on as State to PeopleScreenContent, which builds the selection
    // action bar.
    val shouldShowAds = AdsConfig.shouldShowAdsFlow.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    // Each flag below is kept both as its holder and as a delegated var: the var is used locally,
    // and the holder is passed to helpers that need to set it.
    val showSlideInMessageState = remember { mutableStateOf(false) }
    var showSlideInMessage by showSlideInMessageState
    val slideInMessageText = remember { mutableStateOf("") }
    val slideInIcon = remember { mutableStateOf(true) }
    val slideInMessageIcon = remember { mutableStateOf<ImageVector>(Icons.Default.CheckCircle) }
    val slideInNotificationKey = remember { mutableIntStateOf(0) }
    val showHideDialogState = remember { mutableStateOf(false) }
    var showHideDialog by showHideDialogState
    val showUnhideDialogState = remember { mutableStateOf(false) }
    var showUnhideDialog by showUnhideDialogState
    val showCombineDialogState = remember { mutableStateOf(false) }
    var showCombineDialog by showCombineDialogState
    
    val gridState = rememberLazyGridState()
    
    // derivedStateOf reruns the check whenever the grid layout changes but notifies readers only
    // when the boolean flips. Example: with 40 items and last visible index 35, 35 >= 40 - 5 gives
    // true. With an empty grid, lastOrNull gives null, so the index falls back to 0 and the
    // totalItemsNumber > 0 clause keeps the result false.
    val shouldLoadMore by remember {
        derivedStateOf {
            val lastVisibleItemIndex = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val totalItemsNumber = gridState.layoutInfo.totalItemsCount
            lastVisibleItemIndex >= (totalItemsNumber - 5) && totalItemsNumber > 0
        }
    }
    
    // Keyed on all three values, so the effect runs again when a load finishes (isLoadingMore goes
    // false) while the list is still near its end. Another page is then requested until hasMore
    // turns false. The isLoadingMore guard stops this effect from starting a second load while one
    // is running.
    LaunchedEffect(shouldLoadMore, uiState.hasMore, uiState.isLoadingMore) {
        if (shouldLoadMore && uiState.hasMore && !uiState.isLoadingMore) {
            viewModel.loadMorePersons()
        }
    }
    
    // Handle refresh requests from the caller
    LaunchedEffect(shouldRefresh) {
        // The effect is keyed only on shouldRefresh, so it runs when the flag changes. A caller
        // that keeps passing true without resetting it after onRefreshHandled gets no second
        // refresh. The updated* values are whatever the parameters hold at that moment.
        if (shouldRefresh) {
            // Check if we have updated person data for in-place update
            if (updatedOldPersonId != null && updatedNewPersonId != null) {
                Timber.d("PeopleScreen: In-place update for person oldId=$updatedOldPersonId, newId=$updatedNewPersonId, name=$updatedPersonName")
                // Both the old and the new id are passed, so the view model receives both values
                // even when they differ.
                viewModel.updatePersonInPlace(updatedOldPersonId, updatedNewPersonId, updatedPersonName, updatedPersonThumbnailUrl, updatedRelationshipValue)
            } else {
                // No updated data, do full refresh
                Timber.d("PeopleScreen: Full refresh (no in-place update data)")
                viewModel.refresh()
            }
            // Called after either branch, so the caller is told the request was consumed whichever
            // path ran.
            onRefreshHandled()
        }
    }

    // Handle back navigation for cancel selection
    BackHandler(enabled = uiState.isSelectionMode) {
        // Only one of the two back handlers is enabled at a time, because their conditions are
        // opposite. While selecting, back clears the selection and keeps the user on the screen.
        viewModel.cancelSelection()
    }
    BackHandler(enabled = !uiState.isSelectionMode) {
        onNavigateBack()
    }
    
    // Handle one-off events from the view model
    LaunchedEffect(Unit) {
        // collectLatest would cancel an unfinished handler when a newer event arrives. Every
        // branch here either calls a callback or launches its own coroutine, so each handler
        // returns right away.
        // PeopleEventHandler routes navigation to the callbacks and shows errors and successes
        // in the slide-in notification.
        val handleEvent = PeopleEventHandler(
            onNavigateBack,
            onNavigateToPersonDetail,
            onNavigateToEditPerson,
            onNavigateToUnmergeFaces,
            coroutineScope,
            showSlideInMessageState,
            slideInMessageText,
            slideInIcon,
            slideInMessageIcon,
            slideInNotificationKey
        )
        // Keyed on Unit, so the collector starts once when the screen enters composition and is
        // cancelled when it leaves, not restarted on recomposition.
        viewModel.events.collectLatest { event -> handleEvent(event) }
    }
    
    // Read during composition and used only to pick the progress bar colour further down.
    val isDarkTheme = isSystemInDarkTheme()
    
    // The bottom bar exists only in selection mode, and Scaffold's paddingValues then keep the
    // grid above it. PeopleScreenContent returns a composable lambda that is invoked at once with
    // (). It gets the three dialog holders, so it can open the hide, unhide and combine dialogs
    // drawn at the end of this function.
    Scaffold(
        bottomBar = {
            if (uiState.isSelectionMode) {
                // Show action bar when in selection mode
                PeopleScreenContent(
                    viewModel,
                    shouldShowAds,
                    uiStateHolder,
                    showCombineDialogState,
                    showHideDialogState,
                    showUnhideDialogState
                )()
            }
        },
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The header switches between a selection header (count plus close) and the
                    // normal header (back, title, overflow menu).
                    if (uiState.isSelectionMode) {
                        // The selected count is formatted with toLocaleString before it goes into
                        // the string resource.
                        Text(
                            text = stringResource(
                                id = R.string.people_selected_count,
                                uiState.selectedPersonIds.size.toLocaleString()
                            ),
                            style = MaterialTheme.typography.titleLarge,
                            modifier = Modifier.weight(1f)
                        )
                        IconButton(onClick = { viewModel.cancelSelection() }) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = null
                            )
                        }
                    } else {
                        IconButton(onClick = onNavigateBack) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = stringResource(id = R.string.back)
                            )
                        }
                        Row(
                            modifier = Modifier.weight(1f),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The shimmer shows only during a load when no count is known yet.
                            // Once totalCount is above 0, the counted title stays during later
                            // loads, and a finished load with zero people shows the plain title.
                            if (uiState.isLoading && uiState.totalCount == 0) {
                                Text(
                                    text = stringResource(id = R.string.people_title),
                                    style = MaterialTheme.typography.titleLarge,
                                    textAlign = TextAlign.Center
                                )
                                Spacer(modifier = Modifier.width(6.dp))
                                ShimmerCountPlaceholder()
                            } else {
                                Text(
                                    text = if (uiState.totalCount > 0) {
                                        stringResource(
                                            id = R.string.people_title_with_count,
                                            uiState.totalCount.toLocaleString()
                                        )
                                    } else {
                                        stringResource(id = R.string.people_title)
                                    },
                                    style = MaterialTheme.typography.titleLarge,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                        // Remembered inside the non-selection branch, so this state leaves
                        // composition when selection mode starts and the menu always comes back
                        // closed.
                        var showMenu by remember { mutableStateOf(false) }
                        Box {
                            IconButton(onClick = { showMenu = true }) {
                                Icon(
                                    imageVector = Icons.Default.MoreVert,
                                    contentDescription = null
                                )
                            }
                            DropdownMenu(
                                expanded = showMenu,
                                onDismissRequest = { showMenu = false },
                                containerColor = MaterialTheme.colorScheme.surface
                            ) {
                                // The label depends on the current showHiddenFaces flag. The click
                                // closes the menu before asking the view model to flip that flag.
                                DropdownMenuItem(
                                    text = {
                                        Text(
                                            text = stringResource(
                                                id = if (uiState.showHiddenFaces) R.string.people_show_all else R.string.people_show_hidden
                                            )
                                        )
                                    },
                                    onClick = {
                                        showMenu = false
                                        viewModel.toggleShowHiddenFaces()
                                    }
                                )
                            }
                        }
                    }
                }

                // While the initial load runs, the search field and hint are left out and the
                // skeleton below takes the space.
                if (!uiState.isLoading) {
                    SearchBar(
                        query = uiState.searchQuery,
                        onQueryChange = viewModel::updateSearchQuery,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                    Text(
                        text = stringResource(id = R.string.people_long_press_hint),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center
                    )
                }

                // The Box stacks three layers: the grid or skeleton, a progress bar pinned to the
                // top, and the notification pinned to the bottom.
                Box(modifier = Modifier.fillMaxSize()) {
                    if (uiState.isLoading) {
                        PeopleSkeletonLoader(
                            modifier = Modifier.fillMaxSize()
                        )
                    } else {
                        // Show pull-to-refresh with people grid content
                        val pullToRefreshState = rememberPullToRefreshState()
                        // The same pullToRefreshState goes to the box and the custom indicator, so
                        // the indicator follows the drag. isRefreshing from uiState controls both.
                        // A pull calls the same viewModel.refresh used for caller-requested full
                        // refreshes.
                        PullToRefreshBox(
                            isRefreshing = uiState.isRefreshing,
                            onRefresh = viewModel::refresh,
                            modifier = Modifier.fillMaxSize(),
                            state = pullToRefreshState,
                            indicator = {
                                PullToRefreshDefaults.Indicator(
                                    state = pullToRefreshState,
                                    isRefreshing = uiState.isRefreshing,
                                    modifier = Modifier.align(Alignment.TopCenter)
                                )
                            }
                        ) {
                            // PeopleGridSlot returns a lambda that needs the BoxScope receiver, so
                            // it is invoked with this from the PullToRefreshBox content. It gets
                            // the same gridState that shouldLoadMore reads, so scrolling that grid
                            // is what drives paging.
                            PeopleGridSlot(viewModel, gridState, uiStateHolder).invoke(this)
                        }
                    }

                    // A single indeterminate bar covers any of the four long-running operations.
                    // It is drawn over the grid rather than in place of it.
                    if (uiState.isCombining || uiState.isHiding || uiState.isDeleting || uiState.isPreparingGroupedDelete) {
                        // Two fixed colours are picked by the system dark-theme setting, not taken
                        // from MaterialTheme.
                        LinearProgressIndicator(
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.TopCenter),
                            color = Color(if (isDarkTheme) 0xFF8B7FE8 else 0xFF528CDA)
                        )
                    }

                    // Visibility comes from the local flag, and dismissing clears it. Text and
                    // icon come from the holders that PeopleEventHandler fills when an event
                    // arrives.
                    SlideInNotification(
                        slideInMessageText.value,
                        showSlideInMessage,
                        { showSlideInMessage = false },
                        slideInMessageIcon.value,
                        slideInIcon.value,
                        modifier = Modifier.align(Alignment.BottomCenter)
                    )
                }
            }
        }
    )
    
    // Show standard delete confirmation dialog
    if (uiState.showStandardDeleteDialog) {
        // Both delete dialogs confirm with deleteSelectedPersons and dismiss with
        // dismissDeleteDialogs. Which one appears is set by view model state: this boolean, or a
        // non-null groupedDeleteDialog below.
        DeleteConfirmationDialog(
            personCount = uiState.selectedPersonIds.size,
            onConfirm = viewModel::deleteSelectedPersons,
            onDismiss = viewModel::dismissDeleteDialogs
        )
    }
    
    // Show grouped person delete confirmation dialog
    uiState.groupedDeleteDialog?.let { dialogData ->
        DeleteGroupConfirmationDialog(
            personName = dialogData.personName,
            mergedCount = dialogData.mergedCount,
            onConfirm = viewModel::deleteSelectedPersons,
            onDismiss = viewModel::dismissDeleteDialogs
        )
    }
    
    // Show hide confirmation dialog
    if (showHideDialog) {
        // The hide dialog flag lives in this screen, not in the view model. Confirm clears the
        // flag first, then hides the selected persons. The selected person count is passed as
        // photoCount.
        HideConfirmationDialog(
            photoCount = uiState.selectedPersonIds.size,
            onConfirm = {
                showHideDialog = false
                viewModel.setSelectedPersonsHidden(true)
            },
            onDismiss = { showHideDialog = false }
        )
    }
    // Show unhide confirmation dialog
    if (showUnhideDialog) {
        // The same dialog component is reused for unhide, with isDefaultOperation = true, and
        // confirm passes false to setSelectedPersonsHidden.
        HideConfirmationDialog(
            photoCount = uiState.selectedPersonIds.size,
            onConfirm = {
                showUnhideDialog = false
                viewModel.setSelectedPersonsHidden(false)
            },
            onDismiss = { showUnhideDialog = false },
            isDefaultOperation = true
        )
    }
    // Show combinePerson confirmation dialog
    if (showCombineDialog) {
        // Confirming closes the dialog before combineSelectedPersons runs. The view model's
        // isCombining then drives the progress bar.
        CombineConfirmationDialog(
            photoCount = uiState.selectedPersonIds.size,
            onConfirm = {
                showCombineDialog = false
                viewModel.combineSelectedPersons()
            },
            onDismiss = { showCombineDialog = false },
        )
    }
}

/**
 * Stateless: the text comes from uiState.searchQuery, and every edit goes straight to the view
 * model, which decides what the field shows next.
 */
@Composable
private fun SearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        placeholder = {
            Text(
                text = stringResource(id = R.string.search),
                style = MaterialTheme.typography.bodyLarge
            )
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // The clear button appears only for a non-empty query. It clears by sending ""
                // through the same onQueryChange, so the view model handles it like any other
                // edit.
                IconButton(onClick = { onQueryChange("") }) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = stringResource(id = R.string.clear_search),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        },
        singleLine = true,
        shape = MaterialTheme.shapes.medium,
        modifier = modifier
    )
}
