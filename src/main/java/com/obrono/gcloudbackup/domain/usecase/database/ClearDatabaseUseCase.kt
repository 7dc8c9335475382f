package com.obrono.gcloudbackup.domain.usecase.database

import android.util.Log
import com.obrono.gcloudbackup.domain.repository.ClearDatabaseRepository
import javax.inject.Inject
import timber.log.Timber

class ClearDatabaseUseCase @Inject constructor(
    private val clearDatabaseRepository: ClearDatabaseRepository
) {
    companion object {
        private const val DEBUG_TAG = "CLEAR_DATABASE_USE_CASE_DEBUG"
    }
    
    /**
     * Returns normally only if the clear succeeded. Any Exception from the repository, including
     * cancellation, is logged and rethrown to the caller.
     */
    suspend operator fun invoke() {
        try {
            // Each step is logged twice, once directly to Logcat under DEBUG_TAG and once through
            // Timber.
            Log.d(DEBUG_TAG, "ClearDatabaseUseCase: Starting database clear operation...")
            Timber.d("ClearDatabaseUseCase: Starting database clear operation...")
            clearDatabaseRepository.clearAllTablesData()
            Log.d(DEBUG_TAG, "ClearDatabaseUseCase: Database clear operation completed successfully")
            Timber.d("ClearDatabaseUseCase: Database clear operation completed successfully")
        } catch (e: Exception) {
            // Errors are logged and rethrown
            Log.e(DEBUG_TAG, "ClearDatabaseUseCase: Error during database clear operation", e)
            Timber.e(e, "ClearDatabaseUseCase: Error during database clear operation")
            throw e
        }
    }
}
