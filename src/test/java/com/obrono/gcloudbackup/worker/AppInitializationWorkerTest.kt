package com.obrono.gcloudbackup.worker

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.LaunchedApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = GCloudApp::class)
class AppInitializationWorkerTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            LaunchedApp.start()
        }
    }

    /** The request as GCloudApp enqueues it at start. */
    private fun enqueueInitialization(): OneTimeWorkRequest {
        val request = OneTimeWorkRequest.Builder(AppInitializationWorker::class.java)
            .setExpedited(androidx.work.OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .build()
        AppWork.initWorkManager().enqueueUniqueWork(AppInitializationWorker.WORK_NAME, ExistingWorkPolicy.KEEP, request)
        return request
    }

    @Test
    fun initializationOfASignedInUserCompletesAndIsNotNeededAgain() {
        AppWork.signIn("init@example.com")
        val getPreference = AppWork.graph.getPreferenceUseCase()
        assertTrue(runBlocking { isInitializationNeeded(getPreference) })

        val request = enqueueInitialization()

        assertEquals(WorkInfo.State.SUCCEEDED, AppWork.awaitFinished(request.id).state)
        assertFalse(runBlocking { isInitializationNeeded(getPreference) })
    }
}
