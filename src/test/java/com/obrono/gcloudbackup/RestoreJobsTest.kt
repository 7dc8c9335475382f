package com.obrono.gcloudbackup

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract
import android.provider.Telephony
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.obrono.gcloudbackup.LaunchedApp.call
import com.obrono.gcloudbackup.LaunchedApp.token
import com.obrono.gcloudbackup.LaunchedApp.upload
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase
import com.obrono.gcloudbackup.domain.usecase.messages.invoke
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFileUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.presentation.ServerSession.Companion.unused
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewViewModelTest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Restore, archive restore and store jobs, from the launcher through the app against the server replacement. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp::class)
class RestoreJobsTest {
    // effects and the screens' scopes resume on the main thread, as on a phone (their results show toasts)
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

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

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitText(text: String) = compose.runAppUntil { shown(text) }

    /** Opens the drawer's [item]. */
    private fun drawer(item: String) {
        compose.onNodeWithContentDescription("Open menu").performClick()
        compose.runAppUntil(60_000) { shown(item) } // Archive restore shows once the drawer's state has loaded the account's cold storage
        compose.onNodeWithText(item).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Taps [action] on the open actions sheet (of a file or of the selection) and waits for the sheet to close. */
    private fun act(action: String) {
        waitText("Restore to original folder")
        compose.onAllNodesWithText(action).onLast().performClick()
        compose.runAppUntil { !shown("Restore to original folder") }
    }

    /**
     * The downloads handed to the system's DownloadManager, each as its destination path and the
     * bytes it fetches (as the DownloadManager would).
     */
    private fun downloads(): Map<String, String> =
        LaunchedApp.app.getSystemService(DownloadManager::class.java)!!.query(DownloadManager.Query()).use { c ->
            generateSequence { c.takeIf { it.moveToNext() } }.associate {
                val url = it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))
                Uri.parse(it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).path!! to
                    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { r -> r.body!!.string() }
            }
        }

    /** The downloads, once the app has handed [expected] to the DownloadManager (its requests are queued off the main thread). */
    private fun assertDownloads(expected: Map<String, String>) {
        try {
            compose.runAppUntil { downloads() == expected }
        } catch (e: IllegalStateException) {
        }
        assertEquals(expected, downloads())
    }

    private fun downloadsDir(name: String) = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).path

    /** Where a file backed up from the old phone's shared storage (server path "1/<kind>/[path]") is restored. */
    private fun onPhone(path: String) = File(Environment.getExternalStorageDirectory(), path).path

    /** The files handed to the system's share chooser, by content. */
    private fun sharedFiles(scenario: ActivityScenario<Activity>): List<String> {
        var chooser: Intent? = null
        compose.runAppUntil {
            scenario.onActivity { a -> chooser = generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER } ?: chooser }
            chooser != null
        }
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
            ?: listOf(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)
        // the app's file provider serves its cache folder under "cache"
        return uris.map { File(LaunchedApp.app.cacheDir, it.path!!.removePrefix("/cache/")).readText() }
    }

    /** Account made (and [seed]ed over the server's API with its token), signed in, data selection saved: home. */
    private fun home(email: String, seed: (token: String) -> Unit) = run {
        LaunchedApp.grantPermissions()
        LaunchedApp.registerAccount(email, "secret1")
        seed(token(email))
        LaunchedApp.signIn(compose, email, register = false).also {
            waitText("All photos") // the selection loaded: photos ticked
            compose.onNodeWithText("Save").performClick()
            compose.runAppUntil(60_000) { compose.onAllNodesWithContentDescription("Open menu").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    private val json = "application/json".toMediaType()

    /**
     * Runs the app's file sync, as the system's job scheduler would once its network constraint holds: home's own
     * sync, or, when home skipped it for a backup that had started, the backup chain's sync steps.
     */
    private fun runSync() = compose.runWork(60_000) {
        it.getWorkInfosForUniqueWork("sync_files_work").get() + it.getWorkInfosByTag("chained_backup").get()
    }

    /** A contacts backup of the user's old phone, synced, picked on the Restore Contacts screen and restored into the phone's contacts. */
    @Test
    fun restoreAContact() {
        val contacts = Robolectric.setupContentProvider(BackupJobsTest.PhoneProvider::class.java, ContactsContract.AUTHORITY)
        shadowOf(LaunchedApp.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        home("restore.contacts@example.com") { token ->
            upload(token, "/storage/emulated/0/GCloud/contacts.vcf", 7,
                "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ada Lovelace\r\nN:Lovelace;Ada;;;\r\nTEL;TYPE=CELL:+44 20 7946 0018\r\nEND:VCARD\r\n".toByteArray())
        }.use {
            runSync()
            drawer("Restore")
            waitText("Call logs")
            compose.onNodeWithText("Contacts").performClick()
            waitText("Nov 14, 2023") // the backup, by its date
            compose.onNodeWithText("Nov 14, 2023").performClick()
            waitText("Ada Lovelace")
            compose.onNodeWithText("Restore all contacts").performClick()
            waitText("1 restored, 0 already on the device")
            val rows = contacts.query(ContactsContract.Data.CONTENT_URI, arrayOf("data1"), null, null, null)!!
                .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
            assertEquals(listOf("Ada Lovelace", "+44 20 7946 0018"), rows)
        }
    }

    private fun message(n: Int) = """{"sADDRESS":"+1555000$n","sBODY":"message $n","sDATE":"170000000000$n","sTYPE":"1","sREAD":"1"}"""

    /**
     * A messages backup of [backup]'s text, downloaded and restored into the phone's SMS store as the
     * Restore Messages screen runs it: the restore's last word and the numbers of the messages written.
     */
    private fun restoreMessages(backup: String): Pair<String, List<String>> {
        val sms = Robolectric.setupContentProvider(CallLogPreviewViewModelTest.CallLogProvider::class.java, "sms")
        shadowOf(LaunchedApp.app).grantPermissions(Manifest.permission.READ_SMS)
        val files = object : FileRepository by unused<FileRepository>() {
            override suspend fun getDownloadLinks(filesId: List<Long>): Flow<RequestState<DownloadLinkResponse>> =
                flowOf(RequestState.Success(DownloadLinkResponse(files = listOf(DownloadLinkResponse.File(7, "http://localhost/messages")), result = true)))
            override suspend fun downloadFile(sourceUrl: String, destinationFile: File) = flow { destinationFile.writeText(backup); emit(true) }
        }
        val restore = RestoreMessagesUseCase(LaunchedApp.app, GetDownloadLinkUseCase(files), DownloadFileUseCase(files))
        // a restore that never ends fails here instead of holding up the suite
        val end = runBlocking(Dispatchers.IO) { withTimeout(10_000) { restore(listOf(7L)).last() } }
        return end.message to sms.rows.map { it.getAsString(Telephony.Sms.ADDRESS) }
    }

    /** A messages backup with an entry that is not a message between two messages: both are restored and the restore ends. */
    @Test
    fun messagesAroundAnEntryThatIsNoMessageAreRestored() {
        assertEquals("2 restored, 0 already on the device" to listOf("+15550001", "+15550003"),
            restoreMessages("""[${message(1)}, "unreadable", ${message(3)}]"""))
    }

    /** A messages backup cut short inside a message's text: the message before it is restored and the restore ends, as failed. */
    @Test
    fun aMessagesBackupCutShortKeepsTheMessagesBeforeTheCut() {
        assertEquals("Restore failed: " to listOf("+15550001"),
            restoreMessages("""[${message(1)}, {"sADDRESS":"+15550002","sBODY":"see you at"""))
    }

    /**
     * Two documents of the old phone on the Restore Documents screen, each acted on from its actions
     * sheet (a tap on it): one restored to its original folder, the other downloaded, then shared.
     */
    @Test
    fun restoreDownloadAndShareDocuments() {
        home("restore.documents@example.com") { token ->
            upload(token, "1/40/Documents/report.pdf", 1, "the report".toByteArray())
            upload(token, "1/40/Documents/notes.txt", 1, "the notes".toByteArray())
        }.use { scenario ->
            runSync()
            drawer("Restore")
            waitText("Documents")
            compose.onNodeWithText("Documents").performClick()
            waitText("notes.txt")
            compose.onNodeWithText("report.pdf").performClick()
            act("Restore to original folder")
            compose.onNodeWithText("notes.txt").performClick()
            act("Download")
            assertDownloads(mapOf(onPhone("Documents/report.pdf") to "the report", downloadsDir("notes.txt") to "the notes"))
            compose.onNodeWithText("notes.txt").performClick()
            act("Share")
            assertEquals(listOf("the notes"), sharedFiles(scenario))
        }
    }

    /**
     * Two songs of the old phone on the Restore Music screen: both selected and shared from the
     * selection's actions; then one restored to its original folder and the other downloaded, each
     * from its own actions sheet.
     */
    @Test
    fun shareRestoreAndDownloadSongs() {
        home("restore.music@example.com") { token ->
            upload(token, "1/60/Music/one.mp3", 4, "song one".toByteArray())
            upload(token, "1/60/Music/two.mp3", 4, "song two".toByteArray())
        }.use { scenario ->
            runSync()
            drawer("Restore")
            waitText("Music")
            compose.onNodeWithText("Music").performClick()
            waitText("two.mp3")
            compose.onNodeWithText("one.mp3").performTouchInput { longClick() }
            compose.onNodeWithText("two.mp3").performClick()
            waitText("Actions for 2 items (16 B)")
            compose.onNodeWithText("Actions for 2 items (16 B)").performClick()
            act("Share")
            assertEquals(listOf("song one", "song two"), sharedFiles(scenario).sorted())
            compose.onNodeWithText("one.mp3").performClick()
            act("Restore to original folder")
            compose.onNodeWithText("two.mp3").performClick()
            act("Download")
            assertDownloads(mapOf(onPhone("Music/one.mp3") to "song one", downloadsDir("two.mp3") to "song two"))
        }
    }

    @Test
    fun archiveRestoreJobListed() {
        home("restore.archive@example.com") { token ->
            val photo = upload(token, "/storage/emulated/0/DCIM/Camera/IMG_20190704_120000.jpg", 2, ByteArray(2048) { it.toByte() })
            LaunchedApp.server.openColdJob("restore.archive@example.com", true, photo)
        }.use {
            drawer("Archive restore")
            waitText("Restore job #1")
            compose.onNodeWithText("Ready").assertExists()
            compose.onNodeWithText("Restore job #1").performClick()
            waitText("IMG_20190704_120000.jpg")
            compose.onNodeWithText("Job files").assertExists()
        }
    }

    /**
     * A document of the old phone that the storage has moved to the archive, asked for restore: no
     * download, but an archive job that the server starts retrieving; the next launch's Archive
     * restore lists it, and once ready it holds the document.
     */
    @Test
    fun archivedDocumentAskedForMakesAnArchiveJob() {
        val email = "restore.cold@example.com"
        lateinit var jobTitle: String
        home(email) { token ->
            LaunchedApp.server.moveToColdStorage(upload(token, "1/40/Documents/taxes-2019.pdf", 1, "taxes".toByteArray()))
        }.use {
            runSync()
            drawer("Restore")
            waitText("Documents")
            compose.onNodeWithText("Documents").performClick()
            waitText("taxes-2019.pdf")
            compose.onNodeWithText("taxes-2019.pdf").performClick()
            act("Restore to original folder")
            fun jobs() = call("v1/files/GetUserColdJobs?NextMarker=1&Limit=10", token(email), null).getAsJsonArray("jobs")
            compose.runAppUntil { jobs().any { it.asJsonObject["jobStatus"].asInt >= 2 } } // the app asked for it and started it
            assertTrue(downloads().isEmpty())
            val job = call("v1/files/GetUserColdJobs?NextMarker=1&Limit=10", token(email), null).getAsJsonArray("jobs").single().asJsonObject
            assertEquals(1, job["filesCount"].asInt)
            assertTrue(job["jobStatus"].asInt >= 2) // the app started it (InitiateColdJob)
            jobTitle = "Restore job #" + job["jobId"].asLong
        }
        LaunchedApp.launch().use {
            compose.runAppUntil(60_000) { compose.onAllNodesWithContentDescription("Open menu").fetchSemanticsNodes().isNotEmpty() }
            drawer("Archive restore")
            waitText(jobTitle)
            compose.runAppUntil {
                shown("Ready") || false.also {
                    Thread.sleep(500)
                    if (compose.onAllNodesWithContentDescription("Refresh").fetchSemanticsNodes().isNotEmpty()) {
                        compose.onNodeWithContentDescription("Refresh").performClick()
                    }
                }
            }
            compose.onNodeWithText(jobTitle).performClick()
            waitText("taxes-2019.pdf")
        }
    }

    /**
     * One archived and one regular document selected together, restored and then downloaded, and the
     * same of songs restored: the regular files are downloaded, each archived one gets an archive job
     * that the app starts, and the screen tells what was restored.
     */
    @Test
    fun mixedSelectionOfArchivedAndRegularFiles() {
        val email = "restore.mixed@example.com"
        home(email) { token ->
            upload(token, "1/40/Documents/report.pdf", 1, "the report".toByteArray())
            upload(token, "1/60/Music/one.mp3", 4, "song one".toByteArray())
            LaunchedApp.server.moveToColdStorage(upload(token, "1/40/Documents/taxes-2019.pdf", 1, "taxes".toByteArray()),
                upload(token, "1/60/Music/two.mp3", 4, "song two".toByteArray()))
        }.use { scenario ->
            fun both(a: String, b: String, action: String) {
                compose.onNodeWithText(a).performTouchInput { longClick() }
                compose.onNodeWithText(b).performClick()
                compose.runAppUntil { compose.onAllNodesWithText("Actions for 2 items", substring = true).fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithText("Actions for 2 items", substring = true).performClick()
                act(action)
            }
            fun toast(text: String) = compose.runAppUntil { ShadowToast.getTextOfLatestToast() == text }.also { ShadowToast.reset() }
            runSync()
            drawer("Restore")
            waitText("Documents")
            compose.onNodeWithText("Documents").performClick()
            waitText("taxes-2019.pdf")
            both("report.pdf", "taxes-2019.pdf", "Restore to original folder")
            toast("1 documents restored, 0 already there")
            both("report.pdf", "taxes-2019.pdf", "Download")
            toast("1 documents restored, 0 already there")
            scenario.onActivity { (it as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
            waitText("Music")
            compose.onNodeWithText("Music").performClick()
            waitText("two.mp3")
            both("one.mp3", "two.mp3", "Restore to original folder")
            waitText("Restored 1 music files. 0 already existed.")
            assertDownloads(mapOf(downloadsDir("report.pdf") to "the report", downloadsDir("one.mp3") to "song one"))
            val jobs = call("v1/files/GetUserColdJobs?NextMarker=1&Limit=10", token(email), null).getAsJsonArray("jobs").map { it.asJsonObject }
            assertEquals(listOf(1, 1), jobs.map { it["filesCount"].asInt })
            assertTrue(jobs.all { it["jobStatus"].asInt >= 2 }) // the app started each (InitiateColdJob)
        }
    }

    /** The store lists the server's products as Play offers them; a purchase the user backs out of grants nothing. */
    @Test
    fun storeListsProductsAndAPurchaseStaysUnpaid() {
        lateinit var play: PlayStore
        home("restore.store@example.com") { token ->
            val list = call("v1/Billings/ListStoreProducts", token, "{}".toRequestBody(json)).getAsJsonObject("data")
            play = PlayStore((list.getAsJsonArray("Monthly") + list.getAsJsonArray("Yearly")).map { it.asJsonObject })
            play.install()
        }.use {
            val tab = hasText("Store") and isSelectable()
            compose.runAppUntil { compose.onAllNodes(tab).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(tab).performClick()
            waitText("200 GB")
            compose.onNodeWithText("$1.99").assertExists()
            compose.onNodeWithText("200 GB").performClick()
            waitText("Subscribe")
            compose.onNodeWithText("Subscribe").performClick()
            play.cancelPurchase()
            compose.waitForIdle()
            compose.onNodeWithText("Subscribe").assertExists() // still offered: the plan stays free
            val user = call("v1/users/GetFullUserInfo?info_type=1", token("restore.store@example.com"), null)
                .getAsJsonObject("data").getAsJsonObject("user")
            assertFalse(user["isSubscribe"].asBoolean)
        }
    }
}
