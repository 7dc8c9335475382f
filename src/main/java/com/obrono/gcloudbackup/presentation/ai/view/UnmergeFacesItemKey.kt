/*
 * Turns a per-person key function into an index-based one by applying it to items[index].
 */
package com.obrono.gcloudbackup.presentation.ai.view

import com.obrono.gcloudbackup.domain.model.ai.Person

class UnmergeFacesItemKey(
    private val key: (Person) -> Any,
    private val items: List<Person>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
