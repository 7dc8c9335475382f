package com.obrono.gcloudbackup.presentation.ai.viewmodel

import androidx.lifecycle.SavedStateHandle
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.obrono.gcloudbackup.domain.model.ai.SearchCriteria
import com.obrono.gcloudbackup.domain.repository.AIChatRepository
import com.obrono.gcloudbackup.presentation.ai.AISearchDataHolder
import com.obrono.gcloudbackup.presentation.build
import com.obrono.gcloudbackup.presentation.fake
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class AISearchResultsViewModelTest {
    private fun at(month: Int, day: Int, hour: Int, year: Int = 2024) =
        LocalDateTime.of(year, month, day, hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun file(id: Long, time: Long, type: Int = 1) = AIMediaFile(id, "f$id", 1, time, 1, 1, type)

    private val criteria = SearchCriteria(textSearch = "beach")
    private val page1 = listOf(file(1, at(3, 2, 9)), file(2, at(3, 2, 18)), file(3, at(12, 31, 12, 2023), type = 2))
    // the next page repeats file 2 and brings one older and one newer file
    private val page2 = listOf(file(2, at(3, 2, 18)), file(4, at(3, 1, 12)), file(5, at(3, 3, 8)))
    private val repo = fake(AIChatRepository::class.java) { name, _ ->
        when (name) {
            "searchPhotos" -> flowOf(RequestState.Success(PhotoSearchResult(page1, 6, "m1", emptyList(), "", criteria)))
            "loadMoreResults" -> flowOf(RequestState.Success(PhotoSearchResult(page2, 6, null, emptyList(), "", criteria)))
            else -> error(name)
        }
    }

    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())
    @After fun tearDown() = Dispatchers.resetMain()

    /** year -> list of (day, ids) once [count] files are grouped */
    private suspend fun AISearchResultsViewModel.groups(count: Int) =
        groupedFiles.first { g -> g.values.sumOf { days -> days.sumOf { it.photos.size } } == count }
            .mapValues { (_, days) -> days.map { day -> day.dateString to day.photos.map { it.id } } }

    @Test
    fun resultsAreGroupedByYearAndDayNewestFirstAcrossPages() = runTest {
        AISearchDataHolder.setSearchData(page1, 6, "m1", "", "beach", criteria)
        val vm = build(
            AISearchResultsViewModel::class.java,
            mapOf(AIChatRepository::class.java to repo, SavedStateHandle::class.java to SavedStateHandle())
        )
        val first = vm.groups(3)
        assertEquals(listOf("2024", "2023"), first.keys.toList())
        assertEquals(listOf(listOf(2L, 1L)), first.getValue("2024").map { it.second })

        vm.loadMore()
        val all = vm.groups(5)
        assertEquals(listOf(listOf(5L), listOf(2L, 1L), listOf(4L)), all.getValue("2024").map { it.second })
        assertEquals(listOf(listOf(3L)), all.getValue("2023").map { it.second })
        assertEquals(false, vm.uiState.value.hasMore)

        vm.selectAllInDateGroup("2024", all.getValue("2024")[1].first)
        assertEquals(setOf(2L, 1L), vm.selectedItemIds.value)

        vm.updateSelectedFilter(AISearchFilter.VIDEOS)
        assertEquals(mapOf("2023" to listOf(listOf(3L))), vm.groups(1).mapValues { (_, d) -> d.map { it.second } })
    }
}
