package com.obrono.gcloudbackup.presentation.restore.view

import android.Manifest
import android.text.format.Formatter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.restore.model.PreviewContact
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewAdViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewViewModel

/**
 * The contacts of one contacts backup, searchable and selectable, with restore of all or of the
 * selected ones. A contact opens its details.
 */
@Composable
fun ContactPreviewScreen(
    navController: NavController,
    fileId: Long,
    fileName: String,
    fileSize: Long,
    viewModel: ContactPreviewViewModel = hiltViewModel(),
    adViewModel: ContactPreviewAdViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val searchQuery = remember { mutableStateOf("") }
    val interstitialAdUtil = adViewModel.interstitialAdUtil

    LaunchedEffect(fileId) {
        viewModel.init(fileId, fileName, fileSize)
        interstitialAdUtil.loadInterstitialAd(context)
    }

    val contactsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val granted = permissions[Manifest.permission.READ_CONTACTS] == true &&
            permissions[Manifest.permission.WRITE_CONTACTS] == true
        viewModel.onPermissionResult(granted)
        if (granted) viewModel.startRestoreWithDialog(fileId)
        else viewModel.showPermissionDialog(Manifest.permission.WRITE_CONTACTS)
    }

    val filteredContacts = remember(uiState.value.contacts, searchQuery.value) {
        val query = searchQuery.value.trim()
        if (query.isEmpty()) uiState.value.contacts
        else uiState.value.contacts.filter { contact ->
            contact.displayName.contains(query, ignoreCase = true) ||
                contact.phoneNumbers.any { it.contains(query) }
        }
    }

    Scaffold(
        topBar = { ContactPreviewContent(uiState, viewModel, navController, searchQuery)() }
    ) { padding ->
        ContactPreviewScreenContent(
            filteredContacts = filteredContacts,
            fileName = fileName,
            fileSize = fileSize,
            navController = navController,
            viewModel = viewModel,
            uiState = uiState,
            searchQuery = searchQuery,
            context = context,
            contactsPermissionLauncher = contactsPermissionLauncher,
            interstitialAdUtil = interstitialAdUtil,
            fileId = fileId
        )(padding)
    }

    val state = uiState.value
    if (state.showRestoreProgressDialog && (state.isRestoring || state.restoreError != null || state.restoreCompleted)) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {},
            text = {
                Column {
                    ContactRestoreProgressDialogCardContent(
                        restoreError = state.restoreError,
                        onDismiss = {
                            viewModel.clearRestoreError()
                            viewModel.clearRestoreCompleted()
                        },
                        onRetry = {
                            viewModel.clearRestoreError()
                            viewModel.startRestoreWithDialog(fileId)
                        },
                        isRestoring = state.isRestoring,
                        restoreProgress = state.restoreProgress,
                        onCancel = { viewModel.cancelRestore() }
                    )(this)
                }
            }
        )
    }
}

@Composable
internal fun TopBarTitle(uiState: State<ContactPreviewUiState>) {
    val state = uiState.value
    if (state.isSelectionMode) {
        Text(stringResource(R.string.contact_preview_selected_count, state.selectedCount))
    } else {
        Column {
            Text(text = state.fileName, maxLines = 1, style = MaterialTheme.typography.titleMedium)
            if (state.contacts.isNotEmpty()) {
                Text(
                    text = stringResource(R.string.contact_preview_count, state.contacts.size),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

@Composable
internal fun ContactPreviewNavigationIconContent(uiState: State<ContactPreviewUiState>) {
    if (uiState.value.isSelectionMode) {
        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.contact_exit_selection))
    } else {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
    }
}

@Composable
internal fun SearchPlaceholder() {
    Text(stringResource(R.string.contact_search_placeholder))
}

@Composable
internal fun SearchLeadingIcon() {
    Icon(Icons.Default.Search, contentDescription = null)
}

/**
 * The (filtered) contacts; in selection mode a tap toggles a contact, otherwise it opens its
 * details, and a long press starts selecting.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ContactListView(
    filteredContacts: List<PreviewContact>,
    contacts: List<PreviewContact>,
    fileName: String,
    fileSize: Long,
    navController: NavController,
    searchText: String,
    isSelectionMode: Boolean,
    selectedContactIndices: Set<Int>,
    onToggleSelection: (Int) -> Unit,
    onEnterSelectionMode: () -> Unit
) {
    val context = LocalContext.current
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (searchText.isEmpty()) {
            item {
                Text(
                    text = stringResource(
                        R.string.contact_preview_file_info,
                        contacts.size,
                        Formatter.formatShortFileSize(context, fileSize)
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        items(filteredContacts.size) { position ->
            val contact = filteredContacts[position]
            val selected = contact.index in selectedContactIndices
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .combinedClickable(
                        onClick = {
                            if (isSelectionMode) onToggleSelection(contact.index)
                            else navController.navigate(Screen.ContactDetail(contact.index))
                        },
                        onLongClick = {
                            if (!isSelectionMode) onEnterSelectionMode()
                            onToggleSelection(contact.index)
                        }
                    )
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (isSelectionMode) {
                        Icon(
                            imageVector = if (selected) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Spacer(Modifier.width(12.dp))
                    }
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = contact.displayName.take(1).uppercase(),
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = contact.displayName, fontWeight = FontWeight.Medium, maxLines = 1)
                        contact.phoneNumbers.firstOrNull()?.let {
                            Text(text = it, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
