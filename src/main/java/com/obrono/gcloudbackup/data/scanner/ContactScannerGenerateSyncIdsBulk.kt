package com.obrono.gcloudbackup.data.scanner

import com.obrono.gcloudbackup.domain.scanner.ScanPhase
import timber.log.Timber

/**
 * Generate sync IDs for ALL contacts in bulk with existing sync ids, and fallback generations using optimized O(1) lookups.
 */
private suspend fun ContactScanner.generateSyncIdsBulk(
    rawContactIds: List<Long>
): Map<Long, String> {
    val startTime = System.currentTimeMillis()
    val syncIdMap = mutableMapOf<Long, String>()
    val batchSize = 500
    
    // Process in batches; a cancelled scan stops processing the remaining batches
    for ((index, batch) in rawContactIds.chunked(batchSize).withIndex()) {
        // A cancelled scan returns only the batches already done, so later contacts get no entry
        // in the map.
        if (isScanCancelled()) break
        
        // Step 1: Bulk query existing sync IDs for this batch
        val existingSyncIds = bulkQueryExistingSyncIds(batch)
        
        // Step 2: Identify missing sync IDs (contacts that need generation)
        val missingContactIds = batch.filter { existingSyncIds[it] == null }
        
        // Step 3: Use optimized generation for missing IDs
        val generatedSyncIds = if (missingContactIds.isNotEmpty()) {
            // Generation is skipped when every contact in the batch already has a sync ID.
            generateSyncIdsBulkOptimized(missingContactIds)
        } else {
            emptyMap()
        }
        
        // Step 4: Combine and map rawContactId → syncId for this batch
        batch.forEach { rawContactId ->
            val syncId = existingSyncIds[rawContactId]                  ?: // Existing sync ID
                        generatedSyncIds[rawContactId]                 ?: // Generated using optimized method
                        "fallback_$rawContactId"                            // Fallback
            // Every contact in a finished batch gets an ID: existing first, then generated, then
            // "fallback_" plus its raw contact ID.
            syncIdMap[rawContactId] = syncId
        }
        
        // The last batch may be short. For 1200 contacts this reports 500, 1000, then 1200 rather
        // than 1500.
        val processed = minOf((index + 1) * batchSize, rawContactIds.size)
        updateProgress(
            ScanPhase.PROCESSING,
            "Generated sync IDs for $processed/${rawContactIds.size} contacts"
        )
    }
    
    val elapsed = System.currentTimeMillis() - startTime
    Timber.d("⏱️ Bulk sync ID generation: ${elapsed}ms for ${rawContactIds.size} contacts")
    
    return syncIdMap
}
