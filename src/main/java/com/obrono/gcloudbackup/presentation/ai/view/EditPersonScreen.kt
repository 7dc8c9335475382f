/*
 * Renders the edit form for one person: an avatar preview, a way to change the thumbnail, a name
 * field capped at 40 characters, a relationship picker, a save button and, when faces are merged,
 * a card for managing them. The state it shows comes from EditPersonViewModel.uiState, and every
 * user action is handed back to a view-model method. One-off results arrive on viewModel.events
 * and are routed by handleEditPersonEvent to navigation callbacks or the snackbar. Results from
 * other screens come in as parameters, and keyed effects forward them to the view model. The
 * file-level currentAppTheme is shared state that the top bar's theme button reads and changes.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.ai.Relationship
import com.obrono.gcloudbackup.presentation.ai.components.EditPersonSkeletonLoader
import com.obrono.gcloudbackup.presentation.ai.components.MergedFacesCard
import com.obrono.gcloudbackup.presentation.ai.viewmodel.EditPersonEvent
import com.obrono.gcloudbackup.presentation.ai.viewmodel.EditPersonViewModel
import com.obrono.gcloudbackup.presentation.home.components.GlideImageLoader
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber

/**
 * The cap is applied by truncating input in the name field's onValueChange and is shown in its
 * counter. For example, pasting 45 characters keeps only the first 40.
 */
private const val PERSON_NAME_MAX_LENGTH = 40

