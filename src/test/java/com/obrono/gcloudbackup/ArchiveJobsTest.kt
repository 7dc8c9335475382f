package com.obrono.gcloudbackup

import android.app.DownloadManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The archive (cold storage) restore jobs, from the launcher. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp::class)
class ArchiveJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            LaunchedApp.start()
            LaunchedApp.freshProcess()
        }
    }

    @After
    fun newProcess() = LaunchedApp.freshProcess()

    private val phone = BackedUpPhone(compose)

    /**
     * Photos backed up from this phone, then deleted from it, are in a ready archive job: each file
     * restored from the job's files is back at its place on the phone with the same bytes, and Download
     * of one queues a request for its server download link.
     */
    @Test
    fun readyJobFilesRestoredAndDownloaded() {
        val email = "archive@example.com"
        val (photos, backup) = phone.backedUp(email)
        backup.close()
        val files = phone.serverFiles(email)
        LaunchedApp.server.openColdJob(email, true, files[0]["id"].asLong, files[1]["id"].asLong)
        val originals = photos.associate { it.path to it.readBytes() }
        photos.forEach { it.delete() }
        val downloads = LaunchedApp.app.getSystemService(DownloadManager::class.java)
        val restored = mutableListOf<File>()
        LaunchedApp.launch().use {
            compose.runAppUntil(60_000) { compose.onAllNodesWithContentDescription("Open menu").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("Open menu").performClick()
            compose.runAppUntil(60_000) { compose.onAllNodesWithText("Archive restore").fetchSemanticsNodes().isNotEmpty() } // once the drawer's state has loaded the cold storage
            compose.onNodeWithText("Archive restore").performClick()
            phone.waitText("Restore job #1")
            compose.onNodeWithText("Restore job #1").performClick()
            for (file in files.take(2)) {
                phone.waitText(file["name"].asString)
                compose.onNodeWithText(file["name"].asString).performClick()
                phone.waitText("Restore")
                compose.onNodeWithText("Restore").performClick()
                compose.runAppUntil { shadowOf(downloads).requestCount > restored.size }
                restored += File(shadowOf(phone.completeDownloads().single()).destination.path!!)
            }
            assertEquals(2, restored.distinct().size)
            restored.forEach { assertArrayEquals(originals[it.path], it.readBytes()) }
            compose.onNodeWithText(files[0]["name"].asString).performClick()
            phone.waitText("Download")
            compose.onNodeWithText("Download").performClick()
            compose.runAppUntil { shadowOf(downloads).requestCount == 3 }
            val link = BackupJobsTest.serverGet(email, "v1/files/DownloadFiles", """{"files":[{"fileId":${files[0]["id"]}}]}""")
                .getAsJsonArray("files").single().asJsonObject["url"].asString
            assertEquals(link, shadowOf(shadowOf(downloads).getRequest(2)).uri.toString())
        }
    }
}
