/*
 * Adapts a span function taking items into one the lazy grid calls by index, looking up each item
 * in the list.
 */
package com.obrono.gcloudbackup.presentation.home.components.editor

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpan(private val span: kotlin.jvm.functions.Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
private val items: List<Any?>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  /**
   * An index outside items throws.
   */
  final override fun invoke(scope: LazyGridItemSpanScope, index: Int) = span.invoke(scope, items[index])
}
