/*
 * Draws one message card in a month's lazy list and wires up its open and more actions. The open
 * action gets the shared selection and bottom-sheet state holders. The more action is built from
 * the view model and the item.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreViewModel

internal class MessagesRestoreItemContent(
    private val items: List<RestoreItem>,
    private val monthGroup: MonthGroup,
    private val navController: NavController,
    private val viewModel: MessagesRestoreViewModel,
    private val selectedMessageFile: MutableState<RestoreItem?>,
    private val showRestoreActionsBottomSheet: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        MessageItemCard(
            item = item,
            isLast = index == monthGroup.items.size - 1,
            onOpenClick = remember(item, navController) {
                MessagesRestoreItemOpenAction(
                    item = item,
                    navController = navController,
                    selectedMessageFile = selectedMessageFile,
                    showRestoreActionsBottomSheet = showRestoreActionsBottomSheet
                )
            },
            onMoreClick = remember(viewModel, item) {
                MessagesRestoreItemMoreAction(viewModel, item)
            }
        )
    }
}
