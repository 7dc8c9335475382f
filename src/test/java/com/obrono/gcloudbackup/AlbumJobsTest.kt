package com.obrono.gcloudbackup

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.obrono.gcloudbackup.LaunchedApp.call
import com.obrono.gcloudbackup.LaunchedApp.token
import com.obrono.gcloudbackup.LaunchedApp.upload
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Album jobs from the launcher: an album shared by its public link, an album renamed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp::class)
class AlbumJobsTest {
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

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitText(text: String, timeoutMillis: Long = 30_000) = compose.runAppUntil(timeoutMillis) { shown(text) }

    /** The user's album "Trip" of a photo from the old phone, opened from the Albums tab once the first backup has synced it. */
    private fun openAlbum(email: String): ActivityScenario<Activity> {
        LaunchedApp.grantPermissions()
        LaunchedApp.registerAccount(email, "secret1")
        val token = token(email)
        val photo = upload(token, "/storage/emulated/0/DCIM/Camera/IMG_20240101_100000.jpg", 2, ByteArray(2048) { it.toByte() })
        call("v1/albums/CreateAlbum", token, """{"name":"Trip","file_ids":[$photo]}""".toRequestBody("application/json".toMediaType()))
        return LaunchedApp.signIn(compose, email, register = false).also {
            waitText("All photos")
            compose.onNodeWithText("Save").performClick()
            waitText("Albums")
            compose.runWork { it.getWorkInfosByTag("chained_backup").get() }
            compose.onNodeWithText("Albums").performClick()
            waitText("Trip", 60_000)
            compose.onNodeWithText("Trip").performClick()
            waitText("1 items")
        }
    }

    private fun serverAlbum(email: String) = call("v1/albums/GetUserAlbums", token(email), null).getAsJsonArray("albums").single().asJsonObject

    /** Activities the app started since the last look (the system's share chooser, a link opened). */
    private fun started(scenario: ActivityScenario<Activity>) =
        mutableListOf<Intent>().also { list -> scenario.onActivity { a -> generateSequence { shadowOf(a).nextStartedActivity }.forEach { list.add(it) } } }

    /**
     * The album's public link turned on from its options: the link shows with Share, Copy link and
     * Open, and opened it shows the album's photos.
     */
    @Test
    fun shareAnAlbumAndOpenItsLink() {
        val email = "album.share@example.com"
        lateinit var opened: Intent
        openAlbum(email).use { scenario ->
            compose.onNodeWithContentDescription("Album options").performClick()
            waitText("Delete")
            compose.onAllNodesWithText("Share").onLast().performClick()
            waitText("Share public link")
            compose.onNode(isToggleable()).performClick()
            waitText("Copy link")
            val link = "https://www.gcloudbackup.com/album/" + serverAlbum(email)["share_token"].asString
            compose.onNodeWithText(link).assertExists()
            started(scenario)
            compose.onAllNodesWithText("Share").onLast().performClick()
            val chooser = started(scenario).single { it.action == Intent.ACTION_CHOOSER }
            assertEquals(link, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
            compose.onNodeWithText("Copy link").performClick()
            assertEquals(link, LaunchedApp.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
            compose.onNodeWithText("Open").performClick()
            opened = started(scenario).single { it.action == Intent.ACTION_VIEW }
            assertEquals(link, opened.dataString)
        }
        // the link goes to the app (its host is the app's own)
        ActivityScenario.launch<Activity>(opened.setPackage(LaunchedApp.app.packageName)).use {
            waitText("1 items")
            compose.onNodeWithText("Trip").assertExists()
            compose.onNodeWithContentDescription("Image unavailable").assertExists() // the photo's tile
        }
    }

    /** The album renamed from its Edit screen: the server holds the new name and the open album shows it. */
    @Test
    fun renameAnAlbum() {
        val email = "album.rename@example.com"
        openAlbum(email).use {
            compose.onNodeWithContentDescription("Edit").performClick()
            waitText("Edit Album")
            compose.onNodeWithText("Trip").performTextReplacement("Summer trip")
            compose.onNodeWithText("Save").performClick()
            compose.runAppUntil { !shown("Edit Album") }
            waitText("Summer trip")
            assertEquals(false, shown("Trip"))
            assertEquals("Summer trip", serverAlbum(email)["name"].asString)
        }
    }
}
