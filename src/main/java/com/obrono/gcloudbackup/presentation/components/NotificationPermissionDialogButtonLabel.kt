/*
 * Renders the bold text for a dialog button, choosing the "don't allow" string when the shared
 * checkbox state is checked and the "skip" string otherwise.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.obrono.gcloudbackup.R

@Composable
internal fun RowScope.NotificationPermissionDialogButtonLabel(
    isCheckboxChecked: MutableState<Boolean>
) {
    // Reading isCheckboxChecked.value here makes the label recompose whenever the checkbox in the
    // card content changes that state.
    Text(
                            text = if (isCheckboxChecked.value) {
                                stringResource(R.string.notification_permission_dialog_dont_allow)
                            } else {
                                stringResource(R.string.notification_permission_dialog_skip)
                            },
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                        )
}
