/*
 * The README's start command (not a test: surefire runs it only when named):
 *   mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the server replacement (stubserver) on this machine and points the app's base URLs at it,
 * then starts the app under Robolectric as a user's launch does: GCloudApp.onCreate, then the
 * activity that the launcher intent resolves to (MainActivity). Prints the first screen's text and
 * writes a PNG of it to target/start.png.
 */
package launcher

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.obrono.gcloudbackup.GCloudApp
import stubserver.StubServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp::class) // the manifest's application (unit tests run on a plain one)
class AppStart {

    companion object {
        private val server: StubServer = StubServer.start(0, Files.createTempDirectory("stubserver").toFile()).also {
            System.setProperty("gcloud.api.url", it.apiUrl())
            System.setProperty("gcloud.legacy.url", it.url())
            System.setProperty("gcloud.intelli.url", it.intelliUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        // frame by frame, so that the first screen's effects and animations run: 5 s of app time
        repeat(300) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

        println("app: ${app.javaClass.name}, screen: ${activity.javaClass.name} (server ${server.url()})")
        val root = activity.window.decorView
        composeRoots(root).forEach { println(texts(it.semanticsOwner.unmergedRootSemanticsNode).joinToString("\n")) }

        val png = File("target/start.png")
        png.parentFile.mkdirs()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.EditableText)?.text,
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "[$it]" },
        ) + node.children.flatMap { texts(it) }
}
