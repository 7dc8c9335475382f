package com.obrono.gcloudbackup.checkpoint

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A backup interrupted during upload resumes from its saved checkpoint; a checkpoint older than
 * seven days is not resumed.
 */
@RunWith(RobolectricTestRunner::class)
class BackupCheckpointManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val dataStore = PreferenceDataStoreFactory.create(
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
        produceFile = { File(context.filesDir, "checkpoint_test.preferences_pb") }
    )
    private val manager = BackupCheckpointManager(GetPreferenceUseCase(dataStore), SetPreferenceUseCase(dataStore))

    private fun checkpoint(ageMs: Long) = BackupCheckpoint(
        phase = CheckpointPhase.UPLOAD,
        lastFileId = 42L,
        lastChunkOffset = 1024L,
        totalFiles = 120,
        completedFiles = 30,
        timestamp = System.currentTimeMillis() - ageMs
    )

    @Test
    fun savedCheckpointIsResumedUntilCleared() = runBlocking {
        manager.saveCheckpoint("smart", checkpoint(ageMs = 0))
        manager.updateCheckpointProgress("smart", completedFiles = 45)

        val resumed = manager.loadCheckpoint("smart")!!
        assertEquals(CheckpointPhase.UPLOAD, resumed.phase)
        assertEquals(45, resumed.completedFiles)
        assertEquals(42L, resumed.lastFileId)
        assertTrue(manager.hasCheckpoint("smart"))
        assertNull(manager.loadCheckpoint("user"))

        manager.clearCheckpoint("smart")
        assertFalse(manager.hasCheckpoint("smart"))
        assertNull(manager.loadCheckpoint("smart"))
    }

    @Test
    fun checkpointOlderThanSevenDaysIsNotResumed() = runBlocking {
        manager.saveCheckpoint("scheduled", checkpoint(ageMs = TimeUnit.DAYS.toMillis(8)))
        assertNull(manager.loadCheckpoint("scheduled"))

        manager.saveCheckpoint("scheduled", checkpoint(ageMs = TimeUnit.DAYS.toMillis(6)))
        assertEquals(30, manager.loadCheckpoint("scheduled")!!.completedFiles)
    }
}
