package com.obrono.gcloudbackup

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obrono.gcloudbackup.worker.AppWork
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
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

/** Settings and account jobs from the launcher: backup schedule, account deletion, family invitation, expiry, signing in again. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp::class)
class SettingsJobsTest {
    // effects resume on the main thread, as on a phone (a link's navigate must run there)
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

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String, timeoutMillis: Long = 30_000) = try {
        compose.runAppUntil(timeoutMillis) { shown(text) }
    } catch (e: IllegalStateException) {
        val roots = compose.onAllNodes(isRoot(), useUnmergedTree = true)
        throw AssertionError("no \"$text\" in\n" + roots.fetchSemanticsNodes().indices.joinToString("\n") { roots[it].printToString() }, e)
    }

    /** Runs the app for a moment, as a user takes one (the screen's own loads end first). */
    private fun settle() {
        val end = System.currentTimeMillis() + 2_000
        compose.runAppUntil { System.currentTimeMillis() > end }
    }

    /** Taps the item (a row of a scrolling list, off screen or not). */
    private fun tap(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    private fun settings(item: String) {
        compose.onNodeWithContentDescription("Open menu").performClick()
        waitFor("Settings")
        tap("Settings")
        waitFor(item)
        tap(item)
    }

    private fun scheduledAlarms() = shadowOf(LaunchedApp.app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.action == "com.obrono.gcloudbackup.SCHEDULED_BACKUP" }

    /** Selected state of the Smart and Scheduled cards' radio buttons, in that order. */
    private fun selectedModes() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.Selected] }

    @Test
    fun backupScheduleSwitchesFromScheduledBackToSmart() {
        LaunchedApp.home(compose, "schedule@example.com").use { scenario ->
            settings("Backup schedule")
            waitFor("Scheduled backup")
            tap("Scheduled backup")
            waitFor("OK")
            compose.onNodeWithText("OK").performClick()
            compose.runAppUntil { scheduledAlarms().size == 1 && !shown("OK") }

            tap("Smart backup")
            // the alarm cancelled and the smart work enqueued again
            val workManager = WorkManager.getInstance(LaunchedApp.app)
            compose.runAppUntil {
                scheduledAlarms().isEmpty() &&
                    workManager.getWorkInfosForUniqueWork("smart_backup_periodic").get().any { it.state == WorkInfo.State.ENQUEUED }
            }
            assertEquals(listOf(true, false), selectedModes())

            // the screen opened again shows the stored choice
            scenario.onActivity { (it as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed() }
            compose.runAppUntil { !shown("Scheduled backup") }
            tap("Backup schedule")
            waitFor("Scheduled backup")
            settle()
            assertEquals(listOf(true, false), selectedModes())
        }
    }

    @Test
    fun deleteAccountWithAReasonAndThePasswordRemovesTheAccount() {
        val email = "leaving@example.com"
        LaunchedApp.home(compose, email).use {
            settings("Delete account")
            waitFor("Why are you leaving?")
            settle() // the screen has read how the account signs in
            compose.onNodeWithText("Why are you leaving?").performClick()
            waitFor("Technical problems")
            compose.onNodeWithText("Technical problems").performClick()
            // (the screen scrolls; performScrollTo can't bring these fully into Robolectric's small window)
            compose.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
            compose.onNode(hasText("Delete account") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
            val password = hasSetTextAction() and hasText("Password")
            compose.runAppUntil { compose.onAllNodes(password).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(password).performTextInput("wrong12")
            compose.onNodeWithText("Delete").performClick()
            waitFor("Invalid password")
            compose.onNode(password).performTextReplacement("secret1")
            compose.onNodeWithText("Delete").performClick()
            waitFor("Log in", 60_000)
        }
        assertEquals(404, Api.authenticate(email, "secret1").code)
    }

    @Test
    fun familyInvitationSharedByTheOwnerIsJoinedAfterSigningIn() {
        val owner = Api.account("family-owner@example.com")
        LaunchedApp.server.acceptPurchaseToken("family-token-2", "family_2tb_monthly")
        owner.call("billings/Purchase", """{"productID":"family_2tb_monthly","purchaseToken":"family-token-2","purchaseType":0}""")
        val link = "https://invite.example/family/" + owner.call("family/plan").get("referral_code").asString
        val member = "family-member@example.com"
        LaunchedApp.registerAccount(member, "secret1")
        LaunchedApp.launch().use { waitFor("Log in") } // the app installed and opened once
        // the member opens the link signed out, signs in and answers the permission wizard first
        val invitation = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            .setPackage(LaunchedApp.app.packageName)
        ActivityScenario.launch<Activity>(invitation).use {
            waitFor("Log in")
            settle() // the start's own signed-out session check ends first
            compose.onNodeWithText("Email").performTextInput(member)
            compose.onNodeWithText("Password").performTextInput("secret1")
            compose.onNodeWithText("Log in").performClick()
            waitFor("Let's get your backups ready", 60_000)
            LaunchedApp.grantPermissions()
            shadowOf(LaunchedApp.app.packageManager).setAutoRevokeWhitelisted(true)
            compose.onNodeWithText("Continue").performClick()
            waitFor("Allowed")
            waitFor("Continue")
            compose.onNodeWithText("Continue").performSemanticsAction(SemanticsActions.OnClick)
            waitFor("Join family plan")
            compose.onNodeWithText("Join family plan").performClick()
            waitFor("Save")
            LaunchedApp.saveDataSelection(compose)
            settings("Sign out")
            waitFor("OK")
            compose.onNodeWithText("OK").performClick()
            waitFor("Log in")
        }
        assertEquals(listOf(member), owner.call("family/plan").getAsJsonArray("members").map { it.asJsonObject.get("email").asString })
        // the owner's family screen lists the member, with the plan's capacity, and shares the link opened
        LaunchedApp.home(compose, owner.email, register = false).use {
            compose.onNodeWithContentDescription("Open menu").performClick()
            waitFor("Family plan")
            tap("Family plan")
            waitFor(member)
            waitFor("Total storage: 2048 GB")
            // the screen keeps the plan's code for its share in a write of its own, which may end after the list shows
            compose.runAppUntil { runBlocking { AppWork.graph.getPreferenceUseCase()("settings_family_plan_referral_code", "").first() } == link.substringAfterLast('/') }
            tap("Invite members")
            var chooser: Intent? = null
            compose.runAppUntil {
                chooser = generateSequence { shadowOf(LaunchedApp.app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
                chooser != null
            }
            val shared = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link))
        }
    }

    /** Signed out and in again on the same phone, it backs up a new photo and a new start stays signed in. */
    @Test
    fun signInAgainAfterSignOutBacksUpAndStaysSignedIn() {
        val email = "again@example.com"
        val media = Robolectric.setupContentProvider(BackupJobsTest.PhoneProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(LaunchedApp.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        LaunchedApp.home(compose, email).use {
            settings("Sign out")
            waitFor("OK")
            compose.onNodeWithText("OK").performClick()
            waitFor("Log in")
            media.takePhoto("IMG_20260103_080000.jpg")
            settle()
            compose.onNodeWithText("Email").performTextInput(email)
            compose.onNodeWithText("Password").performTextInput("secret1")
            compose.onNodeWithText("Log in").performClick()
            waitFor("Save", 60_000)
            LaunchedApp.saveDataSelection(compose)
            // home's own start ends first (its sync, or the backup it started instead), as a user sees it end
            compose.runWork { it.getWorkInfosForUniqueWork("sync_files_work").get() + it.getWorkInfosByTag("chained_backup").get() }
            // then Backup now (again while a new backup can't start yet) and the backup it starts
            val earlier = WorkManager.getInstance(LaunchedApp.app).getWorkInfosByTag("chained_backup").get().map { it.id }
            compose.runWork { workManager ->
                val backup = workManager.getWorkInfosByTag("chained_backup").get().filter { it.id !in earlier }
                if (backup.isEmpty() && compose.onAllNodes(hasText("Backup now") and isEnabled()).fetchSemanticsNodes().isNotEmpty()) tap("Backup now")
                backup
            }
        }
        assertEquals(listOf("IMG_20260103_080000.jpg"), BackupJobsTest.serverGet(email, "v1/files/GetUserFiles")
            .getAsJsonArray("files").map { it.asJsonObject["name"].asString })
        LaunchedApp.freshProcess()
        LaunchedApp.launch().use {
            compose.runAppUntil { compose.onAllNodesWithContentDescription("Open menu").fetchSemanticsNodes().isNotEmpty() }
            settle() // its own check of the device with the server ends
            assertFalse(shown("Log in"))
        }
    }

    /** An expired account: the backup that starts meets the server's refusal (1053), stores nothing, and the expiry stays shown, also on the next start. */
    @Test
    fun expiredAccountMeetsTheExpiryMessage() {
        val email = "expired@example.com"
        LaunchedApp.registerAccount(email, "secret1")
        LaunchedApp.server.setAccountEndDate(email, System.currentTimeMillis() - 86_400_000)
        LaunchedApp.grantPermissions()
        shadowOf(LaunchedApp.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        Robolectric.setupContentProvider(BackupJobsTest.PhoneProvider::class.java, MediaStore.AUTHORITY).takePhoto("IMG_20260101_101500.jpg")
        LaunchedApp.signIn(compose, email, register = false).use {
            // the data selection saved once its stored choices have loaded (photos ticked), until home shows; the backup it starts runs
            waitFor("All photos", 60_000)
            LaunchedApp.saveDataSelection(compose)
            compose.runWork { it.getWorkInfosByTag("chained_backup").get() }
            assertTrue(BackupJobsTest.serverGet(email, "v1/files/GetUserFiles").getAsJsonArray("files").isEmpty)
            waitFor("Your plan has expired")
        }
        LaunchedApp.freshProcess()
        LaunchedApp.launch().use { waitFor("Your plan has expired") }
    }

    /** The server replacement's API as another client of an account calls it. */
    private class Api(val email: String, private val token: String?) {
        companion object {
            private val http = OkHttpClient()
            private fun request(path: String, token: String?, json: String?) = Request.Builder()
                .url(LaunchedApp.server.url().trimEnd('/') + "/api/v1/" + path).apply {
                    token?.let { header("Authorization", "Bearer $it") }
                    json?.let { post(it.toRequestBody("application/json".toMediaType())) }
                }.build()

            fun authenticate(email: String, password: String) = http.newCall(request("authentication/Authenticate", null,
                """{"user":{"userName":"$email","password":"$password"}}""")).execute().also { it.close() }

            /** A new account, signed in. */
            fun account(email: String): Api {
                LaunchedApp.registerAccount(email, "secret1")
                return Api(email, null).let { Api(email, it.call("authentication/Authenticate",
                    """{"user":{"userName":"$email","password":"secret1"}}""").get("token").asString) }
            }
        }

        fun call(path: String, json: String? = null): JsonObject = http.newCall(request(path, token, json)).execute().use {
            val text = it.body!!.string()
            check(it.isSuccessful) { "$path: ${it.code} $text" }
            JsonParser.parseString(text).asJsonObject
        }
    }
}
