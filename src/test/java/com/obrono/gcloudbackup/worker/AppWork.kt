package com.obrono.gcloudbackup.worker

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.LaunchedApp
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.FirebaseService
import com.obrono.gcloudbackup.data.repository.AuthRepositoryImpl
import com.obrono.gcloudbackup.domain.usecase.preferences.ClearPreferenceUseCase
import com.obrono.gcloudbackup.presentation.auth.AuthFixture
import com.obrono.gcloudbackup.receiver.EnhancedBootReceiver
import com.obrono.gcloudbackup.util.DeviceManager
import dagger.hilt.android.EntryPointAccessors
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf

/**
 * The launched app (GCloudApp against the server replacement) with WorkManager's test driver set up
 * from the app's own Configuration.Provider, so that workers are created by its HiltWorkerFactory.
 */
object AppWork {
    val app: GCloudApp get() = ApplicationProvider.getApplicationContext()

    /** The singletons the app's own entry point hands out (its preference store, its scheduler). */
    val graph: EnhancedBootReceiver.EnhancedBootReceiverEntryPoint
        get() = EntryPointAccessors.fromApplication(app, EnhancedBootReceiver.EnhancedBootReceiverEntryPoint::class.java)

    /** A fresh test WorkManager for this test's app, configured as GCloudApp configures WorkManager. */
    fun initWorkManager(): WorkManager {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        return WorkManager.getInstance(app)
    }

    /**
     * Signs [email] in (its account made on the server first) the way the app's sign-in does: the
     * auth repository writes the session into the app's own preference store.
     */
    fun signIn(email: String, password: String = "secret1") {
        LaunchedApp.registerAccount(email, password)
        // A signed-out start asks the server for the user's info and, refused, clears the access
        // token before trying a refresh: let that settle first, as a user's typing would.
        idle(2_000)
        val fixture = AuthFixture(LaunchedApp.server)
        // signing in never clears a preference, so the fixture's (never opened) store stands there
        val auth = AuthRepositoryImpl(
            fixture.authApi, graph.setPreferenceUseCase(), graph.getPreferenceUseCase(),
            ClearPreferenceUseCase(fixture.dataStore), DeviceManager(app), FirebaseService()
        )
        check(runBlocking { auth.login(email, password, "0") } is RequestState.Success)
    }

    /** Runs the main looper, its clock moving on, for [millis]. */
    fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Runs the main looper (its clock moving on) until the work reaches a finished state. */
    fun awaitFinished(id: UUID): WorkInfo {
        val workManager = WorkManager.getInstance(app)
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            val info = workManager.getWorkInfoById(id).get()!!
            if (info.state.isFinished) return info
            check(System.currentTimeMillis() < end) { "work still ${info.state}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    // ---- the server's side, read over its API with the signed-in user's token ----

    private val http = OkHttpClient()

    private fun call(path: String, post: okhttp3.RequestBody? = null): JsonObject {
        val token = runBlocking { graph.getPreferenceUseCase()("access_token", "").first() }
        val request = Request.Builder().url(LaunchedApp.server.apiUrl() + path)
            .header("Authorization", "Bearer $token")
            .apply { if (post != null) post(post) }
            .build()
        return http.newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** Names of the user's files as the server lists them. */
    fun serverFileNames(): List<String> =
        call("v1/files/GetUserFiles").getAsJsonArray("files").map { it.asJsonObject["name"].asString }

    /** Uploads a small file from the user's first device, as another copy of the app would. */
    fun uploadToServer(path: String, bytes: ByteArray): Long {
        val deviceId = call("v1/users/GetFullUserInfo").getAsJsonObject("data")
            .getAsJsonArray("machines")[0].asJsonObject["deviceID"].asString
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("fileDeviceID", deviceId)
            .addFormDataPart("chunkOffset", "0")
            .addFormDataPart("isLast", "true")
            .addFormDataPart("fileSize", "${bytes.size}")
            .addFormDataPart("path", path)
            .addFormDataPart("fileModificationDate", "1700000000000")
            .addFormDataPart("file", path.substringAfterLast('/'), bytes.toRequestBody("image/jpeg".toMediaType()))
            .build()
        return call("v1/files/UploadFile", body).getAsJsonObject("file")["id"].asLong
    }
}
