/*
 * Function object that returns null for every item it is given.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import kotlin.jvm.functions.Function1

internal object DefaultItemKey : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
