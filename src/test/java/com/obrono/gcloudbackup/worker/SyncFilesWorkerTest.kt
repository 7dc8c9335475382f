package com.obrono.gcloudbackup.worker

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.LaunchedApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = GCloudApp::class)
class SyncFilesWorkerTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            LaunchedApp.start()
        }
    }

    @Before
    fun setUp() {
        AppWork.signIn("sync@example.com")
    }

    @Test
    fun syncBringsAFileOnTheServerIntoTheLocalLibrary() {
        val fileId = AppWork.uploadToServer("/DCIM/Camera/beach.jpg", "photo".toByteArray())
        val workManager = AppWork.initWorkManager()
        val request = OneTimeWorkRequestBuilder<SyncFilesWorker>().build()
        workManager.enqueue(request)

        assertEquals(WorkInfo.State.SUCCEEDED, AppWork.awaitFinished(request.id).state)
        val local = runBlocking { AppWork.app.fileRepository.getFileById(fileId) }
        assertEquals("beach.jpg", local?.name)
    }
}
