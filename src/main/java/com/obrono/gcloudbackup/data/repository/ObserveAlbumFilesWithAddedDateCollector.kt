/*
 * Forwards each list of dated album file rows downstream as a list of album file items, in the
 * same order.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.dao.AlbumFileWithDate
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import kotlinx.coroutines.flow.FlowCollector

class ObserveAlbumFilesWithAddedDateCollector(
    private val collector: FlowCollector<List<AlbumFileItem>>,
    private val repository: AlbumRepositoryImpl
) : FlowCollector<List<AlbumFileWithDate>> {

    override suspend fun emit(value: List<AlbumFileWithDate>) {
        // The repository converts each element, and then the converted list is emitted once.
        collector.emit(
            value.map { file ->
                repository.toAlbumFileItem(file)
            }
        )
    }
}
