package com.obrono.gcloudbackup

import android.Manifest
import android.provider.ContactsContract
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Restore, archive restore and store jobs, from the launcher through the app against the server replacement. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp::class)
class RestoreJobsTest {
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

    private fun waitText(text: String) =
        compose.runAppUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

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

    private fun token(email: String) = call("v1/authentication/Authenticate", null,
        """{"user":{"userName":"$email","password":"secret1"}}""".toRequestBody(json))["token"].asString

    /** One call to the server's API (GET without a body). */
    private fun call(path: String, token: String?, body: RequestBody?): JsonObject {
        val request = Request.Builder().url(LaunchedApp.server.apiUrl() + path)
        body?.let { request.post(it) }
        token?.let { request.header("Authorization", "Bearer $it") }
        return OkHttpClient().newCall(request.build()).execute().use {
            val text = it.body!!.string()
            check(it.isSuccessful) { "$path: ${it.code} $text" }
            JsonParser.parseString(text).asJsonObject
        }
    }

    /** A file backed up from the user's old phone, sent as the app's chunked upload sends it; its id. */
    private fun upload(token: String, path: String, fileType: Int, content: ByteArray): Long {
        val device = call("v1/devices/CreateDevice", token,
            """{"imei":"old-phone","deviceName":"Old phone","manufacturer":"Acme","modelNo":"A1"}""".toRequestBody(json))
            .getAsJsonObject("data")["deviceId"].asString
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("fileDeviceID", device).addFormDataPart("path", path)
            .addFormDataPart("fileSize", content.size.toString()).addFormDataPart("chunkOffset", "0")
            .addFormDataPart("isLast", "true").addFormDataPart("fileType", fileType.toString())
            .addFormDataPart("fileModificationDate", "1699963200000")
            .addFormDataPart("file", path.substringAfterLast('/'), content.toRequestBody())
            .build()
        return call("v1/files/UploadFile", token, body).getAsJsonObject("file")["id"].asLong
    }

    /** Runs the app's file sync, as the system's job scheduler would once its network constraint holds. */
    private fun runSync() = compose.runWork(60_000) { it.getWorkInfosForUniqueWork("sync_files_work").get() }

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
            compose.onNodeWithContentDescription("Open menu").performClick()
            compose.onNodeWithText("Restore").performClick()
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

    @Test
    fun archiveRestoreJobListed() {
        home("restore.archive@example.com") { token ->
            val photo = upload(token, "/storage/emulated/0/DCIM/Camera/IMG_20190704_120000.jpg", 2, ByteArray(2048) { it.toByte() })
            LaunchedApp.server.openColdJob("restore.archive@example.com", true, photo)
        }.use {
            compose.onNodeWithContentDescription("Open menu").performClick()
            compose.onNodeWithText("Archive restore").performClick()
            waitText("Restore job #1")
            compose.onNodeWithText("Ready").assertExists()
            compose.onNodeWithText("Restore job #1").performClick()
            waitText("IMG_20190704_120000.jpg")
            compose.onNodeWithText("Job files").assertExists()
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
