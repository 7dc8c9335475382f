package com.obrono.gcloudbackup.presentation.albums.viewmodel

import androidx.datastore.core.DataStore
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.model.SharedAlbumDetails
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository
import com.obrono.gcloudbackup.presentation.build
import com.obrono.gcloudbackup.presentation.fake
import com.obrono.gcloudbackup.presentation.testPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class AlbumDetailsViewModelTest {
    // items 1..5, item n created on day n; the cover is item 2
    private val items = (1L..5L).map { AlbumFileItem(UserFileEntity(it, name = "f$it", fileType = 2, creationDate = it * 86_400_000), 0) }
    private var owner = 42
    private fun album() = AlbumEntity(5, owner, name = "Trip", coverFileId = 2, photosCount = 5, createdDate = 0, lastModifiedDate = 0)

    private val calls = mutableListOf<Pair<String, List<Any?>>>()
    private val albumRepo = fake(AlbumRepository::class.java) { name, args ->
        calls += name to args
        when (name) {
            "getAlbumByShareToken" -> SharedAlbumDetails(album(), "Bob")
            "loadAlbumItemsWithToken" -> flowOf(RequestState.Loading, RequestState.Success(items))
            "getAlbumById" -> album()
            "observeAlbum" -> flowOf(album())
            "observeAlbumFilesWithAddedDate" -> flowOf(items)
            "syncAlbumItems" -> flowOf(RequestState.Success(items.map { it.file }))
            "removeFilesFromAlbum" -> flowOf(RequestState.Success(1))
            "updateAlbum" -> flowOf(RequestState.Success(album().copy(coverFileId = args[3] as Long?)))
            else -> error(name)
        }
    }
    private val saved = mutableListOf<OpenedSharedItemEntity>()
    private val shareRepo = fake(ShareLinkRepository::class.java) { name, args ->
        when (name) {
            "getOpenedSharedItemByToken" -> null
            "saveOpenedSharedItem" -> saved.add(args[0] as OpenedSharedItemEntity).let { }
            else -> error(name)
        }
    }

    // The view model's own loops (sync checks, cleanups) wait on this scheduler, which the tests
    // advance only where they mean to; runTest drains a scheduler of its own.
    private val main = UnconfinedTestDispatcher()

    @Before fun setUp() = Dispatchers.setMain(main)
    @After fun tearDown() = Dispatchers.resetMain()

    private fun viewModel(): AlbumDetailsViewModel = build(
        AlbumDetailsViewModel::class.java,
        mapOf(
            AlbumRepository::class.java to albumRepo,
            ShareLinkRepository::class.java to shareRepo,
            DataStore::class.java to testPreferences("settings_user_data" to """{"userid":42}""")
        )
    )

    private fun calls(name: String) = calls.filter { it.first == name }.map { it.second }

    @Test
    fun someoneElsesSharedAlbumIsRecordedWithItsCoverFirstThenTheNewest() = runTest(UnconfinedTestDispatcher(TestCoroutineScheduler())) {
        owner = 7
        val vm = viewModel()
        vm.loadAlbumWithToken("tok")

        assertTrue(vm.isSharedAlbum.first())
        val item = saved.single()
        assertEquals(listOf(2L, 5L, 4L, 3L), item.previewFiles.map { it.id })
        assertEquals(listOf("tok", 5, "Bob"), listOf(item.shareToken, item.filesCount, item.ownerName))
    }

    @Test
    fun onlyTheOwnerRemovesItemsAndTheCoverIsSaved() = runTest(UnconfinedTestDispatcher(TestCoroutineScheduler())) {
        owner = 7
        val notMine = viewModel()
        notMine.loadAlbumItems(5)
        notMine.removeItemsFromAlbum(listOf(3))
        assertEquals(emptyList<Any>(), calls("removeFilesFromAlbum"))

        owner = 42
        val vm = viewModel()
        vm.loadAlbumItems(5)
        vm.enableMultiSelectMode()
        vm.removeItemsFromAlbum(listOf(3))
        assertEquals(listOf(listOf<Any?>(5L, listOf(3L))), calls("removeFilesFromAlbum"))
        assertFalse(vm.isMultiSelectMode.value)

        vm.updateAlbum(5, "Trip", null, coverFileId = 4)
        assertEquals(listOf<Any?>(5L, "Trip", null, 4L), calls("updateAlbum").single())
        assertEquals(4L, (vm.updateAlbumState.value as RequestState.Success).data.coverFileId)
    }
}
