/*
 * Renders the full-width restore button of the contact preview screen. Its count and enabled flag
 * come from the current uiState. A click is handed to onRestoreClick together with the permission
 * launcher, ad helper, view model and file id given at construction.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil

internal class RestoreButton(
    private val context: Context,
    private val contactsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val interstitialAdUtil: InterstitialAdUtil,
    private val viewModel: ContactPreviewViewModel,
    private val fileId: Long,
    private val uiState: State<ContactPreviewUiState>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // In selection mode the count is the number of selected contacts; otherwise it is every
        // loaded contact. For example, 3 of 50 selected gives 3, while outside selection mode 50
        // contacts give 50.
        val restoreCount = if (uiState.value.isSelectionMode) {
            uiState.value.selectedCount
        } else {
            uiState.value.contacts.size
        }

        // The button is disabled only while selecting with nothing picked. Outside selection mode
        // it stays enabled even when the contact list is empty.
        val buttonEnabled = !uiState.value.isSelectionMode || uiState.value.selectedCount > 0

        // remember is keyed on the five click arguments, so the same lambda is kept across
        // recompositions until one of them changes; uiState is not a key because the click does
        // not use it.
        Button(
            onClick = remember(context, contactsPermissionLauncher, interstitialAdUtil, viewModel, fileId) {
                {
                    onRestoreClick(context, contactsPermissionLauncher, interstitialAdUtil, viewModel, fileId)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .height(56.dp),
            enabled = buttonEnabled,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary
            ),
        ) {
            RestoreButtonLabel(restoreCount, uiState).invoke(this)
        }
    }
}
