package com.obrono.gcloudbackup

import android.app.Activity
import android.app.LocaleManager
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.text.format.Formatter
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obrono.gcloudbackup.service.MyFirebaseMessagingService
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The account's jobs (settings, devices, statistics, notifications, rewards, family, push, deep link) from the launcher. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp::class)
class AccountJobsTest {
    // effects resume on the main thread, as the app's LaunchedEffects do on a phone (the default
    // test dispatcher resumes them on the thread of whatever they awaited, e.g. DataStore's, and
    // the deep link's navigate then throws "must be called on the main thread")
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            LaunchedApp.start()
        }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String, timeoutMillis: Long = 30_000) =
        try { compose.runAppUntil(timeoutMillis) { shown(text) } } catch (e: IllegalStateException) { dump(); throw e }

    /** Signed in (the permissions granted), data selection saved as it stands: the home screen. */
    private fun home(email: String, register: Boolean = true): ActivityScenario<Activity> {
        LaunchedApp.grantPermissions()
        val scenario = LaunchedApp.signIn(compose, email, register = register)
        // Save again, as a user does, while the screen still fills its choices in ("Select at least one ...")
        for (attempt in 1..6) {
            compose.onNodeWithText("Save").performClick()
            try {
                compose.runAppUntil(5_000) { compose.onAllNodesWithContentDescription("Open menu").fetchSemanticsNodes().isNotEmpty() }
                return scenario
            } catch (e: IllegalStateException) {
                if (attempt == 6) { dump(); throw e }
            }
        }
        error("not reached")
    }

    /** Taps the item (a row of a scrolling list, off screen or not). */
    private fun tap(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    private fun drawer(item: String) {
        compose.onNodeWithContentDescription("Open menu").performClick()
        compose.runAppUntil { shown(item) }
        tap(item)
    }

    private fun dump() = println(compose.onRoot(useUnmergedTree = true).printToString())

    @Test
    fun languageChangeIsStoredAndApplied() {
        home("language@example.com").use {
            drawer("Settings")
            waitFor("App language")
            tap("App language")
            waitFor("Français")
            compose.onNodeWithText("Français").performClick()
            waitFor("The app will restart in French.")
            compose.onNodeWithText("OK").performClick()
            val locales = LaunchedApp.app.getSystemService(LocaleManager::class.java)!!
            compose.runAppUntil { !locales.applicationLocales.isEmpty }
            assertEquals("fr", locales.applicationLocales[0].language)
            assertEquals("fr", LaunchedApp.app.getSharedPreferences("gcloud_user_preferences", 0).getString("settings_app_language", null))
            // the phone's system applies the app's languages and restarts its screen (Robolectric only stores them)
            RuntimeEnvironment.setQualifiers("+fr")
            it.recreate()
            waitFor("Langue de l'application")
            compose.onNodeWithText("Español").performClick()
            waitFor("L'application va redémarrer en Spanish.")
            compose.onNodeWithText("Annuler").performClick()
            compose.onNodeWithContentDescription("Retour").performClick()
            waitFor("Se déconnecter") // the settings screen, in French
            compose.onNodeWithContentDescription("Retour").performClick()
            compose.runAppUntil { compose.onAllNodesWithContentDescription("Ouvrir le menu").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("Ouvrir le menu").performClick()
            waitFor("Forfait familial") // the drawer
        }
    }

    @Test
    fun manageDevicesListsTheServersDevicesAndDisconnectsOne() {
        val account = Account("devices@example.com")
        val tablet = account.call("devices/CreateDevice", account.json("""{"deviceName":"Old tablet","imei":"tablet-1","sn":"tablet-1"}"""))
            .getAsJsonObject("data").get("deviceId").asString
        account.call("devices/UpdateBackupDevice", account.json("""{"deviceID":$tablet,"unset":false}"""))
        home("devices@example.com", register = false).use {
            drawer("Settings")
            waitFor("Manage devices")
            tap("Manage devices")
            waitFor("Old tablet")
            compose.onNodeWithText("Old tablet").performClick()
            compose.onNodeWithText("Disconnect").performClick()
            compose.runAppUntil { compose.onAllNodesWithText("Disconnect").fetchSemanticsNodes().size > 1 }
            compose.onAllNodesWithText("Disconnect")[1].performClick()
            compose.runAppUntil {
                account.userInfo().getAsJsonArray("machines").map { it.asJsonObject }
                    .single { it.get("deviceID").asString == tablet }.get("isBackUp").asBoolean.not()
            }
        }
    }

    @Test
    fun statisticsShowTheAccountsNumbers() {
        val account = Account("stats@example.com")
        val device = account.call("devices/CreateDevice", account.json("""{"deviceName":"Web","imei":"web-1","sn":"web-1"}"""))
            .getAsJsonObject("data").get("deviceId").asString
        val photo = ByteArray(3000) { it.toByte() }
        account.call("files/UploadFile", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("fileDeviceID", device).addFormDataPart("path", "/DCIM/Camera/beach.jpg")
            .addFormDataPart("fileSize", "${photo.size}").addFormDataPart("chunkOffset", "0")
            .addFormDataPart("fileModificationDate", "1700000000000").addFormDataPart("fileType", "2")
            .addFormDataPart("isLast", "true")
            .addFormDataPart("file", "beach.jpg", photo.toRequestBody("image/jpeg".toMediaType())).build())
        home("stats@example.com", register = false).use {
            compose.onNodeWithContentDescription("Open menu").performClick()
            compose.runAppUntil { shown("Store") }
            // the drawer's storage card
            compose.onNode(hasText("used of", substring = true)).performSemanticsAction(SemanticsActions.OnClick)
            val size = Formatter.formatShortFileSize(LaunchedApp.app, photo.size.toLong())
            waitFor("1 · $size")
        }
    }

    @Test
    fun notificationsListShowsTheServersNotifications() {
        home("news@example.com").use {
            compose.onNodeWithContentDescription("Notifications").performClick()
            waitFor("Welcome")
        }
    }

    @Test
    fun earnFreeSpaceCollectsAReward() {
        val account = Account("earn@example.com")
        home("earn@example.com", register = false).use {
            drawer("Invite and earn")
            waitFor("Collect")
            compose.onAllNodesWithText("Collect")[0].performClick()
            waitFor("Collected")
            assertEquals(listOf(3), account.userInfo().getAsJsonObject("user").getAsJsonArray("redeemed_rewards").map { it.asInt })
        }
    }

    @Test
    fun familyPlanJoinWithAnInvitation() {
        val owner = Account("owner@example.com")
        LaunchedApp.server.acceptPurchaseToken("family-token-1", "family_2tb_monthly")
        owner.call("billings/Purchase", owner.json("""{"productID":"family_2tb_monthly","purchaseToken":"family-token-1","purchaseType":0}"""))
        val code = owner.call("family/plan").get("referral_code").asString
        home("member@example.com").close()
        val invitation = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.gcloudbackup.com/family/$code"))
            .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(LaunchedApp.app.packageName)
        ActivityScenario.launch<Activity>(invitation).use {
            waitFor("Join family plan")
            compose.onNodeWithText("Join family plan").performClick()
            waitFor("Welcome to the family plan")
            assertEquals(listOf("Test User"), owner.call("family/plan").getAsJsonArray("members").map { it.asJsonObject.get("name").asString })
        }
    }

    @Test
    fun pushMessagePostsItsNotification() {
        LaunchedApp.grantPermissions()
        // Firebase hands a message to the service that the package resolves for its messaging event
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(LaunchedApp.app.packageName)
        assertEquals(MyFirebaseMessagingService::class.java.name, LaunchedApp.app.packageManager.resolveService(event, 0)!!.serviceInfo.name)
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java, event).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m-1")
            .setData(mapOf("title" to "Storage almost full", "message" to "Free some space", "send_type" to "74")).build())
        val posted = shadowOf(LaunchedApp.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Storage almost full", posted.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals("https://www.gcloudbackup.com/open-store", shadowOf(posted.contentIntent).savedIntent.dataString)
    }

    @Test
    fun deepLinkOpensItsScreen() {
        home("deeplink@example.com").close()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.gcloudbackup.com/manage-devices"))
            .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(LaunchedApp.app.packageName)
        ActivityScenario.launch<Activity>(link).use {
            waitFor("Manage devices")
            compose.onNodeWithText("Disconnect").assertExists()
        }
    }
}

/** The server replacement's API as another client of the account (the owner's phone, the web) calls it. */
private class Account(val email: String, password: String = "secret1") {
    private val http = OkHttpClient()
    private val base = LaunchedApp.server.url().trimEnd('/') + "/api/v1/"
    private var token: String? = null

    init {
        LaunchedApp.registerAccount(email, password)
        token = call("authentication/Authenticate", json("""{"user":{"userName":"$email","password":"$password"}}""")).get("token").asString
    }

    fun json(text: String): RequestBody = text.toRequestBody("application/json".toMediaType())

    fun call(path: String, body: RequestBody? = null): JsonObject {
        val request = Request.Builder().url(base + path).apply {
            token?.let { header("Authorization", "Bearer $it") }
            if (body != null) post(body)
        }.build()
        http.newCall(request).execute().use {
            val text = it.body!!.string()
            check(it.isSuccessful) { "$path: ${it.code} $text" }
            return JsonParser.parseString(text).asJsonObject
        }
    }

    fun userInfo(): JsonObject = call("users/GetFullUserInfo?info_type=0").getAsJsonObject("data")
}
