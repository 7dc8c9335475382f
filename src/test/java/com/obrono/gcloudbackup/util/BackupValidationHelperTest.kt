package com.obrono.gcloudbackup.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.data.local.database.AppDatabase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.power.AdaptiveThrottler
import com.obrono.gcloudbackup.power.BatteryMonitor
import com.obrono.gcloudbackup.power.DeviceProfiler
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The conditions checked before a backup starts: with Wi-Fi only on, a cellular connection
 * blocks the backup unless the user bypasses the check; the battery must be at 15% or more.
 */
@RunWith(RobolectricTestRunner::class)
class BackupValidationHelperTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val dataStore = PreferenceDataStoreFactory.create(
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
        produceFile = { File(context.filesDir, "validation_test.preferences_pb") }
    )

    @After
    fun close() = db.close()

    private fun connectVia(transport: Int) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
    }

    private fun batteryAt(percent: Int) {
        context.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
        )
    }

    private fun helper(): BackupValidationHelper {
        val batteryMonitor = BatteryMonitor(context)
        return BackupValidationHelper(
            context,
            NetworkConnectivityManager(context),
            batteryMonitor,
            AdaptiveThrottler(DeviceProfiler(context), batteryMonitor),
            GetPreferenceUseCase(dataStore),
            db.userFileDao()
        )
    }

    @Test
    fun wifiOnlyBlocksCellularUnlessBypassed() = runBlocking {
        connectVia(NetworkCapabilities.TRANSPORT_CELLULAR)
        batteryAt(80)
        val helper = helper()

        // Wi-Fi only is on when the preference was never set
        val error = helper.validateBackupConditions()!!
        assertEquals(ErrorType.NETWORK_ERROR, error.type)
        assertEquals(2015, error.errorCode)

        assertNull(helper.validateBackupConditions(bypassWifiCheck = true))

        SetPreferenceUseCase(dataStore)("wifi_only_backup", false)
        assertNull(helper.validateBackupConditions())
    }

    @Test
    fun batteryBelowFifteenPercentBlocksBackup() = runBlocking {
        connectVia(NetworkCapabilities.TRANSPORT_WIFI)
        batteryAt(14)
        val error = helper().validateBackupConditions()!!
        assertEquals(ErrorType.LOW_BATTERY, error.type)
        assertEquals(2016, error.errorCode)

        batteryAt(15)
        assertNull(helper().validateBackupConditions())
    }
}
