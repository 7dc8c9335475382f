/*
 * Logs each OkHttp call through a LogDataTransfer: the request, then either the response or the
 * thrown exception, then the elapsed time, all sent under one id. intercept takes that id from
 * generateId before proceeding, so every record for a call shares it. Ids are a formatted clock
 * reading forced to rise, then written in base 36.
 */
package io.nerdythings.okhttp.profiler

import io.nerdythings.okhttp.profiler.transfer.DataTransfer
import io.nerdythings.okhttp.profiler.transfer.LogDataTransfer
import okhttp3.Interceptor
import okhttp3.Response
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

class OkHttpProfilerInterceptor : Interceptor {
    private val dataTransfer: DataTransfer = LogDataTransfer()
    private val format: DateFormat = SimpleDateFormat("ddhhmmssSSS", Locale.US)
    private val previousTime = AtomicLong()

    override fun intercept(chain: Interceptor.Chain): Response {
        val id = this.generateId()
        val startTime = System.currentTimeMillis()

        this.dataTransfer.sendRequest(id, chain.request())
        try {
            val response = chain.proceed(chain.request())
            this.dataTransfer.sendResponse(id, response)
            val endTime = System.currentTimeMillis()
            // The end time is read after sendResponse, so the duration includes the time spent
            // reporting the response.
            this.dataTransfer.sendDuration(id, endTime - startTime)
            return response
        } catch (ex: Exception) {
            this.dataTransfer.sendException(id, ex)
            val endTime = System.currentTimeMillis()
            this.dataTransfer.sendDuration(id, endTime - startTime)
            // The exception is rethrown after logging, so callers see the original failure.
            throw ex
        }
    }

    /**
     * Synchronized so that the read, compare and set of previousTime happen as one step across
     * threads.
     */
    @Synchronized
    private fun generateId(): String {
        var timestamp: Long
        // For example, day 05 at 3:07:09.042 formats to "05030709042" and becomes 5030709042; with
        // 12-hour "hh" the value can drop, which the increment below absorbs.
        val timeFormat = this.format.format(Date()).toLong()
        val previousValue = this.previousTime.get()
        // Keep ids strictly increasing even within the same millisecond
        if (timeFormat <= previousValue) {
            timestamp = previousValue + 1L
        } else {
            timestamp = timeFormat
        }
        this.previousTime.set(timestamp)
        return timestamp.toString(36)
    }
}
