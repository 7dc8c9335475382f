/*
 * Ignores its argument and always returns null, whatever value it receives.
 */
package com.obrono.gcloudbackup.presentation.archive.view

object ColdJobsItemNoKey : Function1<Any?, Nothing?> {
    override fun invoke(p0: Any?): Nothing? {
        return null
    }
}
