package com.obrono.gcloudbackup

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.core.content.FileProvider
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.click
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.abs
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowEnvironment

/** The home gallery's photos and the photo viewer's actions on them, from the launcher. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp::class)
class GalleryJobsTest {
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

    /** A button of the selection bar: the icon above its [label]. */
    private fun barButton(label: String): SemanticsNodeInteraction {
        val x = compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.center.x
        val buttons = compose.onAllNodes(hasClickAction() and hasAnySibling(hasText(label)))
        return buttons[buttons.fetchSemanticsNodes().indexOfFirst { abs(it.boundsInRoot.center.x - x) < 1f }]
    }

    /**
     * Three photos backed up are three tiles that show their pictures at once; Favorite in the viewer and on two tiles picked in the grid
     * sets the flag on the server; Send files hands the photo to the system's chooser; Download of the
     * two picked queues requests for their server download links; Restore original writes a photo
     * deleted from the phone back, with the same bytes.
     */
    @Test
    fun galleryActions() {
        val email = "gallery@example.com"
        val (photos, scenario) = phone.backedUp(email)
        fun favourites() = phone.serverFiles(email).count { it["isFavorite"].asBoolean }
        scenario.use {
            assertEquals(3, phone.tiles().fetchSemanticsNodes().size)
            runAppFor(3)
            assertEquals(0, compose.onAllNodesWithContentDescription("Image unavailable").fetchSemanticsNodes().size)
            phone.tiles()[0].performClick()
            compose.runAppUntil { compose.onAllNodes(isRoot()).fetchSemanticsNodes().size > 1 }
            compose.onNodeWithContentDescription("Favorite").performClick()
            compose.runAppUntil { favourites() == 1 }
            compose.onNodeWithContentDescription("Share").performClick()
            phone.waitText("Send files")
            compose.onNodeWithText("Send files").performClick()
            var chooser: Intent? = null
            compose.runAppUntil {
                scenario.onActivity { a -> chooser = generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER } ?: chooser }
                chooser != null
            }
            val sent = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            val stream = sent.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
            assertTrue(stream.toString(), photos.any { it.name == stream.lastPathSegment })
            androidx.test.espresso.Espresso.pressBack()
            compose.runAppUntil { compose.onAllNodes(isRoot()).fetchSemanticsNodes().size == 1 }
            phone.tiles()[1].performTouchInput { longClick() }
            phone.waitText("1 selected")
            phone.tiles()[2].performClick()
            phone.waitText("2 selected")
            barButton("More").performClick()
            phone.waitText("Add to favorites")
            compose.onNodeWithText("Add to favorites").performClick()
            compose.runAppUntil { favourites() == 3 }
            barButton("Download").performClick()
            compose.runAppUntil { shadowOf(LaunchedApp.app.getSystemService(DownloadManager::class.java)).requestCount == 2 }
            val ids = phone.serverFiles(email).joinToString(",") { """{"fileId":${it["id"]}}""" }
            val links = BackupJobsTest.serverGet(email, "v1/files/DownloadFiles", """{"files":[$ids]}""")
                .getAsJsonArray("files").map { it.asJsonObject["url"].asString }
            val requested = phone.completeDownloads().map { shadowOf(it).uri.toString() }
            assertEquals(2, requested.distinct().size)
            assertTrue(requested.toString(), links.containsAll(requested))
            // the photos deleted from the phone (by another app): Restore original writes one back
            val originals = photos.associate { it.path to it.readBytes() }
            photos.forEach { it.delete() }
            phone.tiles()[0].performClick()
            compose.runAppUntil { compose.onAllNodes(isRoot()).fetchSemanticsNodes().size > 1 }
            compose.onNodeWithContentDescription("More options").performClick()
            compose.onNodeWithText("Download").performClick()
            phone.waitText("Restore original")
            compose.onNodeWithText("Restore original").performClick()
            compose.runAppUntil { shadowOf(LaunchedApp.app.getSystemService(DownloadManager::class.java)).requestCount == 3 }
            val restored = File(shadowOf(phone.completeDownloads().single()).destination.path!!)
            assertArrayEquals(originals[restored.path], restored.readBytes())
        }
    }

    /** Runs the app for [seconds] of its own time (each turn of runAppUntil moves its clocks 0.1 s). */
    private fun runAppFor(seconds: Int) {
        var turns = 0
        compose.runAppUntil(60_000) { ++turns > seconds * 10 }
    }

    /** Delete everywhere, on the delete sheet a Delete button opened; its 15 s countdown runs out, or is undone. */
    private fun deleteEverywhere(undo: Boolean) {
        phone.waitText("Delete everywhere", substring = true)
        compose.onNodeWithText("Delete everywhere", substring = true).performClick()
        confirmDelete("Delete everywhere", undo)
    }

    /** The delete sheet's Delete under [option]; its 15 s countdown runs out, or is undone. */
    private fun confirmDelete(option: String, undo: Boolean = false) {
        val sheet = hasAnyAncestor(hasAnyDescendant(hasText(option, substring = true)))
        compose.onAllNodesWithText("Delete", useUnmergedTree = true).filterToOne(sheet).performClick()
        phone.waitText("Undo")
        if (undo) compose.onNodeWithText("Undo").performClick()
        runAppFor(16)
    }

    /**
     * Delete everywhere, from the grid's selection and from the viewer: Undo during the countdown keeps
     * the photos; once it has run out they are gone from the phone, the server and the grid.
     */
    @Test
    fun deleteWithCountdown() {
        val email = "delete@example.com"
        val (photos, scenario) = phone.backedUp(email)
        fun kept(count: Int) {
            try { // the delete's calls and the grid's refresh end
                compose.runAppUntil { phone.serverFiles(email).size == count && phone.tiles().fetchSemanticsNodes().size == count }
            } catch (e: IllegalStateException) {
            }
            assertEquals(count, phone.serverFiles(email).size)
            assertEquals(count, phone.tiles().fetchSemanticsNodes().size)
            assertEquals(count, photos.count { it.exists() })
        }
        scenario.use {
            phone.tiles()[1].performTouchInput { longClick() }
            phone.waitText("1 selected")
            phone.tiles()[2].performClick()
            phone.waitText("2 selected")
            for (undo in listOf(true, false)) {
                barButton("More").performClick()
                phone.waitText("Delete")
                compose.onNodeWithText("Delete").performClick()
                deleteEverywhere(undo)
                kept(if (undo) 3 else 1)
            }
            phone.tiles()[0].performClick()
            compose.runAppUntil { compose.onAllNodes(isRoot()).fetchSemanticsNodes().size > 1 }
            for (undo in listOf(true, false)) {
                // the controls hide 7 s after showing: a tap on the photo brings them back
                if (!undo) compose.onAllNodes(isRoot())[1].performTouchInput { click() }
                compose.onNodeWithContentDescription("Delete").performClick()
                deleteEverywhere(undo)
                kept(if (undo) 1 else 0)
            }
        }
    }

    /**
     * Delete from cloud of two photos that are only in the cloud (from the old phone): once its countdown
     * has run out they are gone from the server and from the grid, also on the next start.
     */
    @Test
    fun deleteFromCloud() {
        val email = "cloud.delete@example.com"
        LaunchedApp.registerAccount(email, "secret1")
        val token = LaunchedApp.token(email)
        repeat(2) { LaunchedApp.upload(token, "/storage/emulated/0/DCIM/Camera/IMG_2024010${it + 1}_100000.jpg", 2, ByteArray(2048)) }
        LaunchedApp.signIn(compose, email, register = false).use {
            phone.waitText("All photos")
            compose.onNodeWithText("Save").performClick()
            phone.waitText("Albums")
            compose.runWork { it.getWorkInfosByTag("chained_backup").get() } // its first sync lists the photos
            compose.runAppUntil { phone.tiles().fetchSemanticsNodes().size == 2 }
            phone.tiles()[0].performTouchInput { longClick() }
            phone.tiles()[1].performClick()
            phone.waitText("2 selected")
            barButton("More").performClick()
            phone.waitText("Delete")
            compose.onNodeWithText("Delete").performClick()
            confirmDelete("Delete from cloud")
            assertEquals(0, phone.serverFiles(email).size)
            assertEquals(0, phone.tiles().fetchSemanticsNodes().size)
        }
        LaunchedApp.freshProcess()
        LaunchedApp.launch().use {
            phone.waitText("Albums")
            runAppFor(3)
            assertEquals(0, phone.tiles().fetchSemanticsNodes().size)
        }
    }

    /** Edit in the viewer of the photo of tile [tile]: the editor the app starts (its intent). */
    private fun edit(scenario: ActivityScenario<Activity>, tile: Int): Intent {
        phone.tiles()[tile].performClick()
        compose.runAppUntil { compose.onAllNodes(isRoot()).fetchSemanticsNodes().size > 1 }
        compose.onNodeWithContentDescription("Edit").performClick()
        var editor: Intent? = null
        compose.runAppUntil {
            phone.completeDownloads()
            scenario.onActivity { a -> editor = generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.component?.className?.endsWith("PhotoEditorActivity") == true } ?: editor }
            editor != null
        }
        return editor!!
    }

    /** A sticker placed from the editor's Stickers picker. */
    private fun sticker(emoji: String) {
        compose.onNodeWithContentDescription("Stickers").performClick()
        compose.runAppUntil { compose.onAllNodes(hasClickAction() and hasText(emoji)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasClickAction() and hasText(emoji)).performClick()
    }

    /**
     * Edit from the viewer opens the editor on a photo that is on the phone, and on one that is only in
     * the cloud once its download is done; a sticker erased, another placed and Save add the edited
     * picture to the phone's pictures with the sticker drawn in; Close leaves without saving.
     */
    @Test
    fun editAndSave() {
        val (photos, scenario) = phone.backedUp("edit@example.com")
        fun edited() = phone.media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_data"), "_display_name LIKE 'edited_%'", null, null)!!
            .use { c -> List(c.count) { c.moveToNext(); File(c.getString(0)) } }
        scenario.use {
            val onPhone = edit(scenario, 0)
            val original = photos.single { it.name == onPhone.getStringExtra("imageUri")!!.substringAfterLast('/') }
            ActivityScenario.launch<Activity>(onPhone).use { saving ->
                compose.runAppUntil { compose.onAllNodesWithContentDescription("Stickers").fetchSemanticsNodes().isNotEmpty() }
                sticker("\uD83D\uDE00")
                compose.onNodeWithContentDescription("Eraser").performClick()
                compose.onNodeWithText("\uD83D\uDE00").performClick()
                compose.runAppUntil { compose.onAllNodesWithText("\uD83D\uDE00").fetchSemanticsNodes().isEmpty() }
                compose.onNodeWithContentDescription("Exit Eraser").performClick()
                sticker("\uD83D\uDD25")
                lateinit var editor: Activity
                saving.onActivity { editor = it }
                compose.onNodeWithContentDescription("Save").performClick()
                // the editor finishes once the picture is written (its row is in the store before that)
                compose.runAppUntil { editor.isFinishing }
            }
            val saved = BitmapFactory.decodeFile(edited().single().path)
            val before = BitmapFactory.decodeFile(original.path)
            fun far(a: Int, b: Int) = listOf(Color::red, Color::green, Color::blue).any { abs(it(a) - it(b)) > 40 } // beyond JPEG's noise
            val changed = (0 until saved.width).sumOf { x -> (0 until saved.height).count { y -> far(saved.getPixel(x, y), before.getPixel(x, y)) } }
            assertTrue("sticker drawn: $changed pixels", changed in 1 until saved.width * saved.height / 4)
            ActivityScenario.launch<Activity>(onPhone).use { closing ->
                compose.runAppUntil { compose.onAllNodesWithContentDescription("Stickers").fetchSemanticsNodes().isNotEmpty() }
                sticker("\uD83D\uDE00")
                lateinit var editor: Activity
                closing.onActivity { editor = it }
                compose.onNodeWithContentDescription("Close").performClick()
                compose.runAppUntil { editor.isFinishing }
            }
            assertEquals(1, edited().size)
            // another photo, deleted from the phone: downloaded first, then edited
            androidx.test.espresso.Espresso.pressBack()
            val deleted = photos.filter { it != original }.associate { it.name to it.readBytes() }
            deleted.keys.forEach { name -> photos.single { it.name == name }.delete() }
            val fromCloud = edit(scenario, 1)
            val name = fromCloud.getStringExtra("imageUri")!!.substringAfterLast('/')
            assertArrayEquals(deleted[name], File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).readBytes())
        }
    }
}

