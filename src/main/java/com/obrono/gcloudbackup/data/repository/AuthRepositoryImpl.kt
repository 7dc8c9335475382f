/*
 * Implements the auth repository against the auth Retrofit API and keeps the session in preference
 * keys. Login, registration and social login each call the server, then store the access token,
 * refresh token and user id under the same three keys. Token refresh reads the stored refresh
 * token, checks the response in a fixed order and writes both new tokens only if all checks pass.
 * Logout and token lookups use only local preferences. Every public call turns exceptions into
 * RequestState.Error values through ErrorHandler rather than throwing.
 */
package com.obrono.gcloudbackup.data.repository

import android.util.Log
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.application.di.NetworkModule
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.FirebaseService
import com.obrono.gcloudbackup.data.remote.dto.LoginReponse
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.data.remote.dto.auth.ForgetPasswordRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.RegistrationRequestModel
import com.obrono.gcloudbackup.data.remote.dto.auth.RegistrationResponseModel
import com.obrono.gcloudbackup.data.remote.dto.auth.ResetPasswordRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.SocialAuthDevice
import com.obrono.gcloudbackup.data.remote.dto.auth.SocialAuthName
import com.obrono.gcloudbackup.data.remote.dto.auth.SocialAuthRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.SocialAuthResponse
import com.obrono.gcloudbackup.data.remote.dto.loginRequestBody
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.ClearPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.DeviceManager
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.genie9_backup_mobile.domain.model.RefreshTokenRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException
import timber.log.Timber
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton

private const val TAG = "AuthRepositoryImpl"

/**
 * There is one instance per graph, so every caller reads and writes the same preference keys
 * through the injected use cases.
 */
