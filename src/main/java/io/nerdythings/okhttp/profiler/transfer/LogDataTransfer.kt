package io.nerdythings.okhttp.profiler.transfer

import android.util.Log
import okhttp3.Request
import okhttp3.Response

/** Writes each call's request, response, failure and duration to the log, tagged with its id. */
class LogDataTransfer : DataTransfer {
    override fun sendRequest(id: String, request: Request) {
        Log.v(TAG, "$id REQ ${request.method} ${request.url} ${request.headers.size} headers")
    }

    override fun sendResponse(id: String, response: Response) {
        Log.v(TAG, "$id RES ${response.code} ${response.message}")
    }

    override fun sendException(id: String, exception: Exception) {
        Log.v(TAG, "$id ERR ${exception.message}")
    }

    override fun sendDuration(id: String, duration: Long) {
        Log.v(TAG, "$id DUR $duration")
    }

    private companion object {
        const val TAG = "OKPRFL"
    }
}
