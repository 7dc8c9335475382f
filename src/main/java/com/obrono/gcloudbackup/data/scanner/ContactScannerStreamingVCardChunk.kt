/*
 * Builds a unified vCard, a local vCard and a has-photo flag for each contact in a chunk, one
 * coroutine per contact in the given scope; awaitAll keeps chunk order and throws if any contact
 * fails.
 */
package com.obrono.gcloudbackup.data.scanner

import com.obrono.gcloudbackup.data.scanner.ContactScanner.ContactBasicInfo
import com.obrono.gcloudbackup.data.scanner.ContactScanner.ContactDetailData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Process multiple contacts in parallel for streaming mode (coroutine-based).
 */
private suspend fun ContactScanner.generateVCardTriples(
    scope: CoroutineScope,
    chunk: List<ContactBasicInfo>,
    chunkContactData: Map<Long, ContactDetailData>,
    syncIdMap: Map<Long, String>
): List<Triple<String, String, Boolean>> =
    chunk.map { contact ->
        scope.async {
            // A contact missing from chunkContactData still gets a triple, built from null
            // details, with a false photo flag.
            generateVCardTriple(contact, chunkContactData, syncIdMap)
        }
    }.awaitAll()
