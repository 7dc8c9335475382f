/*
 * Renders the header row of the unmerge-faces grid: a count label on the left and a text button on
 * the right. The button either selects every face or clears the selection, depending on the
 * allSelected flag the caller passes in. The count is read from the ui state, and both actions go
 * to the view model, which holds the selection.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.ai.viewmodel.UnmergeFacesUiState
import com.obrono.gcloudbackup.presentation.ai.viewmodel.UnmergeFacesViewModel
import com.obrono.gcloudbackup.util.toLocaleString

@Composable
internal fun LazyGridItemScope.UnmergeFacesHeaderItem(
    allSelected: Boolean,
    viewModel: UnmergeFacesViewModel,
    uiState: State<UnmergeFacesUiState>,
    accentColor: Color,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a positive merged total, the number of grouped faces is shown instead.
        val totalMergedFaces = (uiState.value.totalCount - 1).coerceAtLeast(0).let { totalCount ->
            if (totalCount > 0) totalCount else uiState.value.groupedFaces.size
        }
        // The count is totalCount minus one when that is positive. For example, totalCount 5 shows
        // 4. When totalCount is 1 or 0, the result is coerced to 0, so the size of groupedFaces is
        // shown instead.
        Text(
            text = stringResource(R.string.unmerge_faces_section_merged, totalMergedFaces.toLocaleString()),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        // The click lambda is keyed on allSelected so it is rebuilt when the flag flips. Without
        // that key, it would keep the old flag and repeat the wrong action.
        TextButton(
            onClick = remember(allSelected, viewModel) {
                {
                    // When every face is already selected, a tap clears the selection. Otherwise
                    // it selects all faces.
                    if (allSelected) {
                        viewModel.clearSelection()
                    } else {
                        viewModel.selectAll()
                    }
                }
            },
        ) {
            // The label always names the action the next tap will perform, so it uses the same
            // allSelected check as the click handler.
            Text(
                text = if (allSelected) {
                    stringResource(R.string.unmerge_faces_action_clear)
                } else {
                    stringResource(R.string.unmerge_faces_action_select_all)
                },
                color = accentColor,
            )
        }
    }
}
