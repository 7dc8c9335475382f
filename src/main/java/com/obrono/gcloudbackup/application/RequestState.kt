/*
 * Models a request's lifecycle as Idle, Loading, Success carrying data, or Error carrying a
 * message and optional details.
 */
package com.obrono.gcloudbackup.application

import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * The covariant out T lets the Nothing-typed states fit any RequestState<T>.
 */
sealed class RequestState<out T> {
    data object Idle : RequestState<Nothing>()
    data object Loading : RequestState<Nothing>()
    data class Success<T> (val data: T) : RequestState<T>()
    data class Error(
        val message: String,
        val code: Int? = null,
        val errorInfo: ErrorInfo? = null,
        val httpStatus: Int? = null,
        val errorCode: String? = null,
        val exception: Exception? = null
    ) : RequestState<Nothing>() {
        /**
         * Fills code from errorInfo.errorCode, not the errorCode field; the other details stay
         * null.
         */
        constructor(errorInfo: ErrorInfo) : this(
            message = errorInfo.message,
            code = errorInfo.errorCode,
            errorInfo = errorInfo,
            httpStatus = null,
            errorCode = null,
            exception = null
        )
    }
}
