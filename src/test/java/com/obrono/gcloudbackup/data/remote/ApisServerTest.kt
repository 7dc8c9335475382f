package com.obrono.gcloudbackup.data.remote

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.application.di.NetworkModule
import com.obrono.gcloudbackup.data.remote.dto.DeleteFileRequestBody
import com.obrono.gcloudbackup.data.remote.dto.album.CreateAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.RegistrationRequestModel
import com.obrono.gcloudbackup.data.remote.interceptor.ApiLoggingInterceptor
import com.obrono.gcloudbackup.data.remote.interceptor.AuthInterceptor
import com.obrono.gcloudbackup.data.repository.AuthRepositoryImpl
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/**
 * The app's Apis, built as NetworkModule builds it (Gson, logging and auth interceptors, the
 * tokens kept by AuthRepositoryImpl), against the stand-in server started in-process.
 */
@RunWith(RobolectricTestRunner::class)
class ApisServerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: StubServer
    private lateinit var api: Apis
    private lateinit var authApi: Apis
    private lateinit var auth: AuthRepositoryImpl
    private lateinit var prefs: GetPreferenceUseCase

    @Before
    fun setUp() {
        server = StubServer.start(0, tmp.newFolder("server"))
        System.setProperty("gcloud.api.url", server.apiUrl())
        val context = ApplicationProvider.getApplicationContext<Context>()
        val dataStore: DataStore<Preferences> =
            PreferenceDataStoreFactory.create { File(tmp.root, "app.preferences_pb") }
        val setPref = SetPreferenceUseCase(dataStore)
        prefs = GetPreferenceUseCase(dataStore)
        val logHelper = LogHelper(context)
        val gson = NetworkModule.provideGson()
        val logging = ApiLoggingInterceptor(logHelper)
        authApi = NetworkModule.provideAuthOnlyApi(
            NetworkModule.provideAuthRetrofit(NetworkModule.provideAuthHttpClient(logging), gson)
        )
        auth = AuthRepositoryImpl(
            authApi, setPref, prefs, ClearPreferenceUseCase(dataStore), DeviceManager(context), FirebaseService()
        )
        val authInterceptor = AuthInterceptor(
            Provider { auth }, RefreshTokenUseCase(auth), LogoutHandler(SignOutUseCase(auth, dataStore)),
            logHelper, LogoutEventBus(), AccountErrorManager(context, setPref)
        )
        api = NetworkModule.provideApis(
            NetworkModule.provideRegularRetrofit(NetworkModule.provideRegularHttpClient(logging, authInterceptor), gson)
        )
        register("ann@example.com", "secret-1")
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("gcloud.api.url")
    }

    private fun register(email: String, password: String) = runBlocking {
        authApi.register(
            RegistrationRequestModel(
                user = RegistrationRequestModel.User(
                    name = "Ann", email = email, password = password, buildNumber = "100",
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
    }

    private fun part(value: String): RequestBody = value.toRequestBody("text/plain".toMediaType())

    @Test
    fun createdUserSignsInAndReadsFullUserInfo() = runBlocking {
        assertTrue(auth.login("ann@example.com", "secret-1", "0") is RequestState.Success)

        val info = api.getUserInfo().body()!!.data!!
        assertEquals("ann@example.com", info.user!!.email)
        assertEquals("Phone", info.machines!!.single().displayName)
    }

    @Test
    fun wrongPasswordIsRefusedAndStoresNoToken() = runBlocking {
        assertTrue(auth.login("ann@example.com", "wrong", "0") is RequestState.Error)
        assertEquals("", prefs("access_token", "").first())
    }

    @Test
    fun uploadedFileIsListedThenDeleted() = runBlocking {
        auth.login("ann@example.com", "secret-1", "0")
        val deviceId = api.getUserInfo().body()!!.data!!.machines!!.single().deviceID!!
        val content = "photo bytes".toByteArray()
        val params = mapOf(
            "fileDeviceID" to part("$deviceId"), "chunkOffset" to part("0"), "isLast" to part("true"),
            "fileSize" to part("${content.size}"), "path" to part("/DCIM/Camera/IMG_1.jpg"),
            "fileModificationDate" to part("1700000000000")
        )
        val file = MultipartBody.Part.createFormData("file", "IMG_1.jpg", content.toRequestBody())
        val uploaded = api.uploadChunkV2(params, file).body()!!.file!!

        val listed = api.getUserFiles(limit = 10, sortingField = 3, sortingOption = 1).files
        assertEquals(listOf(uploaded.id), listed.map { it.id })
        assertEquals("IMG_1.jpg", listed.single().name)

        val deleted = api.deleteFiles(
            DeleteFileRequestBody("$deviceId", listOf(DeleteFileRequestBody.FileToDelete(uploaded.id, "$deviceId")))
        )
        assertEquals(1, deleted.deletedCount)
        assertTrue(api.getUserFiles(limit = 10, sortingField = 3, sortingOption = 1).files.isEmpty())
    }

    @Test
    fun albumCreatedWithItemsListsThem() = runBlocking {
        auth.login("ann@example.com", "secret-1", "0")
        val deviceId = api.getUserInfo().body()!!.data!!.machines!!.single().deviceID!!
        val ids = (1..2).map { n ->
            val params = mapOf(
                "fileDeviceID" to part("$deviceId"), "chunkOffset" to part("0"), "isLast" to part("true"),
                "fileSize" to part("1"), "path" to part("/DCIM/p$n.jpg"), "fileModificationDate" to part("$n")
            )
            api.uploadChunkV2(params, MultipartBody.Part.createFormData("file", "p$n.jpg", "x".toRequestBody()))
                .body()!!.file!!.id
        }

        val album = api.createAlbum(CreateAlbumRequest("Trip", "", fileIds = ids))
        assertEquals(2, album.photosCount)
        assertEquals(ids.toSet(), api.getAlbumItems(albumId = album.id).items.map { it.id }.toSet())
    }

    @Test
    fun expiredTokenIsRefreshedByTheInterceptor() = runBlocking {
        auth.login("ann@example.com", "secret-1", "0")
        val before = prefs("access_token", "").first()
        server.expireAccessTokens()

        assertTrue(api.getUserInfo().isSuccessful)
        assertNotEquals(before, prefs("access_token", "").first())
    }
}
