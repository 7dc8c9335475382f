/*
 * Renders one call-log row of a restore list by its position. Content looks up the item, works out
 * whether it ends its month group, and hands a cached click action to CallLogItemCard. That action
 * is built with the shared selection and bottom-sheet state holders.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogsRestoreViewModel

internal class CallLogItemsIndexedContent(
    private val items: List<RestoreItem>,
    private val monthGroup: MonthGroup,
    private val viewModel: CallLogsRestoreViewModel,
    private val navController: NavController,
    private val selectedCallLogFile: MutableState<RestoreItem?>,
    private val showRestoreActionsBottomSheet: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must lie within items, otherwise this lookup throws.
        val item = items[index]
        // The row counts as last when index equals the final position of monthGroup.items; with
        // three items in the group, only index 2 gives true.
        val isLastInMonth = index == monthGroup.items.size - 1

        // Keyed on item, viewModel and navController, so the action is rebuilt only when one of
        // them changes.
        val onItemClick =
            remember(item, viewModel, navController) {
                callLogItemClickAction(
                    item = item,
                    viewModel = viewModel,
                    navController = navController,
                    selectedCallLogFile = selectedCallLogFile,
                    showRestoreActionsBottomSheet = showRestoreActionsBottomSheet,
                )
            }

        CallLogItemCard(
            item = item,
            isLastInGroup = isLastInMonth,
            onItemClick = onItemClick,
        )
    }
}
