package com.obrono.gcloudbackup.presentation.data_selection.view

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionUiState
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionViewModel
import timber.log.Timber

/**
 * The card of data types: one DataTypeSectionContent row per type, wired to the view model's
 * checkbox handlers. It also launches the system permission requests the view model triggers.
 */
@Composable
internal fun DataSectionsContent(
    uiState: DataSelectionUiState,
    viewModel: DataSelectionViewModel,
    contactsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    callLogsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    callLogsSinglePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    messagesPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    activity: ComponentActivity?
) {
    val view = LocalView.current
    val context = LocalContext.current

    // The view model raises a trigger flag; the request is launched here and the flag cleared.
    LaunchedEffect(uiState.shouldTriggerContactsPermission) {
        if (uiState.shouldTriggerContactsPermission) {
            viewModel.clearPermissionTrigger("contacts")
            contactsPermissionLauncher.launch(
                arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
            )
        }
    }
    LaunchedEffect(uiState.shouldTriggerCallLogsPermission) {
        if (uiState.shouldTriggerCallLogsPermission) {
            viewModel.clearPermissionTrigger("call_logs")
            // Call logs need READ_CONTACTS as well, unless it is already granted.
            if (uiState.callLogsContactsPermissionGranted) {
                callLogsSinglePermissionLauncher.launch(Manifest.permission.READ_CALL_LOG)
            } else {
                callLogsPermissionLauncher.launch(
                    arrayOf(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS)
                )
            }
        }
    }
    LaunchedEffect(uiState.shouldTriggerMessagesPermission) {
        if (uiState.shouldTriggerMessagesPermission) {
            viewModel.clearPermissionTrigger("messages")
            messagesPermissionLauncher.launch(Manifest.permission.READ_SMS)
        }
    }
    LaunchedEffect(uiState.shouldTriggerMediaPermission) {
        if (uiState.shouldTriggerMediaPermission) {
            Timber.d("DataSelection: Media permission requested for ${uiState.mediaPermissionDataType}")
            viewModel.clearMediaPermissionTrigger()
            // Media types need all-files access from Android 11; the result is read on resume.
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent(
                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.fromParts("package", context.packageName, null)
                )
            } else {
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.packageName, null)
                )
            }
            try {
                (activity ?: context).startActivity(intent.apply {
                    if (activity == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } catch (e: Exception) {
                Timber.e(e, "DataSelection: Could not open the storage permission settings")
            }
        }
    }

    val photosOptions = listOf(
        stringResource(R.string.data_selection_option_all_photos),
        stringResource(R.string.data_selection_option_camera_only)
    )
    val videosOptions = listOf(
        stringResource(R.string.data_selection_option_all_videos),
        stringResource(R.string.data_selection_option_camera_only)
    )

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column {
            DataTypeSectionContent(
                icon = Icons.Default.Photo,
                title = stringResource(R.string.data_selection_photos),
                subtitle = mediaSubtitle(
                    if (uiState.photosCameraOnly) uiState.photosCameraCount else uiState.photosCount,
                    viewModel.formatStorageSize(if (uiState.photosCameraOnly) uiState.photosCameraSize else uiState.photosSize)
                ),
                checked = uiState.photosChecked,
                isEnabled = uiState.photosPermissionGranted,
                showPermissionButton = !uiState.photosPermissionGranted,
                isPermissionChecking = uiState.photosPermissionChecking,
                radioOptions = photosOptions,
                selectedRadioIndex = if (uiState.photosCameraOnly) 1 else 0,
                onCheckboxClick = { viewModel.handlePhotosCheckboxClick(true) },
                onCheckedChange = { viewModel.updatePhotosChecked(it) },
                onRequestPermission = { viewModel.handlePhotosCheckboxClick(false) },
                onRadioChange = { viewModel.updatePhotosCameraOnly(it == 1) },
                uiState = uiState,
                view = view
            )()
            HorizontalDivider()
            DataTypeSectionContent(
                icon = Icons.Default.Videocam,
                title = stringResource(R.string.data_selection_videos),
                subtitle = mediaSubtitle(
                    if (uiState.videosCameraOnly) uiState.videosCameraCount else uiState.videosCount,
                    viewModel.formatStorageSize(if (uiState.videosCameraOnly) uiState.videosCameraSize else uiState.videosSize)
                ),
                checked = uiState.videosChecked,
                isEnabled = uiState.videosPermissionGranted,
                showPermissionButton = !uiState.videosPermissionGranted,
                isPermissionChecking = uiState.videosPermissionChecking,
                radioOptions = videosOptions,
                selectedRadioIndex = if (uiState.videosCameraOnly) 1 else 0,
                onCheckboxClick = { viewModel.handleVideosCheckboxClick(true) },
                onCheckedChange = { viewModel.updateVideosChecked(it) },
                onRequestPermission = { viewModel.handleVideosCheckboxClick(false) },
                onRadioChange = { viewModel.updateVideosCameraOnly(it == 1) },
                uiState = uiState,
                view = view
            )()
            HorizontalDivider()
            DataTypeSectionContent(
                icon = Icons.Default.MusicNote,
                title = stringResource(R.string.data_selection_music),
                subtitle = mediaSubtitle(uiState.musicCount, viewModel.formatStorageSize(uiState.musicSize)),
                checked = uiState.musicChecked,
                isEnabled = uiState.musicPermissionGranted,
                showPermissionButton = !uiState.musicPermissionGranted,
                isPermissionChecking = uiState.musicPermissionChecking,
                radioOptions = null,
                selectedRadioIndex = 0,
                onCheckboxClick = { viewModel.handleMusicCheckboxClick(true) },
                onCheckedChange = { viewModel.updateMusicChecked(it) },
                onRequestPermission = { viewModel.handleMusicCheckboxClick(false) },
                onRadioChange = null,
                uiState = uiState,
                view = view
            )()
            HorizontalDivider()
            DataTypeSectionContent(
                icon = Icons.Default.Description,
                title = stringResource(R.string.data_selection_documents),
                subtitle = mediaSubtitle(uiState.documentsCount, viewModel.formatStorageSize(uiState.documentsSize)),
                checked = uiState.documentsChecked,
                isEnabled = uiState.documentsPermissionGranted,
                showPermissionButton = !uiState.documentsPermissionGranted,
                isPermissionChecking = uiState.documentsPermissionChecking,
                radioOptions = null,
                selectedRadioIndex = 0,
                onCheckboxClick = { viewModel.handleDocumentsCheckboxClick(true) },
                onCheckedChange = { viewModel.updateDocumentsChecked(it) },
                onRequestPermission = { viewModel.handleDocumentsCheckboxClick(false) },
                onRadioChange = null,
                uiState = uiState,
                view = view
            )()
            HorizontalDivider()
            DataTypeSectionContent(
                icon = Icons.Default.Contacts,
                title = stringResource(R.string.data_selection_contacts),
                subtitle = stringResource(R.string.data_selection_items_count, uiState.contactsCount),
                checked = uiState.contactsChecked,
                isEnabled = uiState.contactsPermissionGranted,
                showPermissionButton = !uiState.contactsPermissionGranted,
                isPermissionChecking = uiState.contactsPermissionChecking,
                radioOptions = null,
                selectedRadioIndex = 0,
                onCheckboxClick = { viewModel.handleContactsCheckboxClick(true) },
                onCheckedChange = { viewModel.updateContactsChecked(it) },
                onRequestPermission = { viewModel.handleContactsCheckboxClick(false) },
                onRadioChange = null,
                uiState = uiState,
                view = view
            )()
            HorizontalDivider()
            DataTypeSectionContent(
                icon = Icons.Default.Call,
                title = stringResource(R.string.data_selection_call_logs),
                subtitle = stringResource(R.string.data_selection_items_count, uiState.callLogsCount),
                checked = uiState.callLogsChecked,
                isEnabled = uiState.callLogsFullPermissionGranted,
                showPermissionButton = !uiState.callLogsFullPermissionGranted,
                isPermissionChecking = uiState.callLogsPermissionChecking,
                radioOptions = null,
                selectedRadioIndex = 0,
                onCheckboxClick = { viewModel.handleCallLogsCheckboxClick(true) },
                onCheckedChange = { viewModel.updateCallLogsChecked(it) },
                onRequestPermission = { viewModel.handleCallLogsCheckboxClick(false) },
                onRadioChange = null,
                uiState = uiState,
                view = view
            )()
            HorizontalDivider()
            DataTypeSectionContent(
                icon = Icons.Default.Message,
                title = stringResource(R.string.data_selection_messages),
                subtitle = stringResource(R.string.data_selection_items_count, uiState.messagesCount),
                checked = uiState.messagesChecked,
                isEnabled = uiState.messagesPermissionGranted,
                showPermissionButton = !uiState.messagesPermissionGranted,
                isPermissionChecking = uiState.messagesPermissionChecking,
                radioOptions = null,
                selectedRadioIndex = 0,
                onCheckboxClick = { viewModel.handleMessagesCheckboxClick(true) },
                onCheckedChange = { viewModel.updateMessagesChecked(it) },
                onRequestPermission = { viewModel.handleMessagesCheckboxClick(false) },
                onRadioChange = null,
                uiState = uiState,
                view = view
            )()
        }
    }
}

