/*
 * Wraps the two store API calls as cold flows of RequestState, each emitting Loading first and
 * then Success with the response or Error. Product fetches send the device language and map
 * failures through ErrorHandler in a catch operator. Purchase submission catches failures itself
 * to attach the HTTP status, a backend error code parsed by extractErrorCode, and a fixed
 * localized message. Each collection repeats the request.
 */
package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.PurchaseRequest
import com.obrono.gcloudbackup.data.remote.dto.PurchaseResponse
import com.obrono.gcloudbackup.data.remote.dto.StoreProductsRequest
import com.obrono.gcloudbackup.data.remote.dto.StoreProductsResponse
import com.obrono.gcloudbackup.domain.repository.StoreRepository
import com.obrono.gcloudbackup.util.ErrorHandler
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import org.json.JSONObject
import retrofit2.HttpException
import timber.log.Timber

/**
 * The application context is used only to load the localized purchase error message.
 */
class StoreRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: Apis
) : StoreRepository {
    
    override fun getProducts(): Flow<RequestState<StoreProductsResponse>> = flow {
        emit(RequestState.Loading)
        
        // For a device set to English (US) this yields "en", so products are requested in the
        // current UI language.
        val langCode = Locale.getDefault().language
        Timber.d("Fetching store products for language: $langCode")
        
        val request = StoreProductsRequest(langCode, 0)
        
        val response = api.getStoreProducts(request)
        emit(RequestState.Success(response))
    }.catch { exception ->
        val errorInfo = ErrorHandler.mapException(exception as Exception)
        Timber.e(exception, "Exception in getProducts ${exception.message}")
        // Emitting from catch ends the flow with Error instead of rethrowing to the collector.
        emit(RequestState.Error(errorInfo))
    }
    
    override fun submitPurchase(request: PurchaseRequest): Flow<RequestState<PurchaseResponse>> = flow {
        emit(RequestState.Loading)
        
        Timber.d("Submitting purchase: $request")
        
        try {
            val response = api.submitPurchase(request)
            emit(RequestState.Success(response))
        } catch (e: Exception) {
            // Only HttpException carries a status, so network failures leave httpCode null.
            val httpCode = if (e is HttpException) e.code() else null
            val errorCode = extractErrorCode(e)
            // The message shown is always this one string; the specifics travel in httpStatus and
            // errorCode.
            val errorMessage = context.getString(R.string.error_purchase_processing)

            Timber.e(e, "Purchase submission failed: HTTP $httpCode, Code: $errorCode")
            emit(RequestState.Error(
                message = errorMessage,
                httpStatus = httpCode,
                errorCode = errorCode,
                exception = e
            ))
        }
    }
    
    /**
     * Extract the backend error code ("exception" field) from an HTTP error response body.
     */
    private fun extractErrorCode(exception: Exception): String? {
        return try {
            if (exception is HttpException) {
                // Any missing link yields null. A body {"exception":"X"} gives "X", and a body
                // without that key gives null.
                exception.response()?.errorBody()?.string()?.let { body ->
                    JSONObject(body).optString("exception", null)
                }
            } else null
        } catch (e: Exception) {
            // A malformed body is logged and treated as having no code, so submitPurchase still
            // emits its Error.
            Timber.w(e, "Failed to extract error code")
            null
        }
    }
}
