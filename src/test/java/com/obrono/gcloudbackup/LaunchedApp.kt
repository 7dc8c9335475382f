package com.obrono.gcloudbackup

import android.app.Activity
import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer
import java.nio.file.Files
import java.time.Duration
import java.util.UUID

/**
 * The app as a user's launch starts it, for the tests of its jobs (@Config(application = GCloudApp::class)):
 * the server replacement on this machine, started once per test JVM ([start] in @BeforeClass, before the
 * app is created, so that the app's base URLs point at it), and the launcher intent.
 */
object LaunchedApp {
    val server: StubServer by lazy { StubServer.start(0, Files.createTempDirectory("stubserver").toFile()) }

    /** Call in @BeforeClass: the app created next points its base URLs at [server]. */
    fun start(): StubServer = server.also {
        System.setProperty("gcloud.api.url", it.apiUrl())
        System.setProperty("gcloud.legacy.url", it.url())
        System.setProperty("gcloud.intelli.url", it.intelliUrl())
    }

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Call in @BeforeClass and @After: the next app starts its own WorkManager, user-info cache and account
     * error stores and file provider paths (under its own data folder), as a new process would (their statics outlive a
     * test here).
     */
    fun freshProcess() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // (its account error store too: a device-removed error of the last test would cover the next one's screens)
        for ((file, store) in listOf("data.repository.UserInfoCacheRepositoryImplKt" to "userInfoCacheDataStore", "util.AccountErrorManagerKt" to "accountErrorDataStore")) {
            val delegate = Class.forName("com.obrono.gcloudbackup.$file").getDeclaredField("$store\$delegate").apply { isAccessible = true }.get(null)
            delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        }
    }

    fun launch(): ActivityScenario<Activity> {
        // Robolectric's native runtime sets up its JNI class references on the first native file decode; two app threads
        // making their first decodes at once (home's thumbnails, the uploader's) abort the JVM ("Using JNIEnv in the wrong
        // thread"), so one is made here first, as a phone's framework has done before the app runs
        BitmapFactory.decodeFile(Files.createTempFile("decode", ".png").toString())
        // a device has an Android ID (the app sends it as IMEI and serial); Robolectric's is unset
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2c1e0a9b7d3c41")
        // with shared storage (Environment.isExternalStorageManager reads its first external dir)
        ShadowEnvironment.addExternalDir("sdcard")
        // and a validated Wi-Fi connection (Robolectric's network has no capabilities)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return ActivityScenario.launch(intent)
    }

    /**
     * The phone of a user who has granted what the app's permission wizard asks for (notifications,
     * battery optimisation, exact alarms, all files access), so that signing in skips the wizard.
     */
    fun grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
    }

    /**
     * Signs in through the sign-in screen of a launch from the launcher (account made on the server
     * first, unless [register] is false: an account the test made) and runs the app until its loading
     * screen has handed on to the next screen.
     */
    fun signIn(compose: ComposeTestRule, email: String = "user@example.com", password: String = "secret1",
               register: Boolean = true): ActivityScenario<Activity> {
        if (register) registerAccount(email, password)
        val scenario = launch()
        compose.runAppUntil { compose.onAllNodesWithText("Log in").fetchSemanticsNodes().isNotEmpty() }
        // as a user takes a moment: the start's own signed-out session check (refused, then its token
        // cleared) ends first, and can't clear the new session
        val settled = System.currentTimeMillis() + 2_000
        compose.runAppUntil { System.currentTimeMillis() > settled }
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Log in").performClick()
        compose.runAppUntil(60_000) {
            compose.onAllNodesWithText("Welcome back").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("Getting your account ready…").fetchSemanticsNodes().isEmpty()
        }
        return scenario
    }

    /**
     * Signs in as [signIn] does (the permissions granted first) and saves the data selection as it
     * stands, as a user does, until the home screen shows.
     */
    fun home(compose: ComposeTestRule, email: String, register: Boolean = true): ActivityScenario<Activity> {
        grantPermissions()
        return signIn(compose, email, register = register).also { saveDataSelection(compose) }
    }

    /** Saves the data selection screen's choices as they stand, until the home screen shows. */
    fun saveDataSelection(compose: ComposeTestRule) {
        for (attempt in 1..6) { // Save again while the screen still fills its choices in ("Select at least one ...")
            compose.onNodeWithText("Save").performClick()
            try {
                compose.runAppUntil(5_000) { compose.onAllNodesWithContentDescription("Open menu").fetchSemanticsNodes().isNotEmpty() }
                return
            } catch (e: IllegalStateException) {
                if (attempt == 6) throw e
            }
        }
    }

    /**
     * An account on the server replacement, made as the app's sign-up makes it (verification code, then
     * CreateUser), from outside the app so that the app's own stores stay untouched until it starts.
     */
    fun registerAccount(email: String, password: String) {
        post("/api/v1/Verification/GenerateVerificationCode", """{"email":"$email"}""")
        post("/api/v1/users/CreateUser", """{"user":{"name":"Test User","email":"$email","password":"$password",""" +
            """"loginMethod":0},"device":{},"otp":"${server.verificationCode(email)}"}""")
    }

    /** The account's access token, as another of the user's clients (the old phone, the web) signs in. */
    fun token(email: String) = call("v1/authentication/Authenticate", null,
        """{"user":{"userName":"$email","password":"secret1"}}""".toRequestBody("application/json".toMediaType()))["token"].asString

    /** One call to the server's API (GET without a body). */
    fun call(path: String, token: String?, body: RequestBody?): JsonObject {
        val request = Request.Builder().url(server.apiUrl() + path)
        body?.let { request.post(it) }
        token?.let { request.header("Authorization", "Bearer $it") }
        return OkHttpClient().newCall(request.build()).execute().use {
            val text = it.body!!.string()
            check(it.isSuccessful) { "$path: ${it.code} $text" }
            JsonParser.parseString(text).asJsonObject
        }
    }

    /** A file backed up from the user's old phone, sent as the app's chunked upload sends it; its id. */
    fun upload(token: String, path: String, fileType: Int, content: ByteArray): Long {
        val device = call("v1/devices/CreateDevice", token,
            """{"imei":"old-phone","deviceName":"Old phone","manufacturer":"Acme","modelNo":"A1"}""".toRequestBody("application/json".toMediaType()))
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

    private fun post(path: String, json: String) {
        val request = Request.Builder().url(server.url().trimEnd('/') + path)
            .post(json.toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use { check(it.isSuccessful) { "$path: ${it.code} ${it.body?.string()}" } }
    }
}

/**
 * Runs the app until [done] holds: real time for its network and IO work, the main looper's clock for
 * its delays (Robolectric's clock stands still otherwise) and Compose's clock for the screens' effects.
 */
fun ComposeTestRule.runAppUntil(timeoutMillis: Long = 30_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        waitForIdle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        mainClock.advanceTimeBy(100)
    }
}

/**
 * Runs the app's enqueued work ([which] of it) as the system's job scheduler would once its constraints
 * hold (under Robolectric the app's WorkManager takes itself for a secondary process and nothing runs it),
 * until all of it has finished.
 */
fun ComposeTestRule.runWork(timeoutMillis: Long = 180_000, which: (WorkManagerImpl) -> List<WorkInfo>) {
    val workManager = WorkManagerImpl.getInstance(LaunchedApp.app)
    val launcher = WorkLauncherImpl(workManager.processor, workManager.workTaskExecutor)
    val started = mutableSetOf<Pair<UUID, Int>>() // each run of each work (work that asks to retry runs again)
    runAppUntil(timeoutMillis) {
        val work = which(workManager)
        work.filter { it.state == WorkInfo.State.ENQUEUED && started.add(it.id to it.runAttemptCount) }.forEach {
            launcher.startWork(StartStopToken(WorkGenerationalId(it.id.toString(), it.generation)), null)
        }
        started.isNotEmpty() && work.all { it.state.isFinished }
    }
}
