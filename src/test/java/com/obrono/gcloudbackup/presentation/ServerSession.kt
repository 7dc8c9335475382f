package com.obrono.gcloudbackup.presentation

import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.application.di.NetworkModule
import com.obrono.gcloudbackup.data.local.database.AppDatabase
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.FirebaseService
import com.obrono.gcloudbackup.data.remote.dto.auth.RegistrationRequestModel
import com.obrono.gcloudbackup.data.remote.interceptor.ApiLoggingInterceptor
import com.obrono.gcloudbackup.data.remote.interceptor.AuthInterceptor
import com.obrono.gcloudbackup.data.repository.AuthRepositoryImpl
import com.obrono.gcloudbackup.data.repository.UserDataRepositoryImpl
import com.obrono.gcloudbackup.domain.usecase.auth.SignOutUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.ClearPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.DeviceManager
import com.obrono.gcloudbackup.util.LogHelper
import com.obrono.gcloudbackup.util.LogoutEventBus
import com.obrono.gcloudbackup.util.LogoutHandler
import com.obrono.genie9_backup_mobile.domain.usecases.RefreshTokenUseCase
import java.io.File
import java.time.Duration
import java.lang.reflect.Proxy
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * One signed-in user of the app against the stand-in server: the preferences, the Apis with its
 * auth interceptor and the user data repository, wired as the Hilt modules wire them.
 */
class ServerSession(val server: StubServer, dir: File, val name: String, val email: String) {
    val context: Context = ApplicationProvider.getApplicationContext()
    private val dataStore = PreferenceDataStoreFactory.create { File(dir, "$email.preferences_pb") }
    val setPreference = SetPreferenceUseCase(dataStore)
    val getPreference = GetPreferenceUseCase(dataStore)
    private val logHelper = LogHelper(context)
    private val gson = NetworkModule.provideGson()
    private val logging = ApiLoggingInterceptor(logHelper)
    private val authApi: Apis = NetworkModule.provideAuthOnlyApi(
        NetworkModule.provideAuthRetrofit(NetworkModule.provideAuthHttpClient(logging), gson)
    )
    val auth = AuthRepositoryImpl(
        authApi, setPreference, getPreference, ClearPreferenceUseCase(dataStore), DeviceManager(context), FirebaseService()
    )
    val api: Apis = NetworkModule.provideApis(
        NetworkModule.provideRegularRetrofit(
            NetworkModule.provideRegularHttpClient(
                logging,
                AuthInterceptor(
                    Provider { auth }, RefreshTokenUseCase(auth), LogoutHandler(SignOutUseCase(auth, dataStore)),
                    logHelper, LogoutEventBus(), AccountErrorManager(context, setPreference)
                )
            ),
            gson
        )
    )
    val db: AppDatabase = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    val userDataRepository = UserDataRepositoryImpl(
        context, api, setPreference, getPreference, db.userDeviceDao(), DeviceManager(context),
        AccountErrorManager(context, setPreference)
    )
    val getUserInfo = GetUserInfoUseCase(userDataRepository)

    init {
        // A phone always has an ANDROID_ID (the app's device id); Robolectric starts without one.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "sn-$email")
        runBlocking {
            authApi.register(
                RegistrationRequestModel(
                    user = RegistrationRequestModel.User(
                        name = name, email = email, password = PASSWORD, buildNumber = "100",
                        loginMethod = 0, timeZone = 0, language = "en"
                    ),
                    device = RegistrationRequestModel.Device(
                        buildNumber = "100", imei = "imei-$email", sn = "sn-$email", deviceName = "Phone",
                        language = "en", manufacturer = "Maker", batteryLevel = 80, osVersion = "14",
                        modelNo = "M1", fireBaseToken = "", isIPhoneDevice = false, isTablet = false,
                        isWebDevice = false
                    ),
                    otp = null
                )
            )
            auth.login(email, PASSWORD, "0")
        }
    }

    /** Uploads a small photo the way the app's uploader does and returns its file id. */
    fun uploadPhoto(fileName: String): Long = runBlocking {
        val deviceId = api.getUserInfo().body()!!.data!!.machines!!.first().deviceID!!
        fun part(v: String) = v.toRequestBody("text/plain".toMediaType())
        val params = mapOf(
            "fileDeviceID" to part("$deviceId"), "chunkOffset" to part("0"), "isLast" to part("true"),
            "fileSize" to part("5"), "path" to part("/DCIM/$fileName"), "fileModificationDate" to part("1700000000000")
        )
        api.uploadChunkV2(params, MultipartBody.Part.createFormData("file", fileName, "bytes".toRequestBody()))
            .body()!!.file!!.id
    }

    fun close() = db.close()

    companion object {
        const val PASSWORD = "secret-1"

        /**
         * Runs the main looper, where view model coroutines resume, until [done] holds; its clock
         * moves on with each round so that delays in the jobs elapse.
         */
        fun awaitUntil(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 20_000
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
            }
        }

        /** An implementation of [type] whose every member fails: for collaborators a job never reaches. */
        inline fun <reified T : Any> unused(): T = Proxy.newProxyInstance(
            T::class.java.classLoader, arrayOf(T::class.java)
        ) { _, method, _ -> throw UnsupportedOperationException("not used here: ${method.name}") } as T
    }
}
