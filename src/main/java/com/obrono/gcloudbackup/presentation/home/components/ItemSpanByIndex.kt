/*
 * Adapts a per-item span function to an index-based one: the index selects an item from
 * delegateData, and delegate computes its GridItemSpan within the given scope.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanByIndex(
    private val delegate: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val delegateData: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return delegate(scope, delegateData[index])
    }
}
