/*
 * Returns the repository's Flow of stored data selection entities unchanged. It adds no filtering,
 * mapping or error handling, so collectors see exactly what the repository emits.
 */
package com.obrono.gcloudbackup.domain.usecase.dataselection

import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetDataSelectionsFromDatabaseUseCase @Inject constructor(
    private val dataSelectionRepository: DataSelectionRepository
) {
    operator fun invoke(): Flow<List<DataSelectionEntity>> {
        return dataSelectionRepository.getDataSelectionsFromDatabase()
    }
}
