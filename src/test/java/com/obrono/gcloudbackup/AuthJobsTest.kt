package com.obrono.gcloudbackup

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.work.impl.WorkManagerImpl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager

/** Sign-up, sign-in, password reset, the permission wizard and the data selection, from the launcher. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp::class)
class AuthJobsTest {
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
    fun newProcess() = LaunchedApp.freshProcess() // the sign-up test runs the app's work

    /** The phone signed up on is the account's backup device: home offers Backup now, which uploads a new photo. */
    @Test
    fun signUpWithTheEmailedCodeEndsOnAHomeThatBacksUp() {
        val email = "new@example.com"
        val media = Robolectric.setupContentProvider(BackupJobsTest.PhoneProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(LaunchedApp.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        LaunchedApp.grantPermissions()
        LaunchedApp.launch().use {
            waitFor("Log in")
            compose.onNodeWithText("Don't have an account? Sign up").performScrollTo().performClick()
            waitFor("Create your account")
            compose.onNodeWithText("Full name").performTextInput("New User")
            compose.onNodeWithText("Email").performTextInput(email)
            compose.onNodeWithText("Password").performTextInput("secret1")
            compose.onNodeWithText("Confirm password").performTextInput("secret1")
            compose.onNodeWithText("Sign up").performScrollTo().performClick()
            waitFor("Verify your email")
            compose.onNode(hasSetTextAction()).performTextInput(LaunchedApp.server.verificationCode(email))
            compose.onNodeWithText("Verify").performScrollTo().performClick()
            waitFor("Data selection", 60_000)
            waitFor("All photos") // the stored choices have loaded
            compose.onNodeWithText("Save").performClick()
            // home's own start ends first (the backup Save started, its sync), as a user sees it end
            compose.runWork { it.getWorkInfosForUniqueWork("sync_files_work").get() + it.getWorkInfosByTag("chained_backup").get() }
            assertEquals(0, count("This device is not set up for backup"))
            media.takePhoto("IMG_20260101_101500.jpg")
            // then Backup now (again while a new backup can't start yet) and the backup it starts
            val earlier = WorkManagerImpl.getInstance(LaunchedApp.app).getWorkInfosByTag("chained_backup").get().map { it.id }
            compose.runWork { workManager ->
                val backup = workManager.getWorkInfosByTag("chained_backup").get().filter { it.id !in earlier }
                if (backup.isEmpty() && compose.onAllNodes(hasText("Backup now") and isEnabled()).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onNodeWithText("Backup now").performClick()
                }
                backup
            }
        }
        server("/api/v1/authentication/Authenticate", json = """{"user":{"userName":"$email","password":"secret1"}}""")
            .getString("token")
        val files = BackupJobsTest.serverGet(email, "v1/files/GetUserFiles").getAsJsonArray("files")
        assertEquals(listOf("IMG_20260101_101500.jpg"), files.map { it.asJsonObject["name"].asString })
    }

    @Test
    fun signInRefusesAWrongPasswordThenLandsOnDataSelection() {
        val email = "signin@example.com"
        LaunchedApp.registerAccount(email, "secret1")
        LaunchedApp.grantPermissions()
        LaunchedApp.launch().use {
            waitFor("Log in")
            val settled = System.currentTimeMillis() + 2_000 // the start's own signed-out session check ends first
            compose.runAppUntil { System.currentTimeMillis() > settled }
            compose.onNodeWithText("Email").performTextInput(email)
            compose.onNodeWithText("Password").performTextInput("wrong12")
            compose.onNodeWithText("Log in").performClick()
            waitFor("Invalid password.")
            compose.onNodeWithText("Password").performTextReplacement("secret1")
            compose.onNodeWithText("Log in").performClick()
            waitFor("Data selection", 60_000)
        }
    }

    @Test
    fun forgottenPasswordIsResetWithTheEmailedCodeAndSignsIn() {
        val email = "forgot@example.com"
        LaunchedApp.registerAccount(email, "oldpass1")
        LaunchedApp.grantPermissions()
        LaunchedApp.launch().use {
            waitFor("Log in")
            compose.onNodeWithText("Forgot password?").performScrollTo().performClick()
            waitFor("Send code")
            compose.onNodeWithText("Email").performTextInput(email)
            compose.onNodeWithText("Send code").performClick()
            waitFor("Verification code")
            compose.onNodeWithText("Verification code").performTextInput(LaunchedApp.server.verificationCode(email))
            compose.onNodeWithText("New password").performTextInput("newpass1")
            compose.onNodeWithText("Confirm password").performTextInput("newpass1")
            compose.onNode(hasText("Reset password") and hasClickAction()).performScrollTo().performClick()
            waitFor("Password changed")
            compose.onNodeWithText("Log in").performClick()
            waitFor("Welcome back")
            compose.onNodeWithText("Email").performTextInput(email)
            compose.onNodeWithText("Password").performTextInput("newpass1")
            compose.onNodeWithText("Log in").performClick()
            waitFor("Data selection", 60_000)
        }
    }

    @Test
    fun permissionWizardAsksForEachPermissionThenGoesOnToDataSelection() {
        LaunchedApp.signIn(compose, "wizard@example.com").use { scenario ->
            compose.onNodeWithText("Let's get your backups ready").assertExists()
            compose.onNodeWithText("Continue").performClick()
            compose.runAppUntil { count("Turn off") == 1 }
            while (true) {
                val ask = listOf("Allow", "Turn off").firstOrNull { count(it) > 0 } ?: break
                val granted = count("Allowed") + count("Turned off")
                compose.onAllNodesWithText(ask)[0].performScrollTo().performClick()
                scenario.onActivity { grantWhatWasAsked(it) }
                compose.runAppUntil { count("Allowed") + count("Turned off") > granted }
            }
            compose.onNodeWithText("Continue").performScrollTo().performClick()
            waitFor("Data selection")
        }
    }

    @Test
    fun dataSelectionSavedReachesTheServer() {
        val email = "select@example.com"
        LaunchedApp.grantPermissions()
        LaunchedApp.signIn(compose, email).use {
            waitFor("All photos") // the stored choices have loaded
            checkboxOf("Music").performScrollTo().performClick()
            checkboxOf("Documents").performScrollTo().performClick()
            compose.onNodeWithText("Camera only").performScrollTo().performClick()
            compose.onNodeWithText("Save").performClick()
            waitFor("Home")
        }
        val token = server("/api/v1/authentication/Authenticate", json = """{"user":{"userName":"$email","password":"secret1"}}""")
            .getString("token")
        // the phone is the device registered last (the account's sign-up registered a first one)
        val machines = server("/api/v1/users/GetFullUserInfo?info_type=0", token).getJSONObject("data").getJSONArray("machines")
        val device = machines.getJSONObject(machines.length() - 1).get("deviceID")
        val selection = server("/api/v1/DataSelection/Get?DeviceID=$device", token).getJSONArray("data")
        val rows = (0 until selection.length()).map { selection.getJSONObject(it) }
        assertEquals(setOf("photos", "music", "documents"), rows.filter { it.getBoolean("isSelected") }.map { it.getString("category") }.toSet())
        assertEquals(listOf("photos"), rows.filter { it.getBoolean("isFromCamera") }.map { it.getString("category") })
    }

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun waitFor(text: String, timeoutMillis: Long = 30_000) = compose.runAppUntil(timeoutMillis) { count(text) > 0 }

    /** Answers the settings screen or permission dialog the wizard opened, as a user who allows it. */
    private fun grantWhatWasAsked(activity: Activity) {
        val app = LaunchedApp.app
        when (shadowOf(app).nextStartedActivity?.action) {
            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION -> shadowOf(app.getSystemService(AppOpsManager::class.java))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS ->
                shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM -> ShadowAlarmManager.setCanScheduleExactAlarms(true)
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS -> shadowOf(app.packageManager).setAutoRevokeWhitelisted(true)
            else -> { // the runtime permission dialog
                val request = shadowOf(activity).lastRequestedPermission
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            }
        }
    }

    /** The check box of a data type's row: the first clickable node after the row's title. */
    private fun checkboxOf(title: String): SemanticsNodeInteraction {
        val titleNode = compose.onNodeWithText(title, useUnmergedTree = true).fetchSemanticsNode()
        val box = titleNode.parent!!.children.dropWhile { it.id != titleNode.id }.first { SemanticsActions.OnClick in it.config }
        return compose.onNode(SemanticsMatcher("check box of $title") { it.id == box.id }, useUnmergedTree = true)
    }

    /** A call to the server replacement's API, as the app makes it (POST when json is given). */
    private fun server(path: String, token: String? = null, json: String? = null): JSONObject {
        val request = Request.Builder().url(LaunchedApp.server.url().trimEnd('/') + path)
        token?.let { request.header("Authorization", "Bearer $it") }
        json?.let { request.post(it.toRequestBody("application/json".toMediaType())) }
        return OkHttpClient().newCall(request.build()).execute().use { JSONObject(it.body!!.string()) }
    }
}
