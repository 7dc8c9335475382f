package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

// Slot contents of the call logs restore screen
internal object CallLogsRestoreScreenComposableSingletons {
    // The restore sheet's drag handle bar
    val dragHandle: @Composable () -> Unit = {
        Box(Modifier.size(width = 32.dp, height = 4.dp))
    }

    // Confirm label of the cancel-restore dialog
    val cancelConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.restore_cancel_confirm))
    }
}

// Slot contents of the messages restore screen
internal object MessagesRestoreScreenComposableSingletons {
    // Confirm label of the cancel-restore dialog
    val cancelConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.restore_cancel_confirm))
    }

    // Dismiss label of the cancel-restore dialog
    val cancelDismissLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.restore_cancel_dismiss))
    }
}
