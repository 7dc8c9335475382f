/*
 * Returns the repository's Flow of selected data selection entities unchanged. Because invoke is
 * declared suspend, callers must be in a coroutine even though it only hands back a Flow.
 */
package com.obrono.gcloudbackup.domain.usecase.dataselection

import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetSelectedDataSelectionsUseCase @Inject constructor(
    private val dataSelectionRepository: DataSelectionRepository
) {
    suspend operator fun invoke(): Flow<List<DataSelectionEntity>> {
        return dataSelectionRepository.getSelectedDataSelections()
    }
}
