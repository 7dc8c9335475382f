package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.domain.model.MediaScanResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import timber.log.Timber

internal suspend fun ScannerRepositoryImpl.scanSelectedDataBlock(
    scope: CoroutineScope,
    dataSelection: List<DataSelectionEntity>,
    results: MutableMap<String, MediaScanResult>
) {
    // Each scanner returns its own MediaScanResult paired with its data type

    // Launch parallel scans with async to collect results
    val deferredResults = dataSelection.map { dataType ->
        scope.async(Dispatchers.IO) {  // Explicitly use IO dispatcher for all scanners
            scanDataType(dataType)
        }
    }

    // AWAIT all scanners and collect results
    Timber.d("⏳ AWAITING: Waiting for all ${deferredResults.size} scanners to complete")
    
    // awaitAll keeps input order and throws on the first failed or cancelled deferred, so results
    // then receives nothing.
    val scanResults = try {
        deferredResults.awaitAll()
    } catch (e: CancellationException) {
        Timber.e("🚨 AWAIT CANCELLED: awaitAll was cancelled while waiting for scanners")
        
        // Check which deferreds are still active when cancellation occurs
        deferredResults.forEachIndexed { index, deferred ->
            Timber.d("Scanner #$index: isActive=${deferred.isActive}, isCompleted=${deferred.isCompleted}, isCancelled=${deferred.isCancelled}")
        }
        
        throw e
    }
    Timber.d("✅ ALL SCANNERS COMPLETED: Processing ${scanResults.size} results")

    // Keyed by folderType: when two entries share one, the later in the list overwrites the
    // earlier.
    scanResults.forEach { (dataType, result) ->
        results[dataType.folderType] = result
        Timber.d("📊 RESULT: ${dataType.folderType} - count=${result.count}, success=${result.successCount}, errors=${result.errorCount}")
    }
}
