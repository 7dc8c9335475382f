package io.nerdythings.okhttp.profiler.transfer

import okhttp3.Request
import okhttp3.Response

/** Where OkHttpProfilerInterceptor sends what it sees of one call, under the call's id. */
interface DataTransfer {
    fun sendRequest(id: String, request: Request)
    fun sendResponse(id: String, response: Response)
    fun sendException(id: String, exception: Exception)
    fun sendDuration(id: String, duration: Long)
}
