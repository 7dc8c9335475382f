package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Base error response DTO.
 * This class is used to parse error responses from the server.
 */
data class ApiErrorResponse(
    @SerializedName("result")
    val result: Boolean = false,
    
    @SerializedName("error_code")
    val errorCode: Int = 0,
    
    @SerializedName("message")
    val message: String? = null,
    
    @SerializedName("data")
    val data: ErrorData? = null
) {
    /**
     * Check if this response contains a specific error code
     */
    fun isErrorCode(code: Int): Boolean = errorCode == code
    
    /**
     * Check if this response contains authentication-related errors
     */
    fun isAuthError(): Boolean {
        // Code 1 is also listed in isServerError, so one response can count as both an auth and a
        // server error.
        return errorCode in listOf(1, 1007, 1031, 1034)
    }
    
    /**
     * Check if this response contains not found errors
     */
    fun isNotFoundError(): Boolean {
        return errorCode in listOf(1048, 1100)
    }
    
    /**
     * Check if this response contains server errors
     */
    fun isServerError(): Boolean {
        // A missing error_code keeps its default of 0, which counts here as a server error.
        return errorCode in listOf(0, 1, 1018, 1023, 1021)
    }
    
    /**
     * Nested data structure that may contain additional error information
     */
    data class ErrorData(
        @SerializedName("errors")
        val errors: List<String>? = null
    )
}
