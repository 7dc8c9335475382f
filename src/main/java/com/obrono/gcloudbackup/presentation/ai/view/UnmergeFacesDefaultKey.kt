/*
 * A function object that returns null for every item it is given.
 */
package com.obrono.gcloudbackup.presentation.ai.view

object UnmergeFacesDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
