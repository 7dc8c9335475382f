/*
 * Wraps a per-person span function so it can be called by index: the grid's span scope and the
 * person at that index are passed through.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.obrono.gcloudbackup.domain.model.ai.Person

class UnmergeFacesItemSpan(
    private val span: LazyGridItemSpanScope.(Person) -> GridItemSpan,
    private val items: List<Person>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

    /**
     * The scope is forwarded unchanged as the receiver, and an index outside items throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
