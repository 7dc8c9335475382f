package com.obrono.gcloudbackup.presentation.auth

import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.application.di.NetworkModule
import com.obrono.gcloudbackup.application.di.PreferenceModule
import com.obrono.gcloudbackup.data.local.database.AppDatabase
import com.obrono.gcloudbackup.data.remote.FirebaseService
import com.obrono.gcloudbackup.data.remote.interceptor.ApiLoggingInterceptor
import com.obrono.gcloudbackup.data.repository.AuthRepositoryImpl
import com.obrono.gcloudbackup.data.repository.LoginMethod
import com.obrono.gcloudbackup.data.repository.UserDataRepositoryImpl
import com.obrono.gcloudbackup.data.repository.VerificationRepositoryImpl
import com.obrono.gcloudbackup.domain.usecase.preferences.ClearPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.DeviceManager
import com.obrono.gcloudbackup.util.LogHelper
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The auth part of the app's object graph, wired as the Hilt modules wire it, against the stub
 * server on this machine.
 */
class AuthFixture(
    val server: StubServer = StubServer.start(0, Files.createTempDirectory("stubserver").toFile())
) {
    val context: Context = ApplicationProvider.getApplicationContext()

    init {
        System.setProperty("gcloud.api.url", server.apiUrl())
        // a device has an Android ID (the app sends it as IMEI and serial); Robolectric's is unset
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5f2c1e0a9b7d3c41")
    }

    val dataStore = PreferenceModule.providePreferencesDataStore(context)
    val setPreference = SetPreferenceUseCase(dataStore)
    val getPreference = GetPreferenceUseCase(dataStore)
    private val logHelper = LogHelper(context)
    val authApi = NetworkModule.provideAuthOnlyApi(
        NetworkModule.provideAuthRetrofit(
            NetworkModule.provideAuthHttpClient(ApiLoggingInterceptor(logHelper)),
            NetworkModule.provideGson()
        )
    )
    val authRepository = AuthRepositoryImpl(
        authApi, setPreference, getPreference, ClearPreferenceUseCase(dataStore),
        DeviceManager(context), FirebaseService()
    )
    val verificationRepository = VerificationRepositoryImpl(authApi)
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    val userDataRepository = UserDataRepositoryImpl(
        context, authApi, setPreference, getPreference, db.userDeviceDao(), DeviceManager(context),
        AccountErrorManager(context, setPreference)
    )

    /** Creates an account on the server the way the app's sign-up does. */
    fun registerAccount(email: String, password: String) = runBlocking {
        verificationRepository.generateVerificationCode(email)
        authRepository.register("Test User", email, password, "", server.verificationCode(email),
            LoginMethod.EMAIL, null)
    }

    /** Runs the main looper until [done] holds: view model coroutines resume there. */
    fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun close() {
        db.close()
        server.stop()
    }
}
