/*
 * Declares the authentication contract: password and social login, registration, password
 * recovery, logout, and access to stored credentials. Most calls suspend and return a single
 * RequestState holding either a success flag or a response model. Only refreshToken wraps its
 * result in a Flow. The token and API key getters are nullable.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.data.remote.dto.auth.RegistrationResponseModel
import com.obrono.gcloudbackup.data.remote.dto.auth.SocialAuthResponse
import com.obrono.gcloudbackup.data.repository.LoginMethod

import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    /**
     * loginMethod is a String that defaults to "0", unlike register, which takes the LoginMethod
     * type.
     */
    suspend fun login(
        username: String,
        password: String,
        loginMethod: String = "0"
    ): RequestState<Boolean>
    
    suspend fun logout(): RequestState<Boolean>
    
    suspend fun register(
        name: String,
        email: String,
        password: String?,
        loginId: String?,
        otp: String?,
        loginMethod: LoginMethod,
        referralCode: String? = null
    ): RequestState<RegistrationResponseModel>
    
    suspend fun forgetPassword(email: String): RequestState<DefaultResponse>

    suspend fun resetPassword(
        userName: String,
        otp: String,
        newPassword: String,
        confirmNewPassword: String
    ): RequestState<DefaultResponse>
    
    suspend fun socialLogin(
        provider: String,
        authCode: String,
        referralCode: String? = null,
        firstName: String? = null,
        lastName: String? = null
    ): RequestState<SocialAuthResponse>
    
    suspend fun isAuthenticated(): Boolean
    
    suspend fun getAuthToken(): String?
    
    suspend fun getApiKey(): String?
    
    suspend fun clearAuthToken()
    
    /**
     * This both suspends and returns a Flow, so callers need a coroutine before they can collect
     * it.
     */
    suspend fun refreshToken(): Flow<RequestState<Boolean>>
}
