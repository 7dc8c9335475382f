package com.obrono.gcloudbackup.worker

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.workDataOf
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.LaunchedApp
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = GCloudApp::class)
class BackupWorkerTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            LaunchedApp.start()
        }
    }

    private val app = AppWork.app

    /** On Wi-Fi with a charged battery, so that the backup conditions hold. */
    private fun onWifiWithBattery() {
        val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
        )
    }

    @Test
    fun backupUploadsAPendingPhotoToTheServer() {
        onWifiWithBattery()
        ShadowEnvironment.addExternalDir("sdcard")
        LaunchedApp.grantPermissions()
        AppWork.signIn("worker.backup@example.com")
        // a photo a scan recorded as pending, as the image scanner records it
        val photo = File(app.filesDir, "DCIM/Camera/sunset.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048) { it.toByte() }) }
        runBlocking {
            app.fileRepository.updateFileWithServerData(
                UserFileEntity(
                    id = 900001, name = photo.name, extension = "jpg", parentPath = "DCIM/Camera",
                    localFilePath = photo.absolutePath, size = photo.length(), type = 1, fileType = 1,
                    modificationDate = photo.lastModified(), creationDate = photo.lastModified(),
                    filePath = "0/dcim/camera/sunset.jpg", s3Key = "DCIM/Camera/sunset.jpg",
                    userBackupPath = "DCIM/Camera/sunset.jpg", isUploaded = false
                )
            )
        }
        val workManager = AppWork.initWorkManager()
        val request = OneTimeWorkRequestBuilder<BackupWorker>().setInputData(workDataOf("backup_type" to "user")).build()
        workManager.enqueue(request)

        val info = AppWork.awaitFinished(request.id)
        assertEquals(info.outputData.keyValueMap.toString(), WorkInfo.State.SUCCEEDED, info.state)
        assertEquals(1, info.outputData.getInt("files_uploaded", -1))
        assertTrue(AppWork.serverFileNames().contains("sunset.jpg"))
    }
}