/**
 * The parameters with defaults let a host leave out unmerging and thumbnail selection.
 * onSaveSuccess receives the saved person's id, name, thumbnail URL and relationship value, in
 * that order, taken from the SaveSuccess event.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditPersonScreen(
    onNavigateBack: () -> Unit,
    onNavigateToSelectThumbnail: (Long) -> Unit,
    onSaveSuccess: (Long, String?, String?, Int) -> Unit,
    onNavigateToUnmergeFaces: (Long) -> Unit = {},
    needsRefreshAfterUnmerge: Boolean = false,
    onUnmergeRefreshHandled: () -> Unit = {},
    selectedThumbnailFileId: Long? = null,
    selectedThumbnailUrl: String? = null,
    viewModel: EditPersonViewModel = hiltViewModel()
) {
    // Delegating to collectAsState recomposes the screen each time the view model emits a new UI
    // state.
    val uiState by viewModel.uiState.collectAsState()
    // The instance is remembered so that SnackbarHost and the event handler's showSnackbar use the
    // same host across recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    val scrollState = rememberScrollState()

    // Refresh grouped faces count after an unmerge
    LaunchedEffect(needsRefreshAfterUnmerge) {
        // The effect restarts whenever the flag changes, including back to false, so this guard
        // limits the refresh to true. onUnmergeRefreshHandled is called after the refresh so the
        // caller can reset the flag.
        if (needsRefreshAfterUnmerge) {
            Timber.d("EditPersonScreen: Refreshing grouped faces count after unmerge")
            viewModel.refreshGroupedFacesCount()
            onUnmergeRefreshHandled()
        }
    }

    // Apply a selected thumbnail once a valid file id arrives
    LaunchedEffect(selectedThumbnailFileId, selectedThumbnailUrl) {
        // A null or non-positive id, for example 0, is ignored. Because the URL is also a key, a
        // new URL with the same id applies the selection again.
        if (selectedThumbnailFileId != null && selectedThumbnailFileId > 0) {
            Timber.d("EditPersonScreen: Received selected thumbnail fileId=$selectedThumbnailFileId, url=$selectedThumbnailUrl")
            viewModel.selectThumbnail(selectedThumbnailFileId, selectedThumbnailUrl)
        }
    }

    // Keying on Unit starts one collector that lasts while the screen is in composition.
    // collectLatest cancels a handler that is still running when the next event arrives, so a
    // snackbar still on screen is dropped in favour of the newer event.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event ->
            handleEditPersonEvent(
                event = event,
                snackbarHostState = snackbarHostState,
                onNavigateBack = onNavigateBack,
                onSaveSuccess = onSaveSuccess,
                onNavigateToUnmergeFaces = onNavigateToUnmergeFaces
            )
        }
    }

    // DEBUG: Log what we're displaying
    val displayName = uiState.name
    // A thumbnail chosen in this session wins over the person's stored one. If both are null, the
    // avatar falls back to the person icon.
    val displayPhotoUrl = uiState.selectedThumbnailUrl ?: uiState.person?.thumbnailUrl
    val displayRelationship = uiState.selectedRelationship
    Timber.d("EditPersonScreen: name=$displayName, thumbnailUrl=$displayPhotoUrl, relationship=$displayRelationship")

    val isDark = isSystemInDarkTheme()
    // The accent follows only the system dark setting and tints the buttons, field borders,
    // labels, menu selection and grouped badge.
    val accentColor = if (isDark) Color(0xFF8B7FE8) else Color(0xFF528CDA)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(R.string.edit_person),
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { viewModel.cancel() }) {
                        // The button around this icon calls viewModel.cancel() and not
                        // onNavigateBack directly. Leaving the screen happens only when the view
                        // model emits NavigateBack.
                        Icon(
                            painter = painterResource(id = R.drawable.arrow_back_24px),
                            contentDescription = stringResource(R.string.cd_back)
                        )
                    }
                },
                actions = {
                    val systemIsDark = isSystemInDarkTheme()
                    TextButton(
                        onClick = {
                            if (currentAppTheme == 2 && systemIsDark) currentAppTheme = 0
                            else toggleAppTheme()
                        }
                    ) {
                        // Mode 2 follows the system, and otherwise only mode 1 is dark. On click,
                        // mode 2 with a dark system becomes 0, while mode 2 with a light system
                        // toggles to 1. So leaving follow-system always flips the current look,
                        // and after that clicks alternate between 0 and 1.
                        val isDarkMode = if (currentAppTheme == 2) {
                            systemIsDark
                        } else {
                            currentAppTheme == 1
                        }
                        // The icon shows the mode a tap would switch to: the light-mode icon while
                        // dark, the dark-mode icon while light.
                        Icon(
                            painter = painterResource(
                                id = if (isDarkMode) R.drawable.light_mode_24px
                                else R.drawable.dark_mode_24px
                            ),
                            contentDescription = stringResource(R.string.toggle_dark_light_mode)
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        }
    ) { paddingValues ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)) {
            // While loading, the skeleton replaces the whole form, so none of the inputs or the
            // save button can be used yet.
            if (uiState.isLoading) {
                EditPersonSkeletonLoader(modifier = Modifier.fillMaxSize())
            } else {
                // verticalScroll comes before padding, so the 16dp inset sits inside the scrolling
                // content and scrolls with it.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CurrentAvatarPreview(
                        thumbnailUrl = displayPhotoUrl,
                        displayName = displayName,
                        isGrouped = uiState.isGrouped,
                        accentColor = accentColor
                    )

                    // Only the person id is passed out. The chosen thumbnail comes back later
                    // through selectedThumbnailFileId and selectedThumbnailUrl.
                    TextButton(
                        onClick = { onNavigateToSelectThumbnail(viewModel.personId) }
                    ) {
                        Text(
                            text = stringResource(R.string.change_thumbnail),
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = accentColor
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // The field always shows uiState.name, so the text changes only after
                    // updateName updates the state. Truncating first means this field never sends
                    // more than 40 characters, and the counter reads the same value, for example
                    // "12/40".
                    OutlinedTextField(
                        value = uiState.name,
                        onValueChange = { viewModel.updateName(it.take(PERSON_NAME_MAX_LENGTH)) },
                        modifier = Modifier.fillMaxWidth(),
                        label = {
                            Text(
                                text = stringResource(R.string.name_label),
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = FontWeight.SemiBold
                            )
                        },
                        placeholder = {
                            Text(text = stringResource(R.string.name_placeholder))
                        },
                        supportingText = {
                            Text(text = "${uiState.name.length}/$PERSON_NAME_MAX_LENGTH")
                        },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            cursorColor = accentColor,
                            focusedBorderColor = accentColor,
                            focusedLabelColor = accentColor
                        )
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // The dropdown keeps only its open or closed state. The chosen value lives in
                    // the view model through updateRelationship.
                    RelationshipDropdown(
                        selectedRelationship = uiState.selectedRelationship,
                        onRelationshipSelected = { viewModel.updateRelationship(it) },
                        accentColor = accentColor
                    )

                    Spacer(modifier = Modifier.height(32.dp))

                    // Enabled only when there are unsaved changes and no save is running, which
                    // blocks repeated taps during a save. The outcome arrives later as a
                    // SaveSuccess or ShowError event.
                    Button(
                        onClick = { viewModel.saveChanges() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = uiState.hasChanges && !uiState.isSaving,
                        colors = ButtonDefaults.buttonColors(containerColor = accentColor)
                    ) {
                        Text(
                            text = stringResource(R.string.save_changes),
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.SemiBold
                        )
                    }

                    // The card appears only for a positive count. After an unmerge, the count is
                    // refreshed by the needsRefreshAfterUnmerge effect.
                    if (uiState.groupedFacesCount > 0) {
                        Spacer(modifier = Modifier.height(16.dp))
                        MergedFacesCard(
                            mergedCount = uiState.groupedFacesCount,
                            onManageClick = { viewModel.navigateToUnmergeFaces() }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a 96dp circular avatar and, when isGrouped, overlays a small badge. The accentColor
 * default of Unspecified is used only for the badge fill.
 */
