/*
 * Reads the user's cold storage jobs from the file repository and records whether any exist in the
 * "settings_has_cold_storage" preference. The paginated invoke only returns the repository flow
 * and never writes the preference. A caller that wants the preference updated passes the response
 * it receives to updateColdStoragePreference. hasUserColdJobs instead asks the repository directly
 * and writes the preference itself.
 */
package com.obrono.gcloudbackup.domain.usecase.files

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.UserColdJobsResponse
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import kotlinx.coroutines.flow.Flow
import timber.log.Timber
import javax.inject.Inject

class GetUserColdJobsUseCase @Inject constructor(
    private val fileRepository: FileRepository,
    private val setPreferenceUseCase: SetPreferenceUseCase
) {
    suspend operator fun invoke(
        nextMarker: Int = 1,
        limit: Int = 10
    ): Flow<RequestState<UserColdJobsResponse>> {
        return try {
            fileRepository.getUserColdJobsPaginated(nextMarker, limit)
        } catch (e: Exception) {
            Timber.e(e, "Error in GetUserColdJobsUseCase")
            throw e
        }
    }

    /**
     * Updates the HAS_COLD_STORAGE preference based on the UserColdJobsResponse
     * @param response The UserColdJobsResponse from the API
     */
    suspend fun updateColdStoragePreference(response: UserColdJobsResponse) {
        try {
            // A null result counts as false, so the flag is true only when the call reports
            // success and returns at least one job; a null or empty job list gives false.
            val hasColdStorage = response.result == true && !response.jobs.isNullOrEmpty()
            setPreferenceUseCase("settings_has_cold_storage", hasColdStorage)
            Timber.d("Updated HAS_COLD_STORAGE preference: $hasColdStorage")
        } catch (e: Exception) {
            Timber.e(e, "Error updating cold storage preference")
        }
    }

    /**
     * Checks if the user has any jobs with cold storage.
     * @return true if the user has cold storage jobs, false otherwise
     */
    suspend fun hasUserColdJobs(): Boolean {
        try {
            val hasJobs = fileRepository.getUserColdJobs()
            setPreferenceUseCase("settings_has_cold_storage", hasJobs)
            Timber.d("User has cold storage: $hasJobs")
            return hasJobs
        } catch (e: Exception) {
            Timber.e(e, "Error in GetUserColdJobsUseCase")
            // Any failure, including one in the preference write, returns false to the caller.
            return false
        }
    }
}
