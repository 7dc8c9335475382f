/*
 * Exposes a flow of dated album file rows as a flow of album file items by collecting the source
 * through ObserveAlbumFilesWithAddedDateCollector.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.dao.AlbumFileWithDate
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveAlbumFilesWithAddedDateFlow(
    private val source: Flow<List<AlbumFileWithDate>>,
    private val repository: AlbumRepositoryImpl
) : Flow<List<AlbumFileItem>> {

    override suspend fun collect(collector: FlowCollector<List<AlbumFileItem>>) {
        // Every call to collect starts a new collection of the source, with a fresh converting
        // collector wrapping the caller's collector.
        source.collect(
            ObserveAlbumFilesWithAddedDateCollector(
                collector,
                repository
            )
        )
    }
}
