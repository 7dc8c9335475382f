package com.obrono.gcloudbackup.data.repository

import android.content.Context
import android.provider.Settings
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.application.di.NetworkModule
import com.obrono.gcloudbackup.data.local.database.AppDatabase
import com.obrono.gcloudbackup.data.remote.FirebaseService
import com.obrono.gcloudbackup.data.remote.dto.auth.RegistrationRequestModel
import com.obrono.gcloudbackup.data.remote.interceptor.ApiLoggingInterceptor
import com.obrono.gcloudbackup.data.remote.interceptor.AuthInterceptor
import com.obrono.gcloudbackup.domain.usecase.auth.SignOutUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.ClearPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.DeviceManager
import com.obrono.gcloudbackup.util.LogHelper
import com.obrono.gcloudbackup.util.LogoutEventBus
import com.obrono.gcloudbackup.util.LogoutHandler
import com.obrono.genie9_backup_mobile.domain.usecases.RefreshTokenUseCase
import java.io.File
import javax.inject.Provider
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** A device created on the server replacement is stored in Room as this phone's backup device. */
@RunWith(RobolectricTestRunner::class)
class DevicesRepositoryImplTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private lateinit var server: StubServer

    @After
    fun tearDown() {
        db.close()
        server.stop()
        System.clearProperty("gcloud.api.url")
    }

    @Test
    fun createdDeviceIsSavedAsTheCurrentBackupDevice() = runBlocking {
        server = StubServer.start(0, tmp.newFolder("server"))
        System.setProperty("gcloud.api.url", server.apiUrl())
        val dataStore = PreferenceDataStoreFactory.create { File(tmp.root, "app.preferences_pb") }
        val setPref = SetPreferenceUseCase(dataStore)
        val logging = ApiLoggingInterceptor(LogHelper(context))
        val gson = NetworkModule.provideGson()
        val authApi = NetworkModule.provideAuthOnlyApi(
            NetworkModule.provideAuthRetrofit(NetworkModule.provideAuthHttpClient(logging), gson)
        )
        val auth = AuthRepositoryImpl(
            authApi, setPref, GetPreferenceUseCase(dataStore), ClearPreferenceUseCase(dataStore),
            DeviceManager(context), FirebaseService()
        )
        val authInterceptor = AuthInterceptor(
            Provider { auth }, RefreshTokenUseCase(auth), LogoutHandler(SignOutUseCase(auth, dataStore)),
            LogHelper(context), LogoutEventBus(), AccountErrorManager(context, setPref)
        )
        val api = NetworkModule.provideApis(
            NetworkModule.provideRegularRetrofit(NetworkModule.provideRegularHttpClient(logging, authInterceptor), gson)
        )
        authApi.register(
            RegistrationRequestModel(
                user = RegistrationRequestModel.User(
                    name = "Ann", email = "ann@example.com", password = "secret-1", buildNumber = "100",
                    loginMethod = 0, timeZone = 0, language = "en"
                ),
                device = RegistrationRequestModel.Device(
                    buildNumber = "100", imei = "imei-1", sn = "sn-1", deviceName = "Phone", language = "en",
                    manufacturer = "Maker", batteryLevel = 80, osVersion = "14", modelNo = "M1",
                    fireBaseToken = "", isIPhoneDevice = false, isTablet = false, isWebDevice = false
                ),
                otp = null
            )
        )
        assertTrue(auth.login("ann@example.com", "secret-1", "0") is RequestState.Success)

        // A phone always has an ANDROID_ID, which DeviceManager sends as the device serial.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-id-2")
        val repository = DevicesRepositoryImpl(api, db.userDeviceDao(), DeviceManager(context))
        val result = repository.createDevice("fcm-token").last()

        assertTrue("$result", result is RequestState.Success)
        val created = (result as RequestState.Success).data.data!!.deviceId!!.toInt()
        val stored = db.userDeviceDao().getCurrentDevice()!!
        assertEquals(created, stored.deviceID)
        assertEquals(true, stored.isBackUp)
        assertEquals(2, api.getUserInfo().body()!!.data!!.machines!!.size)
    }
}