@Singleton
class AuthRepositoryImpl @Inject constructor(
    @NetworkModule.AuthRetrofit private val authApi: Apis,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val clearPreferenceUseCase: ClearPreferenceUseCase,
    private val deviceManager: DeviceManager,
    private val firebaseService: FirebaseService
) : AuthRepository {

    override suspend fun login(
        username: String, password: String, loginMethod: String
    ): RequestState<Boolean> {
        return try {
            // The login method, password and username are passed to the request body in that
            // order. Tokens are saved only after the call returns, so a failed request leaves the
            // old session values untouched.
            val body = loginRequestBody(loginRequestBody.User(loginMethod, password, username))
            val loginResponse = authApi.login(body)
            saveAuthData(loginResponse)
            RequestState.Success(true)
        } catch (e: Exception) {
            Log.e("AuthRepositoryImpl", "Login error", e)
            // Use error handler to map exception to proper error info
            val errorInfo = ErrorHandler.mapException(e)
            RequestState.Error(errorInfo)
        }
    }

    override suspend fun register(
        name: String,
        email: String,
        password: String?,
        loginId: String?,
        otp: String?,
        loginMethod: LoginMethod,
        referralCode: String?
    ): RequestState<RegistrationResponseModel> {
        return try {
            // Collect device information
            val deviceInfo = deviceManager.getDeviceInfo()
            
            // Get Firebase token from centralized FirebaseService
            val fcmToken = try {
                // A failure to fetch the Firebase token does not stop registration; a fixed string
                // is sent in its place.
                firebaseService.getFirebaseToken()
            } catch (e: Exception) {
                Timber.e(e, "Error getting Firebase token, using fallback")
                "dummy_token" // Fallback token
            }
            
            // timeZone is the default zone's raw offset in whole hours. Integer division
            // truncates, so +05:30 (19,800,000 ms) becomes 5. Daylight saving is not included,
            // because rawOffset leaves it out.
            val user = RegistrationRequestModel.User(
                name = name,
                email = email,
                password = password,
                buildNumber = deviceInfo.buildNumber ?: "",
                loginMethod = loginMethod.value,
                timeZone = (TimeZone.getDefault().rawOffset / 1000 / 60 / 60), // timezone in hours
                language = Locale.getDefault().language, // Language code
                referralCode = referralCode,
                loginId = loginId
            )

            val device = RegistrationRequestModel.Device(
                buildNumber = deviceInfo.buildNumber ?: "",
                imei = deviceInfo.imei ?: "",
                sn = deviceInfo.serialNumber ?: "",
                deviceName = deviceInfo.deviceName ?: "",
                language = Locale.getDefault().language, // Language code
                manufacturer = deviceInfo.manufacturer ?: "",
                batteryLevel = deviceInfo.batteryLevel ?: 0,
                connection = 2, // Default interval
                osVersion = deviceInfo.osVersion ?: "",
                modelNo = deviceInfo.model ?: "",
                fireBaseToken = fcmToken,
                isIPhoneDevice = deviceInfo.isIPhoneDevice,
                isTablet = deviceManager.isTablet(),
                isWebDevice = deviceInfo.isWebDevice
            )

            val registrationModel = RegistrationRequestModel(
                user = user,
                device = device,
                otp = otp
            )

            val response = authApi.register(registrationModel)
            
            // Save authentication data
            saveRegistrationAuthData(response)
            
            // Return Success with the response
            RequestState.Success(response)
        } catch (e: Exception) {
            Log.e("AuthRepositoryImpl", "Login error", e)
            // Use error handler to map exception to proper error info
            val errorInfo = ErrorHandler.mapException(e)
            RequestState.Error(errorInfo)
        }
    }

    /**
     * The block runs on Dispatchers.IO because of flowOn, and collectors receive exactly one
     * emission: Success or Error. If no refresh token is stored, the empty default is sent to the
     * server.
     */
    override suspend fun refreshToken(): Flow<RequestState<Boolean>> = flow {
        try {
            val refreshToken = getPreferenceUseCase("refresh_token", "").first()
            
            Timber.d("Attempting to refresh token")
            
            // Call refresh token API
            val response = authApi.refreshToken(
                RefreshTokenRequest(
                    token = refreshToken
                )
            )
            
            // Check for error code in response body
            if (response.errorCode != null) {
                Timber.e("Token refresh failed with error code: ${response.errorCode}")
                
                // Map the API error code to proper error info
                val errorInfo = ErrorHandler.mapErrorCode(response.errorCode, response.message, 401)
                
                // Clear tokens if it's an authentication error (1005 or 1007)
                if (response.errorCode == 1005 || response.errorCode == 1007) {
                    Timber.w("Authentication failed (code: ${response.errorCode}), clearing auth data")
                    // This removes the access token and blanks the refresh token and user id, so
                    // isAuthenticated returns false afterwards.
                    clearAuthToken()
                    setPreferenceUseCase("refresh_token", "")
                    setPreferenceUseCase("user_id", "")
                }
                
                emit(RequestState.Error(errorInfo))
                return@flow
            }
            
            // Check if result is false (another failure indicator)
            if (response.result == false) {
                Timber.e("Token refresh failed with result=false")
                emit(RequestState.Error(response.message ?: "Token refresh failed"))
                return@flow
            }
            
            // Validate response has required fields
            if (response.token.isNullOrEmpty() || response.refreshToken.isNullOrEmpty()) {
                Timber.e("Token refresh returned invalid response: missing tokens")
                emit(RequestState.Error("Invalid token refresh response"))
                return@flow
            }
            
            // Update tokens
            setPreferenceUseCase("access_token", response.token)
            setPreferenceUseCase("refresh_token", response.refreshToken)
            
            emit(RequestState.Success(true))
        } catch (e: Exception) {
            Log.e("AuthRepositoryImpl", "Token refresh error", e)
            
            // Use ErrorHandler to map the exception to proper error info
            val errorInfo = ErrorHandler.mapException(e)
            emit(RequestState.Error(errorInfo))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Logout only changes local preferences and makes no server call. It blanks the tokens with
     * empty strings instead of clearing them, and it also resets the two onboarding flags so the
     * wizard runs again.
     */
    override suspend fun logout(): RequestState<Boolean> {
        return try {
            // Clear all authentication data
            setPreferenceUseCase("access_token", "")
            setPreferenceUseCase("refresh_token", "")
            setPreferenceUseCase("user_id", "")
            
            // Reset onboarding wizard state
            setPreferenceUseCase("permission_wizard_completed", false)
            setPreferenceUseCase("data_selection_completed", false)
            
            RequestState.Success(true)
        } catch (e: Exception) {
            Log.e("AuthRepositoryImpl", "Logout error", e)
            RequestState.Error(e.message ?: "Unknown error during logout")
        }
    }

    /**
     * This checks only that an access token is stored, not whether it is still valid.
     */
    override suspend fun isAuthenticated(): Boolean {
        val token = getAuthToken()
        return !token.isNullOrEmpty()
    }

    override suspend fun getAuthToken(): String? {
        // An empty stored value counts as no token, so blanked and missing tokens both give null.
        val token = getPreferenceUseCase("access_token", "").first()
        return if (token.isNotEmpty()) token else null
    }

    override suspend fun clearAuthToken() {
        clearPreferenceUseCase("access_token")
    }

    override suspend fun getApiKey(): String {
        val apiKey = getPreferenceUseCase("api_key", "").first()
        return if (apiKey.isNotEmpty()) apiKey else "YOUR_API_KEY_HERE"
    }

    /**
     * This writes the same three keys as registration and social login, so later reads do not
     * depend on how the user signed in.
     */
    private suspend fun saveAuthData(loginResponse: LoginReponse) {
        setPreferenceUseCase("access_token", loginResponse.token)
        setPreferenceUseCase("refresh_token", loginResponse.refreshToken)
        setPreferenceUseCase("user_id", loginResponse.data.userId)
    }

    private suspend fun saveRegistrationAuthData(response: RegistrationResponseModel) {
        setPreferenceUseCase("access_token", response.token)
        setPreferenceUseCase("refresh_token", response.refreshToken)
        setPreferenceUseCase("user_id", response.data.userId)
    }

    private suspend fun saveSocialAuthData(response: SocialAuthResponse) {
        setPreferenceUseCase("access_token", response.token.accessToken)
        setPreferenceUseCase("refresh_token", response.token.refreshToken)
        // A null user id is stored as an empty string, which isAuthenticated does not check; only
        // the access token decides that.
        setPreferenceUseCase("user_id", response.user.userId ?: "")
    }

    override suspend fun socialLogin(
        provider: String,
        authCode: String,
        referralCode: String?,
        firstName: String?,
        lastName: String?
    ): RequestState<SocialAuthResponse> {
        return try {
            // Device details are gathered as in register, but this request type has fewer fields
            // and its own connection value.
            val deviceInfo = deviceManager.getDeviceInfo()

            val fcmToken = try {
                firebaseService.getFirebaseToken()
            } catch (e: Exception) {
                Timber.e(e, "Error getting Firebase token, using fallback")
                "dummy_token"
            }

            val device = SocialAuthDevice(
                osVersion = deviceInfo.osVersion ?: "",
                deviceName = deviceInfo.deviceName ?: "",
                manufacturer = deviceInfo.manufacturer ?: "",
                modelNo = deviceInfo.model ?: "",
                fireBaseToken = fcmToken,
                isTablet = deviceManager.isTablet(),
                buildNumber = deviceInfo.buildNumber ?: "",
                imei = deviceInfo.imei ?: "",
                sn = deviceInfo.serialNumber ?: "",
                language = java.util.Locale.getDefault().language,
                batteryLevel = deviceInfo.batteryLevel ?: 0,
                connection = 0
            )

            // Apple uses the hosted callback URL; other providers send no redirect URI
            val authRedirectUri: String? = if (provider == "apple-id")
                "https://api.sample-host.example/auth/apple/android-callback/" else null

            // Only Apple gets the user's name; other providers send none
            val userName: SocialAuthName? = if (provider == "apple-id")
                SocialAuthName(firstName = firstName ?: "", lastName = lastName ?: "")
            else null

            // timeZone uses the same truncating whole-hour raw offset as register. The referral
            // code is passed through unchanged, including null.
            val socialAuthRequest = SocialAuthRequest(
                provider = provider,
                code = authCode,
                redirectUri = authRedirectUri,
                name = userName,
                device = device,
                referralCodeSource = referralCode,
                timeZone = (java.util.TimeZone.getDefault().rawOffset / 1000 / 60 / 60)
            )

            // The response's user, isNew and isPrivateEmail values are logged but not checked; any
            // response that parses is saved and returned as Success.
            val response = authApi.socialAuth(socialAuthRequest)
            Timber.d("socialLogin: response user=${response.user}")
            Timber.d("socialLogin: isNew=${response.isNew}, isPrivateEmail=${response.isPrivateEmail}")
            saveSocialAuthData(response)

            RequestState.Success(response)
        } catch (e: Exception) {
            Log.e("AuthRepositoryImpl", "Social login error", e)
            if (e is HttpException) {
                // The error body can be read only once, so this read is for logging alone. Mapping
                // still uses the exception itself.
                val errorBody = e.response()?.errorBody()?.string()
                Timber.e("socialLogin: HTTP ${e.code()} error body = $errorBody")
            }
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }

    /**
     * The server response is wrapped in Success without checking its fields, unlike refreshToken,
     * which checks errorCode and result. Only exceptions become Error.
     */
    override suspend fun forgetPassword(email: String): RequestState<DefaultResponse> {
        return try {
            val response = authApi.forgetPassword(ForgetPasswordRequest(email))
            RequestState.Success(response)
        } catch (e: Exception) {
            Log.e("AuthRepositoryImpl", "Forget password error", e)
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }

    /**
     * The new password and its confirmation are not compared here; both are sent to the server as
     * given. Any response that parses is wrapped in Success, as in forgetPassword.
     */
    override suspend fun resetPassword(
        userName: String,
        otp: String,
        newPassword: String,
        confirmNewPassword: String
    ): RequestState<DefaultResponse> {
        return try {
            val response = authApi.resetPassword(
                ResetPasswordRequest(
                    userName = userName,
                    otp = otp,
                    newPassword = newPassword,
                    confirmNewPassword = confirmNewPassword
                )
            )
            RequestState.Success(response)
        } catch (e: Exception) {
            Log.e("AuthRepositoryImpl", "Reset password error", e)
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }
}
