/*
 * Lets any composable header content sit in the photo grid as an item, drawn each time the item
 * composes.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/** LazyGrid slot for [headerContent]. */
internal class PhotoGridHeaderItem(
    private val headerContent: @Composable () -> Unit
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        headerContent()
    }
}
