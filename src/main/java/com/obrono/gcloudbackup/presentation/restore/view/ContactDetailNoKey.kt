/*
 * A function that returns null for any argument it is given.
 */
package com.obrono.gcloudbackup.presentation.restore.view

internal object ContactDetailNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
