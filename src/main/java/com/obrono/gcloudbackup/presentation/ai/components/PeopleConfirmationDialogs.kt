package com.obrono.gcloudbackup.presentation.ai.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.util.toLocaleString

/**
 * Confirms deleting the selected persons.
 */
@Composable
fun DeleteConfirmationDialog(
    personCount: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    ConfirmationDialog(
        title = stringResource(R.string.people_delete_dialog_title),
        message = pluralStringResource(R.plurals.people_delete_dialog_message, personCount, personCount.toLocaleString()),
        confirmText = stringResource(R.string.action_delete),
        onConfirm = onConfirm,
        onDismiss = onDismiss
    )
}

/**
 * Confirms deleting a grouped person together with the faces merged into it.
 */
@Composable
fun DeleteGroupConfirmationDialog(
    personName: String?,
    mergedCount: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    ConfirmationDialog(
        title = stringResource(R.string.people_delete_dialog_title),
        message = if (personName.isNullOrBlank()) {
            stringResource(R.string.people_delete_group_dialog_message_unnamed, mergedCount.toLocaleString())
        } else {
            stringResource(R.string.people_delete_group_dialog_message, personName, mergedCount.toLocaleString())
        },
        confirmText = stringResource(R.string.action_delete),
        onConfirm = onConfirm,
        onDismiss = onDismiss
    )
}

/**
 * Confirms hiding the selected persons, or unhiding them when [isDefaultOperation] is true.
 */
@Composable
fun HideConfirmationDialog(
    photoCount: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    isDefaultOperation: Boolean = false
) {
    ConfirmationDialog(
        title = stringResource(if (isDefaultOperation) R.string.people_unhide_dialog_title else R.string.people_hide_dialog_title),
        message = stringResource(
            if (isDefaultOperation) R.string.people_unhide_dialog_message else R.string.people_hide_dialog_message,
            photoCount.toLocaleString()
        ),
        confirmText = stringResource(if (isDefaultOperation) R.string.people_action_unhide else R.string.people_action_hide),
        onConfirm = onConfirm,
        onDismiss = onDismiss
    )
}

/**
 * Confirms merging the selected persons into one.
 */
@Composable
fun CombineConfirmationDialog(
    photoCount: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    ConfirmationDialog(
        title = stringResource(R.string.people_combine_dialog_title),
        message = stringResource(R.string.people_combine_dialog_message, photoCount.toLocaleString()),
        confirmText = stringResource(R.string.people_action_merge),
        onConfirm = onConfirm,
        onDismiss = onDismiss
    )
}
