package com.obrono.gcloudbackup.presentation.home.components.editor

// Resolves a grid index to the content type of the item at that position
class ItemContentType(private val contentType: kotlin.jvm.functions.Function1<Any?, Any?>,
private val items: List<Any?>
) : kotlin.jvm.functions.Function1<Any?, Any?> {
  /**
   * The index arrives boxed; a non-Number argument throws ClassCastException, and an out-of-range
   * index throws.
   */
  final override fun invoke(value: Any?) = invoke((value as Number).toInt())
  final fun invoke(index: Int) = contentType.invoke(items[index])
}
