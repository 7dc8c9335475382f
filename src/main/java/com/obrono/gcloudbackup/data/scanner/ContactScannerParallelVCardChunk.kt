package com.obrono.gcloudbackup.data.scanner

import com.obrono.gcloudbackup.data.scanner.ContactScanner.ContactBasicInfo
import com.obrono.gcloudbackup.data.scanner.ContactScanner.ContactDetailData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Generate vCard pairs for a chunk of contacts in parallel using coroutines
 * launched in the given scope; photoCount counts contacts that have a photo.
 */
private suspend fun ContactScanner.generateVCardPairs(
    scope: CoroutineScope,
    chunk: List<ContactBasicInfo>,
    allContactData: Map<Long, ContactDetailData>,
    syncIdMap: Map<Long, String>,
    photoCount: Ref.IntRef
): List<Pair<String, String>> =
    chunk.map { contact ->
        scope.async {
            // Each contact runs in its own coroutine; awaitAll returns results in chunk order.
            generateVCardPair(contact, allContactData, syncIdMap, photoCount)
        }
    }.awaitAll()
