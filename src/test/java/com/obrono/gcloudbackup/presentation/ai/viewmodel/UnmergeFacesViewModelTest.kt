package com.obrono.gcloudbackup.presentation.ai.viewmodel

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.BatchUngroupResult
import com.obrono.gcloudbackup.domain.model.ai.GroupedFacesResult
import com.obrono.gcloudbackup.domain.usecase.ai.DissolveGroupUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.GetGroupedFacesUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.UngroupFacesBatchUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class UnmergeFacesViewModelTest {
    private val faces = (1L..130L).map { person(it) }
    private var hasMore = false
    private var ungroup: (List<Long>) -> RequestState<Any?> = { ids ->
        RequestState.Success(BatchUngroupResult(ids.size, emptyList(), null))
    }
    private val repo = FakeFaceRepository { name, args ->
        when (name) {
            "getGroupedFacesPaginated" ->
                RequestState.Success(GroupedFacesResult(person(500, grouped = true), faces, totalCount = 131, hasMore = hasMore))
            "dissolveGroup" -> RequestState.Success(130)
            @Suppress("UNCHECKED_CAST")
            "ungroupFacesBatch" -> ungroup(args[1] as List<Long>)
            else -> error(name)
        }
    }
    private val events = mutableListOf<UnmergeFacesEvent>()

    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())
    @After fun tearDown() = Dispatchers.resetMain()

    private fun TestScope.viewModel(): UnmergeFacesViewModel {
        val vm = UnmergeFacesViewModel(
            ApplicationProvider.getApplicationContext<Application>(),
            GetGroupedFacesUseCase(repo), UngroupFacesBatchUseCase(repo), DissolveGroupUseCase(repo),
            SavedStateHandle(mapOf("primaryFaceId" to 500L))
        )
        backgroundScope.launch(UnconfinedTestDispatcher(testScheduler)) { vm.events.collect { events += it } }
        return vm
    }

    private fun UnmergeFacesViewModel.unmerge(ids: LongRange) {
        ids.forEach { toggleSelection(it) }
        onUnmergeClicked()
        confirmUnmerge()
    }

    @Test
    fun selectingEveryLoadedFaceDissolvesTheGroup() = runTest {
        val vm = viewModel()
        vm.selectAll()
        vm.onUnmergeClicked()
        vm.confirmUnmerge()

        assertEquals(listOf(listOf<Any?>(500L)), repo.calls("dissolveGroup"))
        assertEquals(emptyList<Any>(), repo.calls("ungroupFacesBatch"))
        assertEquals(listOf(UnmergeFacesEvent.ShowSuccess("130 faces separated"), UnmergeFacesEvent.NavigateBack), events)
    }

    @Test
    fun selectingEveryLoadedFaceWithMorePagesUngroupsOnlyThoseFaces() = runTest {
        hasMore = true
        val vm = viewModel()
        vm.selectAll()
        vm.onUnmergeClicked()
        vm.confirmUnmerge()

        assertEquals(emptyList<Any>(), repo.calls("dissolveGroup"))
        @Suppress("UNCHECKED_CAST")
        assertEquals(faces.map { it.id }, repo.calls("ungroupFacesBatch").flatMap { it[1] as List<Long> })
    }

    @Test
    fun largeSelectionIsUngroupedInChunksOfFiftyThenRefreshed() = runTest {
        val vm = viewModel()
        vm.unmerge(1L..120L)

        @Suppress("UNCHECKED_CAST")
        val chunks = repo.calls("ungroupFacesBatch").map { it[1] as List<Long> }
        assertEquals(listOf((1L..50L).toList(), (51L..100L).toList(), (101L..120L).toList()), chunks)
        assertEquals(listOf(UnmergeFacesEvent.ShowSuccess("120 faces separated")), events)
        assertEquals(2, repo.calls("getGroupedFacesPaginated").size)
        assertFalse(vm.uiState.value.isUnmerging)
    }

    @Test
    fun staleGroupStopsTheChunksAndReloads() = runTest {
        ungroup = { ids ->
            if (ids.first() == 51L) RequestState.Error("stale", httpStatus = 422)
            else RequestState.Success(BatchUngroupResult(ids.size, emptyList(), null))
        }
        val vm = viewModel()
        vm.unmerge(1L..120L)

        assertEquals(2, repo.calls("ungroupFacesBatch").size)
        assertEquals(listOf(UnmergeFacesEvent.ShowError("The group has changed. Please refresh and try again")), events)
        assertEquals(emptySet<Long>(), vm.uiState.value.selectedFaceIds)
        assertEquals(2, repo.calls("getGroupedFacesPaginated").size)
    }

    @Test
    fun missingGroupOnASingleBatchLeavesTheScreen() = runTest {
        ungroup = { RequestState.Error("gone", httpStatus = 404) }
        val vm = viewModel()
        vm.unmerge(1L..3L)

        assertEquals(1, repo.calls("ungroupFacesBatch").size)
        assertEquals(
            listOf(UnmergeFacesEvent.ShowError("The face was not found"), UnmergeFacesEvent.NavigateBack),
            events
        )
    }
}
