package com.obrono.gcloudbackup.presentation.albums.viewmodel

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.repository.AddItemsResult
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.presentation.build
import com.obrono.gcloudbackup.presentation.fake
import com.obrono.gcloudbackup.presentation.testPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.TestCoroutineScheduler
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
class AlbumsViewModelTest {
    private fun album(id: Long, name: String, cover: Long? = null) =
        AlbumEntity(id, 42, name = name, coverFileId = cover, photosCount = 2, videosCount = 1, createdDate = 0, lastModifiedDate = 0)

    private val albums = MutableStateFlow(listOf(album(1, "Beach", cover = 9), album(2, "City", cover = 8)))
    private val calls = mutableListOf<Pair<String, List<Any?>>>()
    private val repo = fake(AlbumRepository::class.java) { name, args ->
        calls += name to args
        when (name) {
            "observeUserAlbums" -> albums
            // file 9 is a video (type 3), file 8 a photo
            "getFilesByIds" -> listOf(UserFileEntity(9, fileType = 3), UserFileEntity(8, fileType = 2))
            "createAlbum" -> flowOf(RequestState.Loading, RequestState.Success(album(3, args[0] as String)))
            "addFilesToAlbum" -> flowOf(RequestState.Success(AddItemsResult(1, 1, listOf(3L), listOf(4L), 1, "Beach")))
            "removeFilesFromAlbum" -> flowOf(RequestState.Success(1))
            "syncUserAlbums" -> flowOf(RequestState.Success(albums.value))
            else -> error(name)
        }
    }

    // The view model's own loops (sync checks, cleanups) wait on this scheduler, which the tests
    // advance only where they mean to; runTest drains a scheduler of its own.
    private val main = UnconfinedTestDispatcher()

    @Before fun setUp() = Dispatchers.setMain(main)
    @After fun tearDown() = Dispatchers.resetMain()

    private fun viewModel(sortingField: Int = 1): AlbumsViewModel {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val workManager = runCatching { WorkManager.getInstance(context) }.getOrElse {
            WorkManager.initialize(context, Configuration.Builder().build())
            WorkManager.getInstance(context)
        }
        return build(
            AlbumsViewModel::class.java,
            mapOf(
                AlbumRepository::class.java to repo,
                DataStore::class.java to testPreferences("sync_sorting_field" to sortingField, "user_id" to "42"),
                WorkManager::class.java to workManager
            )
        )
    }

    private fun calls(name: String) = calls.filter { it.first == name }.map { it.second }

    @Test
    fun albumsWaitForTheFirstSyncThenShowCoverTypeAndCount() = runTest(UnconfinedTestDispatcher(TestCoroutineScheduler())) {
        viewModel(sortingField = 3).uiState.first { it == AlbumsUiState.WaitingForSync }

        val vm = viewModel()
        val shown = (vm.uiState.first { it is AlbumsUiState.Success } as AlbumsUiState.Success).albums
        assertEquals(listOf(true, false), shown.map { it.isCoverVideo })
        assertEquals(listOf(3, 3), shown.map { it.itemCount })

        // a search with no match still tells "no matches" (Success, total 2) from "no albums" (Empty)
        vm.updateSearchQuery("zz")
        main.scheduler.advanceTimeBy(600)
        assertEquals(AlbumsUiState.Success(emptyList(), false, "zz", 2), vm.uiState.value)
        albums.value = emptyList()
        assertEquals(AlbumsUiState.Empty(isRefreshing = false), vm.uiState.value)
    }

    @Test
    fun createIsSentOnceUntilResetAndFilesGoToTheAlbumWithTheirCover() = runTest(UnconfinedTestDispatcher(TestCoroutineScheduler())) {
        val vm = viewModel()
        vm.createAlbum("Trip", fileIds = listOf(1, 2), coverFileId = 2)
        vm.createAlbum("Trip")
        assertEquals(listOf(listOf<Any?>("Trip", "", listOf(1L, 2L), 2L)), calls("createAlbum"))
        assertEquals("Trip", (vm.createAlbumState.value as RequestState.Success).data.name)

        vm.resetCreateAlbumState()
        vm.createAlbum("Trip 2")
        assertEquals(2, calls("createAlbum").size)

        vm.addFilesToAlbum(1, listOf(3, 4), coverFileId = 3)
        vm.removeFilesFromAlbum(1, listOf(3))
        assertEquals(listOf(listOf<Any?>(1L, listOf(3L, 4L), 3L)), calls("addFilesToAlbum"))
        assertEquals(1, (vm.addFilesToAlbumState.value as RequestState.Success).data.skippedCount)
        assertEquals(listOf(listOf<Any?>(1L, listOf(3L))), calls("removeFilesFromAlbum"))
    }
}
