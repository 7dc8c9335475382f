package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.remote.dto.DeleteFilesResponse
import com.obrono.gcloudbackup.domain.model.BackupEvent
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.build
import com.obrono.gcloudbackup.presentation.fake
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.testPreferences
import com.obrono.gcloudbackup.util.BackupEventBus
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import java.io.IOException
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class HomeTabViewModelTest {
    private fun at(year: Int, month: Int, day: Int, hour: Int) =
        LocalDateTime.of(year, month, day, hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    // Two photos on 10 March 2024 (one a favourite video), one on 1 May 2024, one on 31 Dec 2023,
    // listed oldest first so the view model has to order them itself.
    private val lateDec = PhotoModel(3, at(2023, 12, 31, 23))
    private val marchMorning = PhotoModel(2, at(2024, 3, 10, 9), isFavorite = 1, isVideo = true)
    private val marchNoon = PhotoModel(1, at(2024, 3, 10, 12))
    private val may = PhotoModel(4, at(2024, 5, 1, 8))
    private val files = MutableStateFlow(listOf(lateDec, marchMorning, marchNoon, may))

    private val deleted = mutableListOf<List<Long>>()
    // While set, the server's delete step fails with a dropped connection.
    private var serverDown = false
    private val fileRepo = fake(FileRepository::class.java) { name, args ->
        when (name) {
            "observeAllFilesPaginated" -> files
            "getPhotoYearCounts" -> mapOf("2024" to 3, "2023" to 1)
            "deleteFilesFromServer" -> {
                @Suppress("UNCHECKED_CAST")
                deleted += args[0] as List<Long>
                if (serverDown) flow<RequestState<DeleteFilesResponse>> { throw IOException("Connection reset") }
                else flowOf(RequestState.Loading, RequestState.Success(DeleteFilesResponse(result = true, deletedCount = 2)))
            }
            // The photos are kept only in the cloud: none has a local path.
            "getListLocalFilePathsByIds" -> emptyList<Any>()
            "markFilesAsDeleted" -> Unit
            else -> error(name)
        }
    }
    private val devices = fake(UserDevicesDao::class.java) { name, _ ->
        when (name) {
            "getCurrentDeviceFlow" -> flowOf(null)
            else -> error(name)
        }
    }

    // The bus the backup worker reports on; the view model collects this same instance.
    private val backupEvents = BackupEventBus()

    // The view model's own timers (start-up steps, the delete countdown, cleanups) wait on this
    // scheduler, which the tests advance only where they mean to.
    private val main = UnconfinedTestDispatcher()

    @Before fun setUp() = Dispatchers.setMain(main)
    @After fun tearDown() = Dispatchers.resetMain()

    private fun viewModel(): HomeTabViewModel {
        val context = ApplicationProvider.getApplicationContext<Context>()
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val vm = build(
            HomeTabViewModel::class.java,
            mapOf(
                FileRepository::class.java to fileRepo,
                UserDevicesDao::class.java to devices,
                BackupEventBus::class.java to backupEvents,
                DataStore::class.java to testPreferences(),
                WorkManager::class.java to WorkManager.getInstance(context)
            )
        )
        // Past the start-up steps, after which the file list is observed.
        main.scheduler.advanceTimeBy(1_000)
        return vm
    }

    private fun <T> await(block: suspend () -> T): T = runBlocking { withTimeout(10_000) { block() } }

    @Test
    fun photosAreGroupedByDayNewestFirstAndFilteredByKind() {
        val vm = viewModel()
        val groups = await { vm.photoGroups.first { it.values.sumOf { g -> g.sumOf { d -> d.photos.size } } == 4 } }

        assertEquals(listOf(listOf(4L), listOf(1L, 2L)), groups.getValue("2024").map { d -> d.photos.map { it.id }.sorted() })
        assertEquals(listOf(listOf(3L)), groups.getValue("2023").map { d -> d.photos.map { it.id } })
        // The full list the viewer pages through runs newest first.
        assertEquals(listOf(4L, 1L, 2L, 3L), vm.getAllPhotos().map { it.id })

        vm.updateSelectedFilter("Videos")
        val videos = await { vm.filteredPhotoGroups.first { it.isNotEmpty() && it.values.flatten().all { d -> d.photos.all(PhotoModel::isVideo) } } }
        assertEquals(listOf(2L), videos.values.flatten().flatMap { it.photos }.map { it.id })
    }

    @Test
    fun selectionCoversWholeDaysAndStopsAtTwoHundred() {
        val vm = viewModel()
        val march = await { vm.photoGroups.first { it.containsKey("2024") } }.getValue("2024").last()

        vm.enableMultiSelectMode()
        assertTrue(vm.selectAllInDateGroup("2024", march.dateString))
        assertEquals(setOf(1L, 2L), vm.selectedPhotoIds.value)
        assertTrue(vm.areAllPhotosSelectedInDateGroup("2024", march.dateString))

        vm.togglePhotoSelection(1)
        assertFalse(vm.areAllPhotosSelectedInDateGroup("2024", march.dateString))
        assertTrue(vm.areAnyPhotosSelectedInDateGroup("2024", march.dateString))
        vm.deselectAllInDateGroup("2024", march.dateString)
        assertEquals(0, vm.selectedCount.value)

        (100L until 300L).forEach { assertTrue(vm.togglePhotoSelection(it)) }
        assertFalse(vm.togglePhotoSelection(300))
        assertEquals(200, vm.selectedCount.value)
        vm.togglePhotoSelection(100)
        assertTrue(vm.togglePhotoSelection(300))

        vm.disableMultiSelectMode()
        assertEquals(emptySet<Long>(), vm.selectedPhotoIds.value)
    }

    @Test
    fun queuedDeleteWaitsFifteenSecondsAndCanBeCancelled() {
        val vm = viewModel()

        vm.queueFilesForDeletion(listOf(1, 2), DeleteOption.SERVER_ONLY)
        assertEquals(listOf(1L, 2L), vm.pendingDeleteOperation.value?.fileIds)
        main.scheduler.advanceTimeBy(14_000)
        assertEquals(emptyList<List<Long>>(), deleted)
        vm.cancelPendingDelete()
        main.scheduler.advanceTimeBy(30_000)
        assertEquals(emptyList<List<Long>>(), deleted)
        assertNull(vm.pendingDeleteOperation.value)

        vm.queueFilesForDeletion(listOf(1, 2), DeleteOption.SERVER_ONLY)
        main.scheduler.advanceTimeBy(15_001)
        assertEquals(listOf(listOf(1L, 2L)), deleted)
        assertTrue(vm.serverDeleteState.value is RequestState.Success)
        // The success shows for two seconds; the queued operation ends with it.
        main.scheduler.advanceTimeBy(2_001)
        assertNull(vm.serverDeleteState.value)
        assertNull(vm.pendingDeleteOperation.value)
    }

    @Test
    fun deleteFromBothAsksTheServerOnceWhenItsStepFails() {
        val vm = viewModel()
        serverDown = true

        vm.queueFilesForDeletion(listOf(1, 2), DeleteOption.BOTH)
        main.scheduler.advanceTimeBy(15_001)
        await { vm.bothDeleteState.first { it is BothDeletionResult.LocalFailure } }
        assertEquals(listOf(listOf(1L, 2L)), deleted)
    }

    @Test
    fun uploadStartedRightAfterACompletedOneKeepsItsProgress() {
        val vm = viewModel()
        fun report(vararg events: BackupEvent) = await { events.forEach { backupEvents.emit(it) } }
        report(BackupEvent.ScanCompleted(3), BackupEvent.UploadProgress("a.jpg", 1, 3, 100, 33), BackupEvent.UploadCompleted(3))

        // The next backup starts within the finished one's success display.
        main.scheduler.advanceTimeBy(1_000)
        report(BackupEvent.UploadStarted, BackupEvent.UploadProgress("b.jpg", 2, 3, 0, 50))
        main.scheduler.advanceTimeBy(3_000)
        assertEquals(2, vm.currentFileNumber.value)
        assertEquals(0.5f, vm.totalProgress.value)
        assertTrue(vm.isUploading.value)
    }

    @Test
    fun scanThatFailsAfterStartingShowsItsError() {
        val vm = viewModel()
        val error = ErrorInfo(type = ErrorType.SCAN_ERROR, message = "Failed to scan files")
        await {
            listOf(BackupEvent.BackupStarted("manual", false), BackupEvent.ScanStarted, BackupEvent.ScanFailed(error))
                .forEach { backupEvents.emit(it) }
        }
        assertEquals(error, await { vm.uploadError.first { it != null } })
    }
}
