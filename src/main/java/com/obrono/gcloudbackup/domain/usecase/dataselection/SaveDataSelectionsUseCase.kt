/*
 * Writes a list of data selection entities through the repository after logging how many there
 * are. Any Exception is logged and then rethrown, so failures still reach the caller.
 */
package com.obrono.gcloudbackup.domain.usecase.dataselection

import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import javax.inject.Inject
import timber.log.Timber

class SaveDataSelectionsUseCase @Inject constructor(
    private val dataSelectionRepository: DataSelectionRepository
) {
    suspend operator fun invoke(dataSelections: List<DataSelectionEntity>) {
        try {
            Timber.d("Saving ${dataSelections.size} data selections to database")
            // An empty list is still passed on to the repository, after logging a count of 0.
            dataSelectionRepository.saveDataSelections(dataSelections)
        } catch (e: Exception) {
            Timber.e(e, "Error in SaveDataSelectionsUseCase")
            throw e
        }
    }
}
