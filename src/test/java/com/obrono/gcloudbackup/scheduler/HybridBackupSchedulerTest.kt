package com.obrono.gcloudbackup.scheduler

import android.app.AlarmManager
import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.obrono.gcloudbackup.checkpoint.BackupCheckpointManager
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/**
 * When the scheduled and smart backups run next: the daily alarm at the next occurrence of the
 * chosen time, the smart backup every three hours under the Wi-Fi-only and battery constraints.
 */
@RunWith(RobolectricTestRunner::class)
class HybridBackupSchedulerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val dataStore = PreferenceDataStoreFactory.create(
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
        produceFile = { File(context.filesDir, "scheduler_test.preferences_pb") }
    )
    private val getPreference = GetPreferenceUseCase(dataStore)
    private val setPreference = SetPreferenceUseCase(dataStore)
    private lateinit var workManager: WorkManager
    private lateinit var scheduler: HybridBackupScheduler

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        workManager = WorkManager.getInstance(context)
        scheduler = HybridBackupScheduler(
            context, workManager, getPreference, setPreference, BackupCheckpointManager(getPreference, setPreference)
        )
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    private fun scheduledBackupAlarms() =
        shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.action == HybridBackupScheduler.ACTION_SCHEDULED_BACKUP }

    private fun minuteAt(offsetMs: Long) = Calendar.getInstance().apply {
        timeInMillis = System.currentTimeMillis() + offsetMs
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    @Test
    fun dailyBackupAlarmIsSetForTheNextOccurrenceOfItsTime() = runBlocking {
        val earlier = minuteAt(-TimeUnit.HOURS.toMillis(2))
        scheduler.scheduleUserDefinedBackup(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE), enabled = true)
        // A time already past today runs tomorrow
        assertEquals(earlier.timeInMillis + TimeUnit.DAYS.toMillis(1), scheduledBackupAlarms().single().triggerAtTime)
        assertEquals(earlier.get(Calendar.HOUR_OF_DAY), getPreference("custom_backup_time_hour", -1).first())
        assertTrue(getPreference("scheduled_backup_enabled", false).first())

        val later = minuteAt(TimeUnit.HOURS.toMillis(2))
        scheduler.scheduleUserDefinedBackup(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), enabled = true)
        // Rescheduling replaces the alarm
        assertEquals(later.timeInMillis, scheduledBackupAlarms().single().triggerAtTime)

        scheduler.scheduleUserDefinedBackup(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), enabled = false)
        assertTrue(scheduledBackupAlarms().isEmpty())
    }

    @Test
    fun dailyBackupAlarmIsStillSetWithoutExactAlarmPermission() = runBlocking {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val later = minuteAt(TimeUnit.HOURS.toMillis(2))
        scheduler.scheduleUserDefinedBackup(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), enabled = true)
        // Without the permission an inexact alarm keeps the daily backup going
        assertEquals(later.timeInMillis, scheduledBackupAlarms().single().triggerAtTime)
        assertTrue(getPreference("scheduled_backup_enabled", false).first())
    }

    @Test
    fun smartBackupRunsEveryThreeHoursUnderTheBackupConditions() = runBlocking {
        scheduler.scheduleSmartBackup(enabled = true, isAppStartup = true)
        var work = workManager.getWorkInfosForUniqueWork("smart_backup_periodic").get().single()
        assertEquals(TimeUnit.HOURS.toMillis(3), work.periodicityInfo!!.repeatIntervalMillis)
        assertEquals(TimeUnit.MINUTES.toMillis(1), work.initialDelayMillis)
        // Wi-Fi only is on until the user turns it off; a low battery always holds the backup
        assertEquals(NetworkType.UNMETERED, work.constraints.requiredNetworkType)
        assertTrue(work.constraints.requiresBatteryNotLow())

        setPreference("wifi_only_backup", false)
        scheduler.scheduleSmartBackup(enabled = true)
        work = workManager.getWorkInfosForUniqueWork("smart_backup_periodic").get().single { !it.state.isFinished }
        assertEquals(NetworkType.CONNECTED, work.constraints.requiredNetworkType)
        // Outside app startup the first run waits a full interval
        assertEquals(TimeUnit.HOURS.toMillis(3), work.initialDelayMillis)

        scheduler.scheduleSmartBackup(enabled = false)
        assertTrue(workManager.getWorkInfosForUniqueWork("smart_backup_periodic").get().all { it.state == WorkInfo.State.CANCELLED })
    }

    @Test
    fun smartBackupRestoredAtBootKeepsWifiOnly() = runBlocking {
        setPreference("smart_backup_enabled", true)
        // The boot check finds no periodic work and enqueues it again, still Wi-Fi only by default
        scheduler.checkForMissedBackups()
        val work = workManager.getWorkInfosForUniqueWork("smart_backup_periodic").get().single()
        assertEquals(NetworkType.UNMETERED, work.constraints.requiredNetworkType)
    }
}
