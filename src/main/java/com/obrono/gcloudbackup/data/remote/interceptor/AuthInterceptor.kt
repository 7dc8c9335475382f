package com.obrono.gcloudbackup.data.remote.interceptor

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.LogHelper
import com.obrono.gcloudbackup.util.LogoutEventBus
import com.obrono.gcloudbackup.util.LogoutHandler
import com.obrono.genie9_backup_mobile.domain.usecases.RefreshTokenUseCase
import com.google.gson.Gson
import java.io.IOException
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * OkHttp Interceptor that handles bearer token management and automatic 401 retry logic.
 * 
 * **Responsibilities:**
 * - Automatically adds the bearer token to all authenticated requests
 * - Detects 401 Unauthorized responses
 * - Triggers token refresh via [RefreshTokenUseCase]
 * - Retries failed requests with new token (once)
 * - Handles logout flow if refresh fails with an authentication error
 * - Excludes refresh endpoint from retry logic to avoid infinite loops
 */
@Singleton
class AuthInterceptor @Inject constructor(
    private val authRepositoryProvider: Provider<AuthRepository>,
    private val refreshTokenUseCase: RefreshTokenUseCase,
    private val logoutHandler: LogoutHandler,
    private val logHelper: LogHelper,
    private val logoutEventBus: LogoutEventBus,
    private val accountErrorManager: AccountErrorManager
) : Interceptor {

    private val gson = Gson()
    
    companion object {
        private const val AUTHORIZATION_HEADER = "Authorization"
        private const val BEARER_PREFIX = "Bearer "
        private val BYPASS_URLS = setOf("authentication/RefreshAccessToken")
    }

    /**
     * Every 401 that reaches refresh handling runs under this lock, so only one refresh runs at a
     * time. The retry also runs while the lock is held, so other 401s wait behind a slow retry.
     */
    private val refreshMutex = Mutex()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later account-error
     * launches still run.
     */
    private val logoutScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Tracks the token that's currently being refreshed to prevent duplicate refresh calls */
    @Volatile
    private var tokenBeingRefreshed: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val authRepository = authRepositoryProvider.get()
        
        // Skip auth logic for refresh endpoints
        if (shouldBypassTokenRefresh(originalRequest.url.encodedPath)) {
            Timber.d("Bypassing token refresh for URL: ${originalRequest.url.encodedPath}")
            return chain.proceed(originalRequest)
        }
        
        // Skip Authorization header for external URLs that have their own authentication
        if (shouldBypassAuthorization(originalRequest.url.toString())) {
            Timber.d("Bypassing authorization for external URL: ${originalRequest.url}")
            return chain.proceed(originalRequest)
        }

        // intercept is synchronous, so this blocks the OkHttp thread. The token read here goes on
        // as failedToken, which lets refresh handling tell whether another request has already
        // replaced it.
        val currentToken = runBlocking { authRepository.getAuthToken() }
        val authenticatedRequest = originalRequest.newBuilder().apply {
            // A null or empty token sends the request with no Authorization header at all.
            if (!currentToken.isNullOrEmpty()) {
                addHeader(AUTHORIZATION_HEADER, "$BEARER_PREFIX$currentToken")
            }
        }.build()

        // Proceed with request
        val response = chain.proceed(authenticatedRequest)
        // Only non-2xx bodies are read, and only through peekBody, so the body returned to the
        // caller is still unread.
        val (errorCode, httpStatus) = parseErrorCode(response)
        
        // Only proceed with refresh logic if we get 401 AND it's not a business logic error
        if (response.code == 401) {
            // Check if this is a business logic error that shouldn't trigger token refresh
            if (errorCode != null && !shouldAttemptTokenRefresh(errorCode)) {
                // A 401 whose body carries a code from shouldAttemptTokenRefresh's set goes back
                // unchanged. A 401 with an unparseable body has a null code and still goes to
                // refresh.
                val errorMessage = "📋 BUSINESS LOGIC ERROR (401)\n" +
                    "   Status: 401 Unauthorized\n" +
                    "   Error Code: $errorCode\n" +
                    "   URL: ${originalRequest.url.encodedPath}\n" +
                    "   Action: Returning response with error details (NOT refreshing token)"
                
                logHelper.w("AuthInterceptor", errorMessage)
                Timber.d("Received 401 with business logic error code $errorCode, not attempting token refresh")
                return response
            }
            
            val logMessage = "🔐 AUTHENTICATION REQUIRED\n" +
                "   Status: 401 Unauthorized\n" +
                "   URL: ${originalRequest.url.encodedPath}\n" +
                "   Action: Starting token refresh process"
            
            logHelper.w("AuthInterceptor", logMessage)
            Timber.d("Received 401 response for ${originalRequest.url.encodedPath}")
            // The first response is closed before chain.proceed is called again for the retry, so
            // its connection is released first.
            response.close() // Close original response
            return handleUnauthorizedResponse(chain, originalRequest, authRepository, currentToken)
        }

        // Handle any non-success responses that might contain auth error codes
        if (errorCode != null) {
            // Reached only for non-2xx, non-401 responses, because parseErrorCode gives a null
            // code for successful ones and 401 has already returned.
            if (ErrorHandler.shouldLogout(errorCode, httpStatus)) {
                // Authentication errors: clear tokens and log out immediately
                if (errorCode == 1005 || (errorCode == 1007 && httpStatus == 401)) {
                    val logMessage = "🚫 AUTHENTICATION ERROR DETECTED IN RESPONSE\n" +
                        "   Error Code: $errorCode\n" +
                        "   HTTP Status: $httpStatus\n" +
                        "   URL: ${originalRequest.url.encodedPath}\n" +
                        "   Action: Clearing tokens and triggering immediate logout"
                    
                    logHelper.w("AuthInterceptor", logMessage)
                    Timber.w("Authentication error in API response (code: $errorCode), clearing auth data and logging out")
                    // The token is cleared before the logout event, so requests made after the
                    // event go out without a header.
                    runBlocking { authRepository.clearAuthToken() }
                    logoutEventBus.emitLogout()
                    return response // Return the response with auth error details
                } else {
                    // Other logout errors show the account error overlay; tokens are not cleared here
                    handleAccountError(errorCode, httpStatus)

                    val logMessage = "🚫 ACCOUNT ERROR DETECTED\n" +
                        "   Error Code: $errorCode\n" +
                        "   HTTP Status: $httpStatus\n" +
                        "   Action: Account error overlay will be shown\n" +
                        "   Note: User must click 'Login Again' to complete logout"
                    
                    logHelper.w("AuthInterceptor", logMessage)
                    Timber.w("AuthInterceptor: Account error detected (code: $errorCode, status: $httpStatus), showing overlay instead of immediate logout")
                    return response
                }
            } else {
                Timber.d("Request successful with status: ${response.code} for ${originalRequest.url.encodedPath}")
            }
        }

        return response
    }

    private fun shouldBypassTokenRefresh(path: String): Boolean {
        // This is a case-insensitive substring match on the path. The refresh call gets no header
        // and no 401 handling, so a failing refresh cannot start another refresh through this
        // interceptor.
        return BYPASS_URLS.any { bypassUrl -> path.contains(bypassUrl, ignoreCase = true) }
    }

    /**
     * Check if we should bypass adding the Authorization header for external URLs
     * that have their own authentication mechanism (like AWS presigned URLs)
     */
    private fun shouldBypassAuthorization(url: String): Boolean {
        // Only bypass for AWS URLs (presigned parameters or AWS hosts)
        // Never bypass for our own API URLs
        
        val isOurApiUrl = url.startsWith("https://api.service-host.example/api/")
        // A presigned URL needs all three query parameters; any one alone does not count.
        val hasAwsAuth = url.contains("AWSAccessKeyId=") && url.contains("Signature=") && url.contains("Expires=")
        // The check looks anywhere in the full URL string, query included, not just the host.
        val isAwsHost = url.contains("s3.amazonaws.com") || url.contains("amazonaws.com")
        
        // The own API prefix always keeps the header, even if its URL contains AWS parameters or
        // hosts.
        val shouldBypass = !isOurApiUrl && (hasAwsAuth || isAwsHost)
        
        if (shouldBypass) {
            Timber.d("Bypassing authorization for external URL with AWS auth: $url")
        }
        
        return shouldBypass
    }

    /**
     * Check if we should attempt token refresh for a given error code.
     * Some business logic errors should not trigger token refresh attempts.
     */
    private fun shouldAttemptTokenRefresh(errorCode: Int): Boolean {
        // These error codes indicate business logic issues, not authentication problems
        val businessLogicErrorCodes = setOf(
            1030,
            1027,
            1069,
        )
        
        // Only the listed codes return false; every other code, known or not, allows a refresh.
        return errorCode !in businessLogicErrorCodes
    }

    /**
     * Handle unauthorized response with token refresh and retry logic
     */
    private fun handleUnauthorizedResponse(
        chain: Interceptor.Chain,
        originalRequest: Request,
        authRepository: AuthRepository,
        failedToken: String?
    ): Response {
        return runBlocking {
            refreshMutex.withLock {
                refreshOrRetry(chain, originalRequest, authRepository, failedToken)
            }
        }
    }

    /**
     * Attempt to refresh the token and retry the original request
     */
    private suspend fun refreshOrRetry(
        chain: Interceptor.Chain,
        originalRequest: Request,
        authRepository: AuthRepository,
        failedToken: String?
    ): Response {
        try {
            // Check if token was already refreshed by another thread
            val currentToken = authRepository.getAuthToken()
            // After waiting on the lock, a stored token that differs from the one that failed
            // means another request already refreshed it, so this request is retried without a
            // second refresh. A request sent without a token skips this check.
            if (!failedToken.isNullOrEmpty() && !currentToken.isNullOrEmpty() && failedToken != currentToken) {
                Timber.d("Token was already refreshed by another thread, retrying with new token")
                return retryRequest(chain, originalRequest, currentToken)
            }

            // Check if this token is already being refreshed
            if (tokenBeingRefreshed == failedToken) {
                Timber.d("Token refresh already in progress for this token, waiting...")
                // Wait a bit and check if token was refreshed
                kotlinx.coroutines.delay(100)
                val newToken = authRepository.getAuthToken()
                // If the stored token is still null, this is false and a full refresh follows.
                if (newToken != failedToken) {
                    return retryRequest(chain, originalRequest, newToken)
                }
            }

            // Start token refresh
            tokenBeingRefreshed = failedToken

            val refreshMessage = "🔄 TOKEN REFRESH INITIATED\n" +
                "   Reason: 401 Unauthorized response\n" +
                "   URL: ${originalRequest.url.encodedPath}\n" +
                "   Action: Clearing old token and requesting new one"
            
            logHelper.i("AuthInterceptor", refreshMessage)
            // The stored token is cleared before the refresh call. If the refresh throws, it stays
            // cleared, and later requests go out without a header.
            Timber.d("Starting token refresh process")
            
            // Clear current token before refresh
            authRepository.clearAuthToken()
            
            // Attempt token refresh
            val refreshResult = refreshTokenUseCase().first()
            
            // first() takes the first value the use case emits, and the flow is not collected
            // after that.
            when (refreshResult) {
                is RequestState.Success -> {
                    // A Success with false is treated as a failed refresh; only true leads to a
                    // retry.
                    if (refreshResult.data) {
                        logHelper.i("AuthInterceptor", "✅ TOKEN REFRESH SUCCESSFUL\n   Status: New token obtained\n   Action: Retrying original request")
                        Timber.d("Token refresh successful")
                        // Token refresh successful, get new token and retry
                        val newToken = authRepository.getAuthToken()
                        if (!newToken.isNullOrEmpty()) {
                            return retryRequest(chain, originalRequest, newToken)
                        } else {
                            logHelper.e("AuthInterceptor", "❌ TOKEN REFRESH ERROR\n   Status: Refresh succeeded but token is empty\n   Action: Returning 401 response")
                            Timber.e("Token refresh succeeded but new token is empty")
                            return createUnauthorizedResponse(originalRequest, "Token refresh succeeded but no new token")
                        }
                    } else {
                        logHelper.e("AuthInterceptor", "❌ TOKEN REFRESH FAILED\n   Status: Refresh returned false\n   Action: Clearing invalid token and returning 401 response")
                        Timber.e("Token refresh returned false")
                        authRepository.clearAuthToken()
                        return createUnauthorizedResponse(originalRequest, "Token refresh failed")
                    }
                }
                
                is RequestState.Error -> {
                    val refreshErrorMessage = "❌ TOKEN REFRESH ERROR\n" +
                        "   Status: ${refreshResult.message}\n" +
                        "   Error Code: ${refreshResult.errorInfo?.errorCode}\n" +
                        "   Action: Clearing invalid token and returning 401 response"
                    
                    logHelper.e("AuthInterceptor", refreshErrorMessage)
                    Timber.e("Token refresh failed: ${refreshResult.message}")
                    
                    // Check if it's an authentication error requiring logout
                    val errorCode = refreshResult.errorInfo?.errorCode
                    // Unlike the response path, 1007 here logs out whatever the HTTP status is.
                    if (errorCode == 1005 || errorCode == 1007) {
                        val logoutMessage = "🚫 TOKEN REFRESH AUTHENTICATION FAILURE\n" +
                            "   Error Code: $errorCode\n" +
                            "   Message: ${refreshResult.errorInfo?.message}\n" +
                            "   Action: Triggering immediate logout"
                        
                        logHelper.w("AuthInterceptor", logoutMessage)
                        Timber.w("Token refresh failed with authentication error (code: $errorCode), triggering logout")
                        logoutEventBus.emitLogout()
                    }
                    
                    // The token is cleared on every refresh error, whether or not a logout was
                    // emitted.
                    authRepository.clearAuthToken()
                    return createUnauthorizedResponse(originalRequest, "Token refresh failed: ${refreshResult.message}")
                }
                
                is RequestState.Loading -> {
                    // This shouldn't happen in this context, but handle it
                    Timber.e("Unexpected loading state during token refresh")
                    // Reached if the use case's first emission is Loading; that gives a 401
                    // without any retry.
                    return createUnauthorizedResponse(originalRequest, "Token refresh in unexpected state")
                }
                
                RequestState.Idle -> {
                    Timber.e("Unexpected idle state during token refresh")
                    return createUnauthorizedResponse(originalRequest, "Token refresh in unexpected state")
                }
            }
            
        } catch (e: IOException) {
            // An IOException from the refresh or the retry propagates to the caller as a network
            // failure.
            Timber.e(e, "Network failure during token refresh or retry")
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Exception during token refresh")
            return createUnauthorizedResponse(originalRequest, "Token refresh exception: ${e.message}")
        } finally {
            // This runs on every exit path, including the early retries, so the next lock holder
            // always sees null.
            tokenBeingRefreshed = null
        }
    }

    /**
     * Retry the original request with a new token
     */
    private fun retryRequest(
        chain: Interceptor.Chain,
        originalRequest: Request,
        newToken: String?
    ): Response {
        // Removing the header first keeps at most one Authorization header, even if the caller had
        // already set one.
        val retryRequest = originalRequest.newBuilder().apply {
            this.removeHeader(AUTHORIZATION_HEADER)
            if (!newToken.isNullOrEmpty()) {
                addHeader(AUTHORIZATION_HEADER, "$BEARER_PREFIX$newToken")
            }
        }.build()

        logHelper.d("AuthInterceptor", "🔄 Retrying request with new token for ${originalRequest.url.encodedPath}")
        Timber.d("Retrying request with new token for ${originalRequest.url.encodedPath}")
        
        val retryResponse = chain.proceed(retryRequest)
        
        // There is only one retry. A second 401 is closed and replaced, so the server's error body
        // never reaches the caller.
        if (retryResponse.code == 401) {
            logHelper.e("AuthInterceptor", "❌ Still 401 after token refresh for ${originalRequest.url.encodedPath}")
            Timber.e("Still received 401 after token refresh for ${originalRequest.url.encodedPath}")
            retryResponse.close()
            return createUnauthorizedResponse(originalRequest, "Authentication failed after token refresh")
        }
        
        logHelper.d("AuthInterceptor", "✅ Request retry successful with status: ${retryResponse.code}")
        Timber.d("Request retry successful with status: ${retryResponse.code}")
        return retryResponse
    }

    /**
     * Create a 401 Unauthorized response
     */
    private fun createUnauthorizedResponse(originalRequest: Request, message: String): Response {
        // This 401 never came from the network. Its body is the plain-text message with no content
        // type, so callers parsing it as JSON find no error_code.
        return Response.Builder()
            .request(originalRequest)
            .protocol(Protocol.HTTP_1_1)
            .code(401)
            .message("Unauthorized")
            .body(ResponseBody.create(null, message))
            .build()
    }

    /**
     * Parse the API error code from the body of a non-successful response
     */
    private fun parseErrorCode(response: Response): Pair<Int?, Int> {
        if (response.isSuccessful) { //skip reading bodies for successful responses
            Timber.d("Request successful with status: ${response.code} for ${response.request.url.encodedPath}")
            return null to response.code
        }
        
        return try {
            // Read at most 8 KB of the error response body
            val bodyString = response.peekBody(8192).string()
            // Any parse failure, including an empty or non-JSON body, ends in the catch and yields
            // a null code with the real status.
            val errorResponse = gson.fromJson(bodyString, ApiErrorResponse::class.java)
            errorResponse.error_code to response.code
        } catch (e: Exception) {
            Timber.w("Failed to parse error response: ${e.message}")
            null to response.code
        }
    }

    /**
     * Handle account-specific errors by triggering account error overlay via EventBus.
     * Tokens are not cleared here.
     */
    private fun handleAccountError(errorCode: Int?, httpStatus: Int? = null) {
        Timber.d("AuthInterceptor: handleAccountError called with errorCode: $errorCode, httpStatus: $httpStatus")
        
        // This repeats the caller's check so the method is safe to call with a null code or a
        // non-logout code.
        if (errorCode == null || !ErrorHandler.shouldLogout(errorCode, httpStatus)) {
            Timber.d("AuthInterceptor: Error code $errorCode with status $httpStatus does not require account error overlay")
            return
        }
        
        // Map the error code to determine the specific type
        val errorInfo = ErrorHandler.mapErrorCode(errorCode, null, httpStatus)
        Timber.d("AuthInterceptor: Mapped ErrorInfo - type: ${errorInfo.type}, message: '${errorInfo.message}', code: ${errorInfo.errorCode}")
        
        val accountErrorMessage = "🚫 ACCOUNT ERROR DETECTED\n" +
            "   Error Code: $errorCode\n" +
            "   HTTP Status: $httpStatus\n" +
            "   Error Type: ${errorInfo.type}\n" +
            "   Message: ${errorInfo.message}\n" +
            "   Action: Triggering account error overlay via EventBus"
        
        logHelper.w("AuthInterceptor", accountErrorMessage)
        Timber.w("AuthInterceptor: Account error detected (code: $errorCode, status: $httpStatus), triggering account error overlay")
        
        // If setting the error state or emitting the event throws, the catch falls back to a plain
        // logout event.
        logoutScope.launch {
            try {
                // Set account error context before triggering overlay via EventBus
                accountErrorManager.triggerAccountError(errorInfo)
                
                // Trigger account error overlay
                logoutEventBus.emitAccountError()
                Timber.d("AuthInterceptor: Account error state set and event emitted")
            } catch (e: Exception) {
                Timber.e(e, "AuthInterceptor: Failed to set account error state")
                // Fallback to immediate logout if setting account error state fails
                logoutEventBus.emitLogout()
            }
        }
    }

    /**
     * Gson matches the error_code property name to the JSON key by reflection, so renaming it
     * stops codes from being read.
     */
    private data class ApiErrorResponse(val error_code: Int? = null, val message: String? = null)
}
