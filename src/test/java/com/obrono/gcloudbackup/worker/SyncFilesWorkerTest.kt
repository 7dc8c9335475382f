package com.obrono.gcloudbackup.worker

import android.database.sqlite.SQLiteDatabase
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.LaunchedApp
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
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

    @Test
    fun syncBringsAFileOnTheServerIntoTheLocalLibrary() {
        AppWork.signIn("sync@example.com")
        val fileId = AppWork.uploadToServer("/DCIM/Camera/beach.jpg", "photo".toByteArray())
        val workManager = AppWork.initWorkManager()
        val request = OneTimeWorkRequestBuilder<SyncFilesWorker>().build()
        workManager.enqueue(request)

        assertEquals(WorkInfo.State.SUCCEEDED, AppWork.awaitFinished(request.id).state)
        val local = runBlocking { AppWork.app.fileRepository.getFileById(fileId) }
        assertEquals("beach.jpg", local?.name)
    }

    @Test
    fun aFileRemovedFromAnAlbumAndAddedBackStaysInTheAlbumAfterSync() {
        AppWork.signIn("sync.album@example.com")
        val fileId = AppWork.uploadToServer("/DCIM/Camera/beach.jpg", "photo".toByteArray())
        // the user edits the album on the web: adds the file, removes it, adds it back
        val token = LaunchedApp.token("sync.album@example.com")
        fun post(path: String, json: String) = LaunchedApp.call(path, token, json.toRequestBody("application/json".toMediaType()))
        val albumId = post("v1/albums/CreateAlbum", """{"name":"Holiday"}""")["id"].asLong
        post("v1/albums/AddItemsToAlbum", """{"album_id":$albumId,"file_ids":[$fileId]}""")
        post("v1/albums/RemoveItemsFromAlbum", """{"album_id":$albumId,"file_ids":[$fileId]}""")
        post("v1/albums/AddItemsToAlbum", """{"album_id":$albumId,"file_ids":[$fileId]}""")
        val workManager = AppWork.initWorkManager()
        val request = OneTimeWorkRequestBuilder<SyncFilesWorker>().build()
        workManager.enqueue(request)

        assertEquals(WorkInfo.State.SUCCEEDED, AppWork.awaitFinished(request.id).state)
        // the album's items as the app stored them
        val db = SQLiteDatabase.openDatabase(AppWork.app.getDatabasePath("gcloud.db").path, null, SQLiteDatabase.OPEN_READONLY)
        val items = db.use {
            it.rawQuery("SELECT fileId FROM album_items WHERE albumId = $albumId", null).use { c -> List(c.count) { c.moveToNext(); c.getLong(0) } }
        }
        assertEquals(listOf(fileId), items)
    }
}
