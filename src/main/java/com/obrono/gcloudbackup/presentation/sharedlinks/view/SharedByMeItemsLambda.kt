/*
 * Renders one shared-by-me entry: an instance holds the item list, the NavController and the copy
 * and deactivate callbacks, and its invoke takes a LazyItemScope and an index and draws a
 * SharedItemCard for items[index], passing it three action callbacks built from that item.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.obrono.gcloudbackup.domain.model.SharedItem
import com.obrono.gcloudbackup.domain.model.SharedItemType

internal class SharedByMeItemsLambda(
    private val items: List<SharedItem>,
    private val navController: NavController,
    private val onCopyClick: (String, String) -> Unit,
    private val onDeactivateClick: (Long, SharedItemType) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be within the list's bounds, or this throws IndexOutOfBoundsException.
        val item = items[index]
        // Each action is wrapped in remember, keyed on the item and the inputs it uses, so the
        // card gets the same callback object across recompositions until one of those keys
        // changes.
        SharedItemCard(
            item = item,
            onOpenClick = remember(item, navController) {
                openSharedItemAction(item = item, navController = navController)
            },
            onCopyClick = remember(onCopyClick, item) {
                copySharedItemAction(item = item, onCopyClick = onCopyClick)
            },
            onDeactivateClick = remember(onDeactivateClick, item) {
                deactivateSharedItemAction(
                    item = item,
                    onDeactivateClick = onDeactivateClick
                )
            }
        )
    }
}
