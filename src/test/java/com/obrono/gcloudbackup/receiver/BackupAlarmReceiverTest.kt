package com.obrono.gcloudbackup.receiver

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.LaunchedApp
import com.obrono.gcloudbackup.worker.AppWork
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowNetworkCapabilities

private val BackupWorkerTag = com.obrono.gcloudbackup.worker.BackupWorker::class.java.name

/** The smart backup alarm that the app's alarm helper sets reaches BackupAlarmReceiver, which enqueues the backup. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GCloudApp::class)
class BackupAlarmReceiverTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            LaunchedApp.start()
        }
    }

    @Test
    fun theSmartBackupAlarmFiringEnqueuesTheBackup() {
        val app = AppWork.app
        val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val workManager = AppWork.initWorkManager()

        // the app's alarm helper sets the smart backup alarm; the alarm fires
        app.alarmManagerHelper.scheduleBackupAlarms()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())
        alarm.operation!!.send()

        AppWork.idle(0)
        val end = System.currentTimeMillis() + 15_000
        while (workManager.getWorkInfosForUniqueWork("scheduled_backup").get().isEmpty()) {
            check(System.currentTimeMillis() < end) { "no backup enqueued" }
            AppWork.idle(100)
        }
        val work = workManager.getWorkInfosForUniqueWork("scheduled_backup").get().single()
        assertTrue(work.tags.contains(BackupWorkerTag))
    }

    @Test
    fun theBootBroadcastEndsOnlyOnceTheDailyBackupAlarmIsBack() {
        val app = AppWork.app
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        AppWork.initWorkManager()
        // a user whose daily backup is set for 21:30; the phone restarts, so no alarm is set
        runBlocking {
            AppWork.graph.setPreferenceUseCase()("scheduled_backup_enabled", true)
            AppWork.graph.setPreferenceUseCase()("custom_backup_time_hour", 21)
            AppWork.graph.setPreferenceUseCase()("custom_backup_time_minute", 30)
        }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        fun dailyAlarmSet() = alarms.scheduledAlarms.any {
            shadowOf(it.operation).savedIntent.action == "com.obrono.gcloudbackup.SCHEDULED_BACKUP"
        }
        assertFalse(dailyAlarmSet())

        // the system holds the app's process until the boot broadcast's last receiver has finished
        var alarmSetWhenDone: Boolean? = null
        app.sendOrderedBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED), null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                alarmSetWhenDone = dailyAlarmSet()
            }
        }, null, 0, null, null)
        val end = System.currentTimeMillis() + 60_000
        while (alarmSetWhenDone == null) {
            check(System.currentTimeMillis() < end) { "the boot broadcast never finished" }
            AppWork.idle(100)
        }
        assertTrue(alarmSetWhenDone!!)
    }

    @Test
    fun theBackupAlarmBroadcastEndsOnlyOnceTheNextAlarmIsSet() {
        val app = AppWork.app
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        AppWork.initWorkManager()
        // the smart backup alarm fires, so it is no longer set
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        fun backupAlarmSet() = alarms.scheduledAlarms.any {
            shadowOf(it.operation).savedIntent.action == BackupAlarmReceiver.ACTION_BACKUP_ALARM
        }
        app.alarmManagerHelper.cancelBackupAlarms()
        assertFalse(backupAlarmSet())

        // the system holds the app's process until the alarm broadcast's last receiver has finished,
        // and a receiver that returns without goAsync has finished
        var alarmSetWhenDone: Boolean? = null
        val alarm = Intent(app, BackupAlarmReceiver::class.java).setAction(BackupAlarmReceiver.ACTION_BACKUP_ALARM)
        val receiver = shadowOf(app).getReceiversForIntent(alarm).single()
        app.sendOrderedBroadcast(alarm, null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                alarmSetWhenDone = backupAlarmSet()
            }
        }, null, 0, null, null)
        val end = System.currentTimeMillis() + 60_000
        while (alarmSetWhenDone == null) {
            check(System.currentTimeMillis() < end) { "the alarm broadcast never finished" }
            AppWork.idle(100)
        }
        assertTrue(shadowOf(receiver).wentAsync())
        assertTrue(alarmSetWhenDone!!)
    }
}
