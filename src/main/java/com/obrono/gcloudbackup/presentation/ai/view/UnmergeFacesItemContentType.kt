/*
 * Adapts a per-person content type function to the index-based form by applying it to
 * items[index].
 */
package com.obrono.gcloudbackup.presentation.ai.view

import com.obrono.gcloudbackup.domain.model.ai.Person

class UnmergeFacesItemContentType(
    private val contentType: (Person) -> Any?,
    private val items: List<Person>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