@Composable
private fun CurrentAvatarPreview(
    thumbnailUrl: String?,
    displayName: String,
    isGrouped: Boolean = false,
    accentColor: Color = Color.Unspecified,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier) {
        Box(
            modifier = Modifier
                .size(96.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)),
            contentAlignment = Alignment.Center
        ) {
            // Crop scaling fills the whole circle, trimming the image edges instead of leaving
            // gaps.
            if (thumbnailUrl != null) {
                GlideImageLoader(
                    imageUrl = thumbnailUrl,
                    modifier = Modifier
                        .size(96.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            } else {
                // The placeholder uses the person's name as its content description, so screen
                // readers still announce who the avatar belongs to.
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = displayName,
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                )
            }
        }

        // Grouped faces badge
        if (isGrouped) {
            // The outer Box wraps the 96dp avatar, so aligning this 22dp circle to BottomStart
            // places it over the avatar's lower-left edge.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(accentColor),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.GroupAdd,
                    contentDescription = stringResource(R.string.grouped_faces_badge),
                    modifier = Modifier.size(14.dp),
                    tint = Color.White
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RelationshipDropdown(
    selectedRelationship: Relationship,
    onRelationshipSelected: (Relationship) -> Unit,
    accentColor: Color,
    modifier: Modifier = Modifier
) {
    // The expanded flag is local and remembered across recompositions. Selecting an item or
    // dismissing the menu closes it.
    var isExpanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = isExpanded,
        onExpandedChange = { isExpanded = it },
        modifier = modifier.fillMaxWidth()
    ) {
        // This read-only field only displays the selected relationship's string, so onValueChange
        // does nothing. The PrimaryNotEditable anchor makes a tap on the field open the menu
        // instead of starting text input.
        OutlinedTextField(
            value = stringResource(selectedRelationship.displayNameRes),
            onValueChange = {},
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth(),
            readOnly = true,
            label = {
                Text(
                    text = stringResource(R.string.relationship_label),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold
                )
            },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = isExpanded)
            },
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = accentColor,
                focusedLabelColor = accentColor
            )
        )

        ExposedDropdownMenu(
            expanded = isExpanded,
            onDismissRequest = { isExpanded = false },
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            // One item is built for each Relationship entry, in declaration order. Only the entry
            // equal to selectedRelationship gets the selected styling.
            Relationship.entries.forEach { relationship ->
                val isSelected = relationship == selectedRelationship
                // Clicking reports the choice and then closes the menu. Choosing the entry that is
                // already selected still calls onRelationshipSelected.
                DropdownMenuItem(
                    text = {
                        Text(
                            text = stringResource(relationship.displayNameRes),
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                            color = if (isSelected) accentColor
                            else MaterialTheme.colorScheme.onSurface
                        )
                    },
                    onClick = {
                        onRelationshipSelected(relationship)
                        isExpanded = false
                    },
                    trailingIcon = {
                        if (isSelected) {
                            Icon(
                                imageVector = Icons.Default.Check,
                                contentDescription = null,
                                tint = accentColor
                            )
                        }
                    },
                    modifier = Modifier.background(
                        if (isSelected) {
                            // A 12% accent wash marks the selected row. The other rows match the
                            // menu's surface color, so only the selected row stands out.
                            accentColor.copy(alpha = 0.12f)
                        } else {
                            MaterialTheme.colorScheme.surface
                        }
                    )
                )
            }
        }
    }
}

/**
 * App theme picked from the edit screen's top bar: 0 light, 1 dark, 2 follow the system.
 */
internal var currentAppTheme by mutableIntStateOf(2)

/**
 * Switches between dark and light; following the system counts as light.
 */
internal fun toggleAppTheme() {
    // Traced: 2 becomes 1, 1 becomes 0 and 0 becomes 1. The top bar handles the follow-system case
    // itself before calling this.
    currentAppTheme = if (currentAppTheme == 1) 0 else 1
}

/**
 * Routes one EditPersonEvent: navigation goes to the callbacks, messages to the snackbar.
 */
private suspend fun handleEditPersonEvent(
    event: EditPersonEvent,
    snackbarHostState: SnackbarHostState,
    onNavigateBack: () -> Unit,
    onSaveSuccess: (Long, String?, String?, Int) -> Unit,
    onNavigateToUnmergeFaces: (Long) -> Unit
) {
    // showSnackbar suspends until its snackbar is dismissed, so for message events this call
    // returns only then, while the navigation branches return at once. ShowError and ShowSuccess
    // are displayed the same way.
    when (event) {
        is EditPersonEvent.NavigateBack -> onNavigateBack()
        is EditPersonEvent.NavigateToUnmergeFaces -> onNavigateToUnmergeFaces(event.primaryFaceId)
        is EditPersonEvent.SaveSuccess -> onSaveSuccess(
            event.newPersonId,
            event.newName,
            event.newThumbnailUrl,
            event.newRelationshipValue
        )
        is EditPersonEvent.ShowError -> snackbarHostState.showSnackbar(event.message)
        is EditPersonEvent.ShowSuccess -> snackbarHostState.showSnackbar(event.message)
    }
}
