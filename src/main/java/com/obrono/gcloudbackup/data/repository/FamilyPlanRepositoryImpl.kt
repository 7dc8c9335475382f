/*
 * Implements the family plan repository by calling the remote API and wrapping each outcome in
 * RequestState.Success or RequestState.Error. getFamilyPlan also saves the fetched plan as JSON
 * under the preference key "settings_family_plan_details" before returning it. The referral
 * lookup, join and remove calls share one failure path: they parse the error body as
 * ApiErrorResponse and map it through ErrorHandler.mapErrorCode, falling back to mapHttpError when
 * that parsing throws. Exceptions from the calls themselves are logged and mapped through
 * ErrorHandler.mapException, so callers get an error state instead of an exception.
 */
package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.FamilyPlanResponse
import com.obrono.gcloudbackup.data.remote.dto.GetFamilyPlanByReferralResponse
import com.obrono.gcloudbackup.data.remote.dto.JoinFamilyPlanRequest
import com.obrono.gcloudbackup.data.remote.dto.JoinFamilyPlanResponse
import com.obrono.gcloudbackup.data.remote.dto.RemoveMemberRequest
import com.obrono.gcloudbackup.data.remote.dto.RemoveMemberResponse
import com.obrono.gcloudbackup.domain.repository.FamilyPlanRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.ApiErrorResponse
import com.obrono.gcloudbackup.util.ErrorHandler
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import retrofit2.Response
import timber.log.Timber

class FamilyPlanRepositoryImpl @Inject constructor
    (
    @ApplicationContext private val context: Context,
    private val api: Apis,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase
) : FamilyPlanRepository {

    // One Gson instance serves two jobs: it serializes the plan stored in preferences and
    // deserializes API error bodies.
    private val gson = Gson()

    override suspend fun getFamilyPlan(): RequestState<FamilyPlanResponse> {
        return try {
            val response = api.getFamilyPlan()
            if (response.isSuccessful) {
                // A successful status with a null body drops into the run branch and is reported
                // exactly like a failed status, using the HTTP code and message.
                response.body()?.let { familyPlan ->
                    val jsonFamilyPlan = gson.toJson(familyPlan)
                    // The plan is written to preferences before Success is returned, so every
                    // successful fetch leaves a JSON copy there.
                    setPreferenceUseCase("settings_family_plan_details", jsonFamilyPlan)
                    RequestState.Success(familyPlan)
                } ?: run {
                    val error = ErrorHandler.mapHttpError(response.code(), response.message())
                    Timber.e("Failed to fetch family plan: ${response.code()} - ${response.message()}")
                    RequestState.Error(error)
                }
            } else {
                val error = ErrorHandler.mapHttpError(response.code(), response.message())
                Timber.e("Failed to fetch family plan: ${response.code()} - ${response.message()}")
                RequestState.Error(error)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception in getFamilyPlan")
            val error = ErrorHandler.mapException(e)
            RequestState.Error(error)
        }
    }

    override suspend fun getFamilyPlanByReferralCode(referralCode: String?): RequestState<GetFamilyPlanByReferralResponse> {
        return try {
            // A null referral code is sent to the API as an empty string, not omitted.
            val response = api.getFamilyPlanByReferralCode(referralCode.orEmpty())
            if (response.isSuccessful && response.body() != null) return RequestState.Success(response.body()!!)
            // If there is no error body, Gson returns null for the null input, and reading its
            // fields throws into the inner catch, which falls back to the plain HTTP mapping.
            val error = try {
                val errorBody = response.errorBody()?.string()
                val errorResponse = gson.fromJson(errorBody, ApiErrorResponse::class.java)
                // The errorCode from the body wins over the HTTP status. For example, a 404 whose
                // body has no errorCode passes 404 as both the code and the status.
                ErrorHandler.mapErrorCode(
                    errorResponse.errorCode ?: response.code(),
                    errorResponse.message,
                    response.code()
                )
            } catch (e: Exception) {
                Timber.e(e, "Failed to parse error response")
                ErrorHandler.mapHttpError(response.code(), response.message())
            }
            // This logs the message of the mapped error rather than the raw HTTP message.
            Timber.e("Failed to fetch family plan by referral code: ${response.code()} - ${error.message}")
            RequestState.Error(error)
        } catch (e: Exception) {
            Timber.e(e, "Exception in getFamilyPlanByReferralCode")
            val error = ErrorHandler.mapException(e)
            RequestState.Error(error)
        }
    }

    override suspend fun joinFamilyPlan(referralCode: String?): RequestState<JoinFamilyPlanResponse> {
        return try {
            // As with the referral lookup, a null code becomes an empty string inside the request
            // body.
            val request = JoinFamilyPlanRequest(referralCode = referralCode.orEmpty())
            val response = api.joinFamilyPlan(request)
            // Only a successful status with a non-null body counts as joined. Anything else goes
            // to the error-body parsing below.
            if (response.isSuccessful && response.body() != null) {
                Timber.d("Successfully joined family plan with referral code: $referralCode")
                return RequestState.Success(response.body()!!)
            }
            val error = try {
                val errorBody = response.errorBody()?.string()
                val errorResponse = gson.fromJson(errorBody, ApiErrorResponse::class.java)
                ErrorHandler.mapErrorCode(
                    errorResponse.errorCode ?: response.code(),
                    errorResponse.message,
                    response.code()
                )
            } catch (e: Exception) {
                Timber.e(e, "Failed to parse error response in joinFamilyPlan")
                ErrorHandler.mapHttpError(response.code(), response.message())
            }
            Timber.e("Failed to join family plan: ${response.code()} - ${error.message}")
            RequestState.Error(error)
        } catch (e: Exception) {
            Timber.e(e, "Exception in joinFamilyPlan")
            val error = ErrorHandler.mapException(e)
            RequestState.Error(error)
        }
    }
    // Follows the same success check and error-body fallback as joinFamilyPlan, sending memberId
    // unchanged in the request.
    override suspend fun removeMember(memberId: Int): RequestState<RemoveMemberResponse> {
            return try {
                val request = RemoveMemberRequest(memberId = memberId)
                val response = api.removeMember(request)
                if (response.isSuccessful && response.body() != null) {
                    Timber.d("Successfully removed member with ID: $memberId")
                    return RequestState.Success(response.body()!!)
                }
                val error = try {
                    val errorBody = response.errorBody()?.string()
                    val errorResponse = gson.fromJson(errorBody, ApiErrorResponse::class.java)
                    ErrorHandler.mapErrorCode(
                        errorResponse.errorCode ?: response.code(),
                        errorResponse.message,
                        response.code()
                    )
                } catch (e: Exception) {
                    ErrorHandler.mapHttpError(response.code(), response.message())
                }

                Timber.e("Failed to remove member: ${response.code()} - ${error.message}")
                RequestState.Error(error)
            } catch (e: Exception) {
                Timber.e(e, "Exception in removeMember")
                val error = ErrorHandler.mapException(e)
                RequestState.Error(error)
            }
        }

}
