package com.obrono.gcloudbackup.domain.usecase.scanner

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.obrono.gcloudbackup.domain.entity.DataType
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The 24-hour window the scan job checks before backing up contacts, messages and call logs. */
@RunWith(RobolectricTestRunner::class)
class CheckLastBackupTimeUseCaseTest {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val dir: File = Files.createTempDirectory("prefs").toFile()
    private val dataStore = PreferenceDataStoreFactory.create(scope = scope) { File(dir, "settings.preferences_pb") }
    private val check = CheckLastBackupTimeUseCase(GetPreferenceUseCase(dataStore))
    private val record = UpdateDataTypeLastBackupTimeUseCase(SetPreferenceUseCase(dataStore))

    @After
    fun tearDown() {
        scope.cancel()
        dir.deleteRecursively()
    }

    @Test
    fun restrictedTypesWaitADayAfterTheRecordedBackup() = runBlocking {
        val hour = 3_600_000L
        assertTrue(check(DataType.CONTACTS).isAllowed)

        record(DataType.CONTACTS, System.currentTimeMillis() - 2 * hour)
        val blocked = check(DataType.CONTACTS)
        assertFalse(blocked.isAllowed)
        assertEquals(21, blocked.remainingHours)
        // each type has its own time; media have none
        assertTrue(check(DataType.MESSAGES).isAllowed)
        record(DataType.PHOTOS, System.currentTimeMillis())
        assertTrue(check(DataType.PHOTOS).isAllowed)

        record(DataType.CONTACTS, System.currentTimeMillis() - 25 * hour)
        assertTrue(check(DataType.CONTACTS).isAllowed)
    }
}
