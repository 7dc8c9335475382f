/*
 * Draws one row of a month group in a lazy list. It takes the item at the index and marks whether
 * that row ends the group. It then passes both, with a remembered ContactFileClick built from the
 * shared selection and sheet states, to ContactItemCard.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

class MonthGroupItemContent(
    private val items: List<RestoreItem>,
    private val monthGroup: MonthGroup,
    private val navController: NavController,
    private val selectedContactFile: MutableState<RestoreItem?>,
    private val showRestoreActionsBottomSheet: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // This is measured against the month group's own item count. In a group of 3, only index 2
        // counts as last.
        val isLastItemInMonth = index == monthGroup.items.size - 1
        val onClick = remember(item, navController) {
            ContactFileClick(item, navController, selectedContactFile, showRestoreActionsBottomSheet)
        }
        ContactItemCard(
            item = item,
            isLastItemInMonth = isLastItemInMonth,
            onClick = onClick
        )
    }
}
