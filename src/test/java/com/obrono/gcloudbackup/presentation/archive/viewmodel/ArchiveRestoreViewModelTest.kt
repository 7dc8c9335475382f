package com.obrono.gcloudbackup.presentation.archive.viewmodel

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.ColdJob
import com.obrono.gcloudbackup.data.remote.dto.UserColdJobsResponse
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.usecase.files.GetUserColdJobsUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.presentation.ServerSession.Companion.awaitUntil
import com.obrono.gcloudbackup.presentation.ServerSession.Companion.unused
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The archive (cold storage) restore jobs: pages by marker, a repeated page ends paging, errors keep the list. */
@RunWith(RobolectricTestRunner::class)
class ArchiveRestoreViewModelTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** The server's job pages by marker; a marker missing here answers with an error. */
    private val pages = mutableMapOf<Int, UserColdJobsResponse>()
    private val requested = mutableListOf<Int>()

    private val files = object : FileRepository by unused<FileRepository>() {
        override suspend fun getUserColdJobsPaginated(nextMarker: Int, limit: Int): Flow<RequestState<UserColdJobsResponse>> {
            requested += nextMarker
            val page = pages[nextMarker] ?: return flowOf(RequestState.Loading, RequestState.Error("Server unavailable"))
            return flowOf(RequestState.Loading, RequestState.Success(page))
        }
    }

    private fun page(next: Int, vararg ids: Int) = UserColdJobsResponse(
        jobs = ids.map { ColdJob(jobId = it, jobStatus = 0, filesCount = 2) }, nextMarker = next, result = true
    )

    private val dataStore = PreferenceDataStoreFactory.create { File(tmp.root, "prefs.preferences_pb") }

    private fun viewModel() = ArchiveRestoreViewModel(GetUserColdJobsUseCase(files, SetPreferenceUseCase(dataStore)))

    private fun ArchiveRestoreViewModel.ids() = uiState.value.coldJobs.map { it.jobId }

    @Test
    fun pagesAppendUntilAPageRepeatsKnownJobs() {
        pages[1] = page(3, 1, 2)
        pages[3] = page(4, 3)
        pages[4] = page(5, 3)
        val vm = viewModel()
        awaitUntil { vm.ids() == listOf(1, 2) && !vm.uiState.value.isLoading }
        assertEquals(3, vm.uiState.value.nextMarker)
        assertTrue(runBlocking { GetPreferenceUseCase(dataStore)("settings_has_cold_storage", false).first() })

        vm.loadMoreColdJobs()
        awaitUntil { vm.ids() == listOf(1, 2, 3) }
        assertEquals(4, vm.uiState.value.nextMarker)

        vm.loadMoreColdJobs()
        awaitUntil { !vm.uiState.value.hasMoreData }
        assertEquals(listOf(1, 2, 3), vm.ids())

        vm.loadMoreColdJobs()
        awaitUntil { !vm.uiState.value.isLoadingMore }
        assertEquals(listOf(1, 3, 4), requested)
    }

    @Test
    fun failedPageKeepsJobsForARetryAndRefreshStartsOver() {
        pages[1] = page(2, 1)
        val vm = viewModel()
        awaitUntil { vm.ids() == listOf(1) }

        vm.loadMoreColdJobs()
        awaitUntil { vm.uiState.value.errorMessage != null }
        assertEquals("Server unavailable", vm.uiState.value.errorMessage)
        assertEquals(listOf(1), vm.ids())
        assertTrue(vm.uiState.value.hasMoreData)

        pages[2] = page(0, 2)
        vm.loadMoreColdJobs()
        awaitUntil { vm.ids() == listOf(1, 2) }
        assertFalse(vm.uiState.value.hasMoreData)

        pages[1] = page(0, 5)
        vm.refresh()
        awaitUntil { !vm.uiState.value.isRefreshing && vm.ids() == listOf(5) }
        assertEquals(1, vm.uiState.value.nextMarker)
    }
}
