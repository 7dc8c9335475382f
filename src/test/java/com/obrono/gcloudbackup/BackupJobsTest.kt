package com.obrono.gcloudbackup

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.ContactsContract
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp::class)
class BackupJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            LaunchedApp.start()
            LaunchedApp.freshProcess()
        }

        /** What the server holds for [email] at [path] (GET, or POST of [json]), over its API as another of the user's devices would. */
        fun serverGet(email: String, path: String, json: String? = null): JsonObject {
            fun call(request: Request.Builder) = OkHttpClient().newCall(request.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
            val login = """{"user":{"userName":"$email","password":"secret1"}}""".toRequestBody("application/json".toMediaType())
            val token = call(Request.Builder().url(LaunchedApp.server.apiUrl() + "v1/authentication/Authenticate").post(login))["token"].asString
            return call(Request.Builder().url(LaunchedApp.server.apiUrl() + path).header("Authorization", "Bearer $token")
                .apply { json?.let { post(it.toRequestBody("application/json".toMediaType())) } })
        }
    }

    @After
    fun newProcess() = LaunchedApp.freshProcess()

    /**
     * A phone's content provider (media store, contacts) as the app queries it: one SQLite table per
     * URI path, a column for each name written or asked for.
     */
    class PhoneProvider : ContentProvider() {
        private val db: SQLiteDatabase = SQLiteDatabase.create(null)
        override fun onCreate() = true
        private fun table(uri: Uri) = uri.pathSegments.filter { s -> !s.all(Char::isDigit) }.joinToString("_")
        private fun <T> withSchema(table: String, block: () -> T): T {
            repeat(50) {
                try { return block() } catch (e: SQLiteException) {
                    val column = Regex("no such column: (\\w+)").find(e.message.orEmpty())?.groupValues?.get(1)
                    when {
                        column != null -> db.execSQL("ALTER TABLE $table ADD COLUMN $column")
                        e.message.orEmpty().contains("no such table") -> db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY)")
                        else -> throw e
                    }
                }
            }
            error("schema of $table")
        }
        override fun insert(uri: Uri, values: ContentValues?): Uri = withSchema(table(uri)) {
            // a picture the app adds is kept in the phone's Pictures, as the media store keeps it
            if (!values!!.containsKey("_data") && values.containsKey("_display_name")) values.put("_data",
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), values.getAsString("_display_name")).path)
            values.keySet().forEach { c -> runCatching { db.execSQL("ALTER TABLE ${table(uri)} ADD COLUMN $c") } }
            ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values))
        }
        /** The rows [selection] picks, within the one row a URI ending in an id names. */
        private fun where(uri: Uri, selection: String?) = listOfNotNull(selection?.let { "($it)" },
            uri.lastPathSegment?.toLongOrNull()?.let { "_id = $it" }).joinToString(" AND ").ifEmpty { null }
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            withSchema(table(uri)) { db.query(table(uri), projection, where(uri, selection), args, null, null, sort) }
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) =
            withSchema(table(uri)) { db.update(table(uri), values, where(uri, selection), args) }
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = withSchema(table(uri)) {
            // the media store deletes the files of the rows it deletes
            if (uri.authority == MediaStore.AUTHORITY) query(uri, arrayOf("_data"), selection, args, null).use { c ->
                while (c.moveToNext()) c.getString(0)?.let { File(it).delete() }
            }
            db.delete(table(uri), where(uri, selection), args)
        }
        override fun getType(uri: Uri): String? = null
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val path = query(uri, arrayOf("_data"), null, null, null).use { it.moveToFirst(); it.getString(0) }
            return ParcelFileDescriptor.open(File(path).apply { parentFile!!.mkdirs() }, ParcelFileDescriptor.parseMode(mode))
        }
    }

    /** The phone's media store and address book, readable by the app. */
    private val media = Robolectric.setupContentProvider(PhoneProvider::class.java, MediaStore.AUTHORITY)
    private val contacts = Robolectric.setupContentProvider(PhoneProvider::class.java, ContactsContract.AUTHORITY)

    init {
        shadowOf(LaunchedApp.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_MEDIA_IMAGES)
    }

    /** A contact with a name and a phone number, as the contacts provider lists it. */
    private fun addContact(given: String, family: String, phone: String) {
        val id = contacts.insert(ContactsContract.Contacts.CONTENT_URI, ContentValues().apply { put("display_name", "$given $family") })!!.lastPathSegment
        contacts.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues().apply {
            put("_id", id); put("contact_id", id); put("account_type", "com.google"); put("account_name", "me@example.com"); put("deleted", 0); put("version", 1)
        })
        fun data(mime: String, vararg values: Pair<String, String>) = contacts.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put("raw_contact_id", id); put("contact_id", id); put("mimetype", mime); put("display_name", "$given $family")
            (1..15).forEach { putNull("data$it") }; values.forEach { (k, v) -> put(k, v) }
        })
        data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1" to "$given $family", "data2" to given, "data3" to family)
        data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1" to phone, "data2" to "2")
    }

    private fun runWork() = compose.runWork { it.getWorkInfosByTag("chained_backup").get() }

    /** Signs in and saves the data selection with contacts ticked, as a user would, to reach home. */
    private fun signInToHome(email: String) = LaunchedApp.signIn(compose, email).also {
        compose.runAppUntil { compose.onAllNodesWithText("All photos").fetchSemanticsNodes().isNotEmpty() } // the stored choices loaded
        // the rows' checkboxes: photos, videos, music, documents, contacts ...
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Contacts")))[4].performScrollTo().performClick()
        compose.onNodeWithText("Save").performClick()
        compose.runAppUntil { compose.onAllNodesWithText("Albums").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Saving the first data selection starts a backup (contacts go up at most once a day); a photo
     * taken after it goes up with Backup now, and the home gallery lists it.
     */
    @Test
    fun firstBackupUploadsTheContactsAndBackupNowAPhoto() {
        LaunchedApp.grantPermissions()
        addContact("Ada", "Lovelace", "+44 20 7946 0000")
        signInToHome("backup@example.com").use {
            runWork()
            media.takePhoto("IMG_20260101_101500.jpg")
            compose.runAppUntil { compose.onAllNodesWithText("Backup now").fetchSemanticsNodes().isNotEmpty() }
            Thread.sleep(3_000) // a new backup may start 3 s after the last one started
            compose.onNodeWithText("Backup now").performClick()
            runWork()
            val files = serverGet("backup@example.com", "v1/files/GetUserFiles").getAsJsonArray("files").map { it.asJsonObject }
            assertEquals(listOf("IMG_20260101_101500.jpg"), files.filter { it["fileType"].asInt == 2 }.map { it["name"].asString })
            assertEquals(1, files.count { it["fileType"].asInt == 7 && it["size"].asLong > 0 }) // the contacts
            compose.onNodeWithText("Images").performClick()
            // the photo's tile (its bytes are no picture, so the loader shows its placeholder)
            compose.runAppUntil { compose.onAllNodesWithContentDescription("Image unavailable").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    /** The contacts file that the first backup uploads holds each contact's phone number, not only the name. */
    @Test
    fun backedUpContactsHoldTheirPhoneNumbers() {
        LaunchedApp.grantPermissions()
        addContact("Grace", "Hopper", "+1 202 555 0147")
        signInToHome("contacts@example.com").use {
            runWork()
            val contacts = serverGet("contacts@example.com", "v1/files/GetUserFiles").getAsJsonArray("files").map { it.asJsonObject }.single { it["fileType"].asInt == 7 }
            val link = serverGet("contacts@example.com", "v1/files/DownloadFiles", """{"files":[{"fileId":${contacts["id"]}}]}""")
            val vcard = OkHttpClient().newCall(Request.Builder().url(link.getAsJsonArray("files")[0].asJsonObject["url"].asString).build()).execute().use { it.body!!.string() }
            assertTrue(vcard, vcard.contains("Hopper") && vcard.contains("+1 202 555 0147"))
        }
    }

    /** An album made from the Albums tab, then a backed-up photo added to it from the gallery. */
    @Test
    fun albumCreateAndAdd() {
        LaunchedApp.grantPermissions()
        media.takePhoto("IMG_20260102_090000.jpg")
        signInToHome("album@example.com").use {
            runWork()
            compose.runAppUntil { compose.onAllNodesWithContentDescription("Image unavailable").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Albums").performClick()
            compose.runAppUntil { compose.onAllNodesWithText("Create album").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Create album").performClick()
            compose.runAppUntil { compose.onAllNodesWithText("Album Name *").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Album Name *").performTextInput("Trip")
            compose.onNodeWithText("Create").performClick()
            compose.runAppUntil { compose.onAllNodesWithText("Add to album").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Add to album").performClick()
            compose.runAppUntil {
                compose.onAllNodesWithText("0 selected").fetchSemanticsNodes().isNotEmpty() &&
                    compose.onAllNodesWithContentDescription("Image unavailable").fetchSemanticsNodes().isNotEmpty()
            }
            // the photo's tile (one record of the backed-up photo, under the server's id)
            compose.onAllNodesWithContentDescription("Image unavailable")[0].performClick()
            compose.runAppUntil { compose.onAllNodesWithText(" Add to album").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(" Add to album").performClick()
            compose.runAppUntil { compose.onAllNodesWithText("1 items").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Trip").assertExists()
            val album = serverGet("album@example.com", "v1/albums/GetUserAlbums").getAsJsonArray("albums").single().asJsonObject
            assertEquals("Trip", album["name"].asString)
            assertEquals(1, album["photos_count"].asInt)
        }
    }

    /**
     * A backed-up photo selected in the home gallery (long press) is shared by link from the selection
     * bar's Share sheet; the Shared links screen (drawer) lists the link, and deactivating it there
     * turns it off on the server and empties the list.
     */
    @Test
    fun shareLinkCreateAndDeactivate() {
        LaunchedApp.grantPermissions()
        media.takePhoto("IMG_20260103_120000.jpg")
        fun serverLinks() = serverGet("share@example.com", "v1/sharelinks/GetUserShareLinks").getAsJsonArray("share_links").map { it.asJsonObject }
        signInToHome("share@example.com").use { scenario ->
            runWork()
            compose.runAppUntil { compose.onAllNodesWithContentDescription("Image unavailable").fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithContentDescription("Image unavailable")[0].performTouchInput { longClick() }
            compose.runAppUntil { compose.onAllNodesWithText("1 selected").fetchSemanticsNodes().isNotEmpty() }
            // the selection bar's first button: the icon above its label "Share"
            compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Share")))[0].performClick()
            compose.runAppUntil { compose.onAllNodesWithText("Share link").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Share link").performClick()
            compose.runAppUntil { serverLinks().isNotEmpty() }
            val link = serverLinks().single()
            assertEquals(1, link["files_count"].asInt)
            // the link handed to the system's share chooser carries the server's token
            var chooser: Intent? = null
            compose.runAppUntil {
                scenario.onActivity { a -> chooser = generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER } ?: chooser }
                chooser != null
            }
            val text = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            assertEquals(link["share_token"].asString, text.substringAfterLast('/'))
            // the drawer's card as it slides open is filled (not empty until the opening's reload), then
            // shows the used space of the total after the backup
            compose.onNodeWithText("0 B used of 0 B").assertDoesNotExist()
            compose.onNodeWithContentDescription("Open menu").performClick()
            compose.runAppUntil { compose.onAllNodesWithText("4.1 kB used of 5.4 GB").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Shared links").performClick()
            compose.runAppUntil { compose.onAllNodesWithText("1 files").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Deactivate").performClick()
            compose.onNode(hasText("Deactivate") and hasAnyAncestor(isDialog())).performClick()
            compose.runAppUntil { compose.onAllNodesWithText("No shared links").fetchSemanticsNodes().isNotEmpty() }
            assertFalse(serverLinks().single()["is_active"].asBoolean)
        }
    }
}

/** A photo taken with the phone's camera ([bytes] its file), as the phone's media store (this provider) lists it. */
fun ContentProvider.takePhoto(name: String, bytes: ByteArray = ByteArray(4096) { it.toByte() }): File {
    val photo = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/$name")
        .apply { parentFile!!.mkdirs(); writeBytes(bytes) }
    val last = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("MAX(_id)"), null, null, null)!!.use { it.moveToFirst(); it.getLong(0) }
    insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
        put(MediaStore.Images.Media._ID, maxOf(last, 100_000) + 1) // a phone's media ids run high
        put(MediaStore.Images.Media.DISPLAY_NAME, photo.name); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        put(MediaStore.Images.Media.SIZE, photo.length()); put(MediaStore.Images.Media.DATA, photo.absolutePath)
        put(MediaStore.Images.Media.DATE_ADDED, photo.lastModified() / 1000); put(MediaStore.Images.Media.DATE_MODIFIED, photo.lastModified() / 1000)
        put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/")
    })
    return photo
}
