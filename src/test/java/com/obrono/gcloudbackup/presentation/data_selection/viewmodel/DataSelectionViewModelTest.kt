package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.app.AppOpsManager
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import com.obrono.gcloudbackup.presentation.build
import com.obrono.gcloudbackup.presentation.fake
import com.obrono.gcloudbackup.presentation.testPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class DataSelectionViewModelTest {
    private val stored = MutableStateFlow<List<DataSelectionEntity>>(emptyList())
    private val saves = mutableListOf<List<DataSelectionEntity>>()
    private val repo = fake(DataSelectionRepository::class.java) { name, args ->
        when (name) {
            "getDataSelectionsFromDatabase" -> stored
            "saveDataSelections" -> {
                @Suppress("UNCHECKED_CAST")
                val list = args[0] as List<DataSelectionEntity>
                saves += list
                stored.value = list
            }
            else -> error(name)
        }
    }
    // No registered device: saving stays local and the server sync is skipped.
    private val devices = fake(UserDevicesDao::class.java) { name, _ ->
        when (name) {
            "getCurrentDeviceFlow" -> flowOf(null)
            else -> error(name)
        }
    }

    private val main = UnconfinedTestDispatcher()

    @Before fun setUp() = Dispatchers.setMain(main)
    @After fun tearDown() = Dispatchers.resetMain()

    private fun viewModel(filesAccess: Boolean = true): DataSelectionViewModel {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // All-files access, which Environment.isExternalStorageManager() reads from this app op
        // for the first external storage dir.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.applicationInfo.uid, context.packageName,
            if (filesAccess) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        )
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        return build(
            DataSelectionViewModel::class.java,
            mapOf(
                DataSelectionRepository::class.java to repo,
                UserDevicesDao::class.java to devices,
                DataStore::class.java to testPreferences(),
                WorkManager::class.java to WorkManager.getInstance(context)
            )
        )
    }

    private fun <T> await(block: suspend () -> T): T = runBlocking { withTimeout(10_000) { block() } }

    private fun selected(list: List<DataSelectionEntity>) =
        list.filter { it.isSelected == 1 }.map { it.folderType }

    @Test
    fun photosStartCheckedWithFileAccessAndTheChosenTypesAreSavedOnce() {
        val vm = viewModel()
        await { vm.uiState.first { it.isInitialized } }
        assertTrue(vm.uiState.value.photosChecked)

        vm.handleVideosCheckboxClick(isCheckboxClick = true)
        vm.updatePhotosCameraOnly(true)
        vm.handleMusicCheckboxClick(isCheckboxClick = true)
        vm.handleMusicCheckboxClick(isCheckboxClick = true)
        vm.saveSelections()
        await { vm.uiState.first { it.shouldCloseScreen } }

        val saved = saves.single()
        assertEquals(listOf("photos", "videos", "music", "documents", "contacts", "call_logs", "messages"), saved.map { it.folderType })
        assertEquals(listOf("photos", "videos"), selected(saved))
        assertEquals(1, saved.first { it.folderType == "photos" }.onlyFromCamera)

        // The same choices again change nothing, so nothing is written.
        val again = viewModel()
        await { again.uiState.first { it.isInitialized && it.videosChecked } }
        again.saveSelections()
        await { again.uiState.first { it.shouldCloseScreen } }
        assertEquals(1, saves.size)
    }

    @Test
    fun withoutFileAccessNothingCanBeCheckedOrSaved() {
        val vm = viewModel(filesAccess = false)
        await { vm.uiState.first { it.isInitialized } }
        assertFalse(vm.uiState.value.photosChecked)

        vm.updateVideosChecked(true)
        assertFalse(vm.uiState.value.videosChecked)

        vm.saveSelections()
        await { vm.uiState.first { !it.isLoading } }
        assertFalse(vm.uiState.value.shouldCloseScreen)
        assertEquals(emptyList<List<DataSelectionEntity>>(), saves)
    }
}