@Composable
private fun mediaSubtitle(count: Int, size: String): String =
    stringResource(R.string.data_selection_items_with_size, count, size)

/**
 * A square checkbox with rounded corners. With a null onCheckedChange it handles no clicks, so the
 * caller's container receives them.
 */
@Composable
internal fun RoundedCheckbox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    enabled: Boolean,
    checkedColor: Color,
    uncheckedColor: Color,
    checkmarkColor: Color,
    disabledColor: Color,
    modifier: Modifier = Modifier
) {
    val fillColor = when {
        !enabled -> if (checked) disabledColor else Color.Transparent
        checked -> checkedColor
        else -> Color.Transparent
    }
    val borderColor = when {
        !enabled -> disabledColor
        checked -> checkedColor
        else -> uncheckedColor
    }
    val clickModifier = if (onCheckedChange != null && enabled) {
        Modifier.clickable { onCheckedChange(!checked) }
    } else {
        Modifier
    }
    Box(
        modifier = modifier
            .size(24.dp)
            .background(fillColor, RoundedCornerShape(6.dp))
            .border(2.dp, borderColor, RoundedCornerShape(6.dp))
            .then(clickModifier),
        contentAlignment = Alignment.Center
    ) {
        if (checked) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                tint = checkmarkColor,
                modifier = Modifier.size(16.dp)
            )
        }
    }
}

/**
 * The radio choices shown under a checked data type, such as all photos or camera only.
 */
@Composable
internal fun RadioOptionsContent(
    radioOptions: List<String>,
    selectedIndex: Int,
    enabled: Boolean,
    onRadioChange: (Int) -> Unit,
    view: View
) {
    Column(modifier = Modifier.padding(start = 52.dp, top = 8.dp)) {
        radioOptions.forEachIndexed { index, option ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = enabled) {
                        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                        onRadioChange(index)
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(
                    selected = index == selectedIndex,
                    onClick = {
                        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                        onRadioChange(index)
                    },
                    enabled = enabled
                )
                Text(
                    text = option,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}
