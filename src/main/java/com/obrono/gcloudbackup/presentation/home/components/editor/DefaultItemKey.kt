/*
 * Function object that ignores its argument and always returns null.
 */
package com.obrono.gcloudbackup.presentation.home.components.editor

object DefaultItemKey : kotlin.jvm.functions.Function1<Any?, Void?> {
    final override fun invoke(data: Any?) = null
}