/**
 * The phone of a user whose photos are backed up, for the launcher tests of the gallery and the archive:
 * its media store, its shared storage and download manager, the app's gallery tiles.
 */
class BackedUpPhone(private val compose: ComposeTestRule) {
    val media = Robolectric.setupContentProvider(BackupJobsTest.PhoneProvider::class.java, MediaStore.AUTHORITY)

    init {
        shadowOf(LaunchedApp.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        LaunchedApp.grantPermissions()
        // as on a phone, Download, Pictures ... lie in the shared storage (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // a new process's FileProvider reads its roots anew (its static cache holds an earlier test's directories)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * A real JPEG, a colour fading to yellow, whose thumbnail's base64 holds a "+" as photos' do (drawn
     * here before the app starts: Robolectric's graphics start once, on this thread).
     */
    private fun jpeg(color: Int): ByteArray {
        val fade = Paint().apply { shader = LinearGradient(0f, 0f, 32f, 48f, color, Color.YELLOW, Shader.TileMode.CLAMP) }
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { Canvas(this).drawPaint(fade) }
        bitmap.copyPixelsToBuffer(ByteBuffer.allocate(bitmap.byteCount))
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    fun waitText(text: String, substring: Boolean = false) =
        compose.runAppUntil { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** The gallery's photo tiles (the only nodes that take a long press). */
    fun tiles() = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick))

    /** Three photos taken, signed in, data selection saved (its backup runs): the home gallery. */
    fun backedUp(email: String): Pair<List<File>, ActivityScenario<Activity>> {
        val photos = listOf(Color.RED, Color.GREEN, Color.BLUE).mapIndexed { i, c -> media.takePhoto("IMG_2026010${i + 1}_100000.jpg", jpeg(c)) }
        val scenario = LaunchedApp.signIn(compose, email)
        waitText("All photos")
        compose.onNodeWithText("Save").performClick()
        waitText("Albums")
        compose.runWork { it.getWorkInfosByTag("chained_backup").get() }
        compose.runAppUntil { tiles().fetchSemanticsNodes().size >= 3 }
        return photos to scenario
    }

    fun serverFiles(email: String) =
        BackupJobsTest.serverGet(email, "v1/files/GetUserFiles").getAsJsonArray("files").map { it.asJsonObject }

    private var downloadsDone = 0

    /** The phone's download manager: each newly queued request is fetched into its destination and reported to the app. */
    fun completeDownloads(): List<DownloadManager.Request> {
        val manager = LaunchedApp.app.getSystemService(DownloadManager::class.java)
        val shadow = shadowOf(manager)
        return (downloadsDone until shadow.requestCount).map { id ->
            val request = shadow.getRequest(id.toLong())
            val queued = shadowOf(request)
            OkHttpClient().newCall(Request.Builder().url(queued.uri.toString()).build()).execute().use {
                File(queued.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(it.body!!.bytes())
            }
            queued.status = DownloadManager.STATUS_SUCCESSFUL
            LaunchedApp.app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(LaunchedApp.app.packageName).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id.toLong()))
            request
        }.also { downloadsDone = shadow.requestCount }
    }
}
