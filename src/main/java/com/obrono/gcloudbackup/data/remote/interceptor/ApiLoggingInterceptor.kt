/*
 * An OkHttp interceptor that times each call and writes one multi-line log entry for the request
 * and one for the response through LogHelper, with extra Timber debug lines around body buffering.
 * intercept logs the request, proceeds down the chain, then hands the response to logResponse,
 * which always returns the same Response object so the caller can still read the body. Response
 * bodies are read only when the URL contains one of two API host names and the declared length is
 * between 1 byte and 100 KB. Any failure while logging is caught and logged, so logging alone
 * never makes a call fail.
 */
package com.obrono.gcloudbackup.data.remote.interceptor

import com.obrono.gcloudbackup.util.LogHelper
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.GzipSource
import timber.log.Timber

/**
 * OkHttp Interceptor that logs all API requests and responses
 * - Logs HTTP method, URL, headers, and request body info
 * - Masks sensitive header values like authorization and cookies
 * - Logs response status, headers, and small API response bodies
 */
@Singleton
class ApiLoggingInterceptor @Inject constructor(
    private val logHelper: LogHelper
) : Interceptor {

    /**
     * Constant limits, the mask text and the lowercase name sets used for masking; matching
     * against these sets is by substring or case-insensitive regex, never by exact equality.
     */
    companion object {
        private const val TAG = "ApiLogging"
        private const val MAX_BODY_SIZE = 64 * 1024 // 64KB max body size to log
        private const val MAX_LOGGABLE_BODY_SIZE = 100 * 1024L // 100KB max for logging body content
        private const val MASK_VALUE = "***HIDDEN***"

        // Sensitive headers that should be masked
        private val SENSITIVE_HEADERS = setOf(
            "authorization", "auth", "token", "api-key", "x-api-key",
            "bearer", "cookie", "set-cookie"
        )

        // JSON field names that contain sensitive data
        private val SENSITIVE_REQUEST_FIELDS = setOf(
            "password", "token", "accesstoken", "refreshtoken", "access_token",
            "refresh_token", "api_key", "apikey", "secret", "private_key", "privatekey"
        )

        // JSON field names in response that contain sensitive data
        private val SENSITIVE_RESPONSE_FIELDS = setOf(
            "token", "accesstoken", "refreshtoken", "access_token", "refresh_token",
            "api_key", "apikey", "secret", "private_key", "privatekey", "password"
        )
    }

    /**
     * Timing starts before logRequest, so the reported duration includes building the request log
     * as well as the network call.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val startTime = System.nanoTime()

        // Log the request
        logRequest(request)

        // Execute the request and measure response time
        val response = try {
            // A failure here is logged with its elapsed time and then rethrown unchanged, so
            // callers see the same exception they would see without this interceptor.
            chain.proceed(request)
        } catch (e: Exception) {
            val endTime = System.nanoTime()
            val duration = TimeUnit.NANOSECONDS.toMillis(endTime - startTime)
            logHelper.e(TAG, "❌ ${request.method} ${request.url} FAILED after ${duration}ms", e)
            throw e
        }

        // nanoTime is monotonic, so the difference cannot go negative from a wall-clock change;
        // toMillis truncates, so a call of 0.9 ms logs as 0ms.
        val endTime = System.nanoTime()
        val duration = TimeUnit.NANOSECONDS.toMillis(endTime - startTime)

        // Log the response
        return logResponse(response, request, duration)
    }

    /**
     * Builds a single entry holding the method, URL, masked headers and body type and length, then
     * logs it at info level; any exception is caught so the request still proceeds.
     */
    private fun logRequest(request: Request) {
        try {
            val url = request.url.toString()
            val method = request.method
            
            // Single concatenated log entry with multiline format
            val logMessage = buildString {
                // appendLine leaves a trailing newline, which trim() removes before the entry is
                // logged.
                appendLine("🚀 API REQUEST")
                appendLine("   Method: $method")
                appendLine("   URL: $url")
                
                // Log headers (masked for sensitive data)
                if (request.headers.size > 0) {
                    appendLine("   Headers:")
                    // Headers are flattened to name to list-of-values, so a name sent twice prints
                    // on two lines unless masking collapses it into one.
                    val maskedHeaders = maskSensitiveHeaders(request.headers.toMultimap())
                    maskedHeaders.forEach { (name, values) ->
                        values.forEach { value ->
                            appendLine("      $name: $value")
                        }
                    }
                }

                // Log request body if present
                request.body?.let { body ->
                    try {
                        // contentLength may be -1 when the body's size is not known in advance,
                        // and that value is printed as is.
                        val contentLength = body.contentLength()
                        val contentType = body.contentType()?.toString() ?: "unknown"
                        
                        // Special logging for delete files requests
                        if (url.contains("DeleteFiles")) {
                            // For DeleteFiles calls the body is written into a separate okio
                            // Buffer and read as UTF-8, so the full request JSON appears in the
                            // log; other bodies are never read here.
                            val buffer = Buffer()
                            body.writeTo(buffer)
                            val requestJson = buffer.readUtf8()
                            
                            appendLine("   Request Body: $contentType ($contentLength bytes)")
                            appendLine("   📤 DELETE FILES REQUEST BODY:")
                            appendLine("      $requestJson")
                        } else {
                            // Standard logging for other requests
                            appendLine("   Request Body: $contentType ($contentLength bytes)")
                            // Note: We don't read the body content here to avoid consuming the stream
                        }
                    } catch (e: Exception) {
                        // Errors from contentLength or writeTo are written into the entry instead
                        // of aborting it, so the method line and headers are still logged.
                        appendLine("   Request Body: [Could not read body info: ${e.message}]")
                    }
                }
            }
            
            // Single log call
            logHelper.i(TAG, logMessage.trim())
        } catch (e: Exception) {
            logHelper.e(TAG, "Error logging request", e)
        }
    }

    /**
     * Builds the response entry and logs it at info for 2xx and warn otherwise; the original
     * response is returned even when logging throws.
     */
    private fun logResponse(response: Response, request: Request, duration: Long): Response {
        try {
            val url = request.url.toString()
            val method = request.method
            val statusCode = response.code
            val message = response.message
            // Picks a status marker by range: 204 gets the check mark, 302 the arrows, 404 the
            // warning sign, 503 the cross, and anything below 200 falls to the info sign.
            val emoji = when {
                statusCode in 200..299 -> "✅"
                statusCode in 300..399 -> "🔄"
                statusCode in 400..499 -> "⚠️"
                statusCode >= 500 -> "❌"
                else -> "ℹ️"
            }
            
            // Build single log message
            val logMessage = buildString {
                appendLine("$emoji API RESPONSE")
                appendLine("   Status: $statusCode $message")
                appendLine("   Duration: ${duration}ms")
                appendLine("   Method: $method")
                appendLine("   URL: $url")

                // Log response headers (masked for sensitive data)
                if (response.headers.size > 0) {
                    appendLine("   Headers:")
                    val maskedHeaders = maskSensitiveHeaders(response.headers.toMultimap())
                    maskedHeaders.forEach { (name, values) ->
                        values.forEach { value ->
                            appendLine("      $name: $value")
                        }
                    }
                }

                // This debug line goes straight to Timber and is not part of the built message; it
                // compares the Content-Length header with the body's reported length, which can
                // differ, for example -1 for a chunked body.
                Timber.tag(TAG).d("response length from header: ${ response.headers.get("Content-Length")} \n yes from body: ${response.body?.contentLength()}")

                // Log response body if enabled and safe
                response.body?.let { responseBody ->
                    val bodyInfo = logResponseBody(responseBody, url, this, response)
                    // A non-null result means reading the body failed. GetUserFiles failures are
                    // always described, other URLs only when the status is not 2xx, and a failure
                    // on a successful non-GetUserFiles call adds nothing to the entry.
                    bodyInfo?.let { error ->
                        // Extra diagnostics for GetUserFiles responses
                        if (url.contains("GetUserFiles")) {
                            appendLine("   🚨 RESPONSE PARSING ERROR: ${error.message}")
                            appendLine("   🔍 Exception type: ${error.javaClass.simpleName}")
                        } else if (!response.isSuccessful) {
                            // Parse and log error information for failed requests
                            appendLine("   Error Details: [Could not parse error info: ${error.message}]")
                        }
                    }
                }
            }
            
            // Single log call based on success/failure
            if (response.isSuccessful) {
                // isSuccessful covers codes 200 to 299, the same range that gets the check mark
                // above.
                logHelper.i(TAG, logMessage.trim())
            } else {
                logHelper.w(TAG, logMessage.trim())
            }
        } catch (e: Exception) {
            // Catching here means a broken body or an odd header never prevents the response from
            // being returned on the next line.
            logHelper.e(TAG, "Error logging response", e)
        }

        return response
    }

    /**
     * A header is masked when its lowercased name contains any entry of SENSITIVE_HEADERS, so
     * "X-Auth-Token" matches through "auth" and "Set-Cookie" through "cookie". All values of that
     * header become a single mask entry, so three cookies print as one line.
     */
    private fun maskSensitiveHeaders(headers: Map<String, List<String>>): Map<String, List<String>> {
        return headers.mapValues { (name, values) ->
            if (SENSITIVE_HEADERS.any { name.lowercase().contains(it) }) {
                listOf(MASK_VALUE)
            } else {
                values
            }
        }
    }

    /**
     * For each field name, replaces quoted JSON string values and form-style name=value pairs with
     * the mask. Matching ignores case, but the replacement writes the field name in its lowercase
     * form, so "Password":"x" comes out as "password": "***HIDDEN***"; numeric or nested JSON
     * values are not matched.
     */
    private fun maskSensitiveData(data: String, sensitiveFields: Set<String>): String {
        var maskedData = data

        try {
            sensitiveFields.forEach { field ->
                // Mask JSON fields: "field": "value" -> "field": "***HIDDEN***"
                val jsonPattern = "\"$field\"\\s*:\\s*\"[^\"]*\"".toRegex(RegexOption.IGNORE_CASE)
                // Each field's replacements feed the next pass, so all field names are applied one
                // after another to the same string.
                maskedData = jsonPattern.replace(maskedData, "\"$field\": \"$MASK_VALUE\"")

                // Mask URL-encoded fields: field=value -> field=***HIDDEN***
                val formPattern = "$field=[^&\\s]*".toRegex(RegexOption.IGNORE_CASE)
                // The form pattern stops at '&' or whitespace, so "token=abc&x=1" becomes
                // "token=***HIDDEN***&x=1".
                maskedData = formPattern.replace(maskedData, "$field=$MASK_VALUE")
            }
        } catch (e: Exception) {
            // On error, the string masked so far is returned, so some fields may already be
            // replaced and others not.
            logHelper.w(TAG, "Error masking sensitive data: ${e.message}")
        }

        return maskedData
    }

    /**
     * Reports whether a content type is binary by case-insensitive prefix, so "image/png" and
     * "application/pdf; charset=x" are binary while "application/json" is not; a null type counts
     * as not binary.
     */
    private fun isBinaryContent(contentType: String?): Boolean {
        if (contentType == null) return false

        val binaryTypes = setOf(
            "image/", "video/", "audio/", "application/octet-stream",
            "application/zip", "application/pdf", "application/msword"
        )

        return binaryTypes.any { contentType.startsWith(it, ignoreCase = true) }
    }

    /**
     * Returns null if body was successfully logged, or an Exception if logging failed
     */
    private fun logResponseBody(body: ResponseBody, url: String, builder: StringBuilder, response: Response): Exception? {
        // The URL check comes before the size check, so responses from any other host are never
        // buffered, whatever their size.
        return try {
            val contentLength = body.contentLength()
            
            // Both host checks are case-insensitive substring tests on the whole URL, so a host
            // name that appears in the path or query also passes.
            if (!url.contains("api.backend.example", ignoreCase = true) && !url.contains("test2.backend.example", ignoreCase = true)) {
                // Bodies from non-API hosts (e.g. external file downloads) are never buffered
                builder.appendLine("   Response Body: [External URL - body logging skipped for safety]")
                builder.appendLine("   ⚠️  Skipping body logging to prevent OOM on large external file downloads")
                
                // Timber log for skipped external media body logging
                Timber.d("ApiLogging: Skipping body logging for external URL: ${url.takeLast(100)}")
                // Returning null tells logResponse that nothing failed, even though the body was
                // skipped.
                null
            } else {
                // For API endpoints, check size limit first
                if (contentLength > 0 && contentLength <= MAX_LOGGABLE_BODY_SIZE) {
                    // Only a known, positive length up to MAX_LOGGABLE_BODY_SIZE is buffered: 2048
                    // bytes is logged, while 150000 bytes (over 102400) or -1 is skipped. A length
                    // of 0 also lands in the skip branch.
                    logLoggableBody(body, url, builder, contentLength, response)
                } else {
                    // Skip logging for large or unknown-size API responses
                    val sizeInfo = when {
                        // Unknown length is reported with the raw value, usually -1, since
                        // formatBytes is only given non-negative sizes here.
                        contentLength < 0 -> "Unknown size (contentLength=$contentLength)"
                        else -> "${com.obrono.gcloudbackup.util.MemoryUtils.formatBytes(
                            contentLength
                        )} ($contentLength bytes)"
                    }
                    // The skip notice goes into the same entry, so the log shows the size even
                    // when the content is withheld.
                    builder.appendLine("   Response Body: [Size: $sizeInfo]")
                    builder.appendLine("   ⚠️  Body logging skipped for memory safety")
                    
                    // Timber log for skipped large body
                    Timber.d("ApiLogging: Skipping body logging - Size: $sizeInfo - URL: ${url.takeLast(50)}")
                    // Exceptions from contentLength, formatBytes or logLoggableBody's own throw
                    // path all reach the catch below and are returned, not thrown.
                    null
                }
            }
        } catch (e: Exception) {
            // Return the exception so caller can log appropriate message based on URL
            e
        }
    }

    /**
     * Buffers a small API response body and appends diagnostics to the builder
     */
    private fun logLoggableBody(body: ResponseBody, url: String, builder: StringBuilder, contentLength: Long, response: Response): Exception? {
        // Reads the whole body into the source's own buffer without consuming it, copies that
        // buffer, and decodes the copy, so the caller can still read the body in full later.
        // Memory readings are logged to Timber after each stage.
        return try {
            // Track memory before buffering response
            val before = com.obrono.gcloudbackup.util.MemoryUtils.getMemoryStats()
            val shortUrl = url.takeLast(50)
            
            Timber.d("ApiLogging: 📊 Response Body Analysis - URL: $shortUrl")
            Timber.d("ApiLogging:    Content-Length: ${com.obrono.gcloudbackup.util.MemoryUtils.formatBytes(contentLength)} ($contentLength bytes)")
            Timber.d("ApiLogging:    Memory BEFORE buffering: ${before.usedMB}MB / ${before.maxMB}MB (${before.percentUsed}%)")
            
            // Read the response body without consuming the original
            val source = body.source()
            // request(Long.MAX_VALUE) asks okio to load the entire remaining body into
            // source.buffer; for a body of at most 100 KB this pulls everything off the network
            // now.
            source.request(Long.MAX_VALUE)

            // Track after request
            val afterRequest = com.obrono.gcloudbackup.util.MemoryUtils.getMemoryStats()
            val requestBufferSize = source.buffer.size
            Timber.d("ApiLogging:    Buffer size after request(): ${com.obrono.gcloudbackup.util.MemoryUtils.formatBytes(requestBufferSize)}")
            Timber.d("ApiLogging:    Memory AFTER request(): ${afterRequest.usedMB}MB / ${afterRequest.maxMB}MB (${afterRequest.percentUsed}%)")
            Timber.d("ApiLogging:    Memory delta from request(): +${afterRequest.usedMB - before.usedMB}MB")
            
            // Reading from the clone leaves source.buffer untouched, which is what keeps the
            // response body readable downstream.
            var buffer = source.buffer.clone()

            // Track after clone
            val afterClone = com.obrono.gcloudbackup.util.MemoryUtils.getMemoryStats()
            val cloneBufferSize = buffer.size
            Timber.d("ApiLogging:    Buffer size after clone(): ${com.obrono.gcloudbackup.util.MemoryUtils.formatBytes(cloneBufferSize)}")
            Timber.d("ApiLogging:    Memory AFTER clone(): ${afterClone.usedMB}MB / ${afterClone.maxMB}MB (${afterClone.percentUsed}%)")
            Timber.d("ApiLogging:    Memory delta from clone(): +${afterClone.usedMB - afterRequest.usedMB}MB")
            Timber.d("ApiLogging:    TOTAL memory increase: +${afterClone.usedMB - before.usedMB}MB")

            // Handle compression
            if ("gzip".equals(response.header("Content-Encoding"), ignoreCase = true)) {
                Timber.d("ApiLogging:    Detected gzip encoding - decompressing...")
                // writeAll drains the gzip stream into a new Buffer, and use closes the GzipSource
                // afterward; a corrupt stream throws and is returned as the method's result.
                GzipSource(buffer).use { gzippedSource ->
                    val decompressed = Buffer()
                    decompressed.writeAll(gzippedSource)
                    buffer = decompressed
                }
                val afterGzip = com.obrono.gcloudbackup.util.MemoryUtils.getMemoryStats()
                Timber.d("ApiLogging:    Decompressed buffer size: ${com.obrono.gcloudbackup.util.MemoryUtils.formatBytes(buffer.size)}")
                Timber.d("ApiLogging:    Memory AFTER gzip: ${afterGzip.usedMB}MB / ${afterGzip.maxMB}MB (${afterGzip.percentUsed}%)")
                Timber.d("ApiLogging:    Memory delta from gzip: +${afterGzip.usedMB - afterClone.usedMB}MB")
            }
            
            // Read response content
            val charset = body.contentType()?.charset()
            // The charset comes from the Content-Type parameter and defaults to UTF-8 through
            // getCharset.
            val contentString = buffer.readString(getCharset(charset))

            // Track after readString
            val afterReadString = com.obrono.gcloudbackup.util.MemoryUtils.getMemoryStats()
            val stringLength = contentString.length.toLong()
            Timber.d("ApiLogging:    String length: ${com.obrono.gcloudbackup.util.MemoryUtils.formatBytes(stringLength)} (${contentString.length} characters)")
            Timber.d("ApiLogging:    Memory AFTER readString(): ${afterReadString.usedMB}MB / ${afterReadString.maxMB}MB (${afterReadString.percentUsed}%)")
            Timber.d("ApiLogging:    Memory delta from readString(): +${afterReadString.usedMB - afterClone.usedMB}MB")
            Timber.d("ApiLogging:    ⚠️ FINAL TOTAL memory increase for this response: +${afterReadString.usedMB - before.usedMB}MB")
            
            // Extra diagnostics for GetUserFiles responses
            if (url.contains("GetUserFiles")) {
                // For GetUserFiles the first 1500 characters are always shown; a 2000-character
                // body also gets a truncation note and its last 200 characters.
                builder.appendLine("   🔍 RESPONSE BODY ANALYSIS:")
                builder.appendLine("      📏 Content-Length: ${contentString.length} characters")
                builder.appendLine("      🔢 First 1500 chars: ${contentString.take(1500)}")
                if (contentString.length > 1500) {
                    builder.appendLine("      ⚠️  TRUNCATED - Full length: ${contentString.length}")
                    builder.appendLine("      🔚 Last 200 chars: ${contentString.takeLast(200)}")
                }
                
                // Check if JSON appears complete
                val openBraces = contentString.count { it == '{' }
                val closeBraces = contentString.count { it == '}' }
                val openBrackets = contentString.count { it == '[' }
                val closeBrackets = contentString.count { it == ']' }
                
                // For {"a":[1,2]} this prints {1/1} [1/1] and no warning.
                builder.appendLine("      🔍 JSON Structure: {${openBraces}/${closeBraces}} [${openBrackets}/${closeBrackets}]")
                if (openBraces != closeBraces || openBrackets != closeBrackets) {
                    builder.appendLine("      ⚠️  MALFORMED JSON DETECTED!")
                }
            }
            
            // Special debugging for DeleteFiles response
            if (url.contains("DeleteFiles")) {
                // The whole DeleteFiles response body is logged without truncation; the patterns
                // below pull out single fields from it.
                builder.appendLine("   🗑️ DELETE FILES RESPONSE:")
                builder.appendLine("      📄 Full Response Body: $contentString")

                // Try to parse JSON response for delete responses
                try {
                    // Each pattern uses find, so only the first occurrence anywhere in the body is
                    // reported, even if it sits inside a nested object.
                    val successPattern = "\"success\"\\s*:\\s*(true|false)".toRegex()
                    val deletedCountPattern = "\"deletedCount\"\\s*:\\s*(\\d+)".toRegex()
                    val failedCountPattern = "\"failedCount\"\\s*:\\s*(\\d+)".toRegex()
                    val messagePattern = "\"message\"\\s*:\\s*\"([^\"]*)\"".toRegex()
                    // The errors capture stops at the first ']', so an errors array that holds
                    // nested arrays is cut short.
                    val errorsPattern = "\"errors\"\\s*:\\s*\\[([^\\]]*)\\]".toRegex()
                    
                    successPattern.find(contentString)?.let {
                        builder.appendLine("      ✅ Success: ${it.groupValues[1]}")
                    }
                    deletedCountPattern.find(contentString)?.let {
                        builder.appendLine("      🔢 Deleted Count: ${it.groupValues[1]}")
                    }
                    failedCountPattern.find(contentString)?.let {
                        builder.appendLine("      ❌ Failed Count: ${it.groupValues[1]}")
                    }
                    messagePattern.find(contentString)?.let {
                        builder.appendLine("      💬 Message: ${it.groupValues[1]}")
                    }
                    errorsPattern.find(contentString)?.let { errorsMatch ->
                        val errors = errorsMatch.groupValues[1]
                        // An empty array, "errors": [], is not logged.
                        if (errors.isNotEmpty()) {
                            builder.appendLine("      ⚠️ Errors: $errors")
                        }
                    }
                } catch (e: Exception) {
                    builder.appendLine("      ⚠️ Could not parse response: ${e.message}")
                }
            }

            // Parse and log error information for failed requests
            if (!response.isSuccessful) {
                // Error details are added only for status codes outside 200 to 299, using whatever
                // fields parseErrorInfo finds in the decoded text.
                val errorInfo = parseErrorInfo(contentString)
                if (errorInfo.isNotEmpty()) {
                    builder.appendLine("   Error Details:")
                    errorInfo.forEach { (key, value) ->
                        builder.appendLine("      $key: $value")
                    }
                }
            }
            
            // Return null for success (no error)
            null
        } catch (e: Exception) {
            // Return the exception for caller to handle
            e
        }
    }

    /**
     * Falls back to UTF-8 when the response declares no charset.
     */
    private fun getCharset(charset: Charset?): Charset = charset ?: StandardCharsets.UTF_8

    /**
     * Parses error information from JSON response body
     * Looks for common error fields like error_code, error_type, message, etc.
     */
    private fun parseErrorInfo(jsonBody: String): Map<String, String> {
        // Runs each case-insensitive pattern once and stores the first match under its label; a
        // label with no match or an empty value is left out of the map.
        return try {
            val errorMap = mutableMapOf<String, String>()
            
            // Common error patterns to look for
            val patterns = mapOf(
                "Message" to "\"message\"\\s*:\\s*\"([^\"]*)\"|\"Message\"\\s*:\\s*\"([^\"]*)\"",
                "Error Code" to "\"error_code\"\\s*:\\s*(\\d+)|\"errorCode\"\\s*:\\s*(\\d+)",
                "Error Type" to "\"error_type\"\\s*:\\s*\"([^\"]*)\"|\"errorType\"\\s*:\\s*\"([^\"]*)\"",
                "Result" to "\"result\"\\s*:\\s*(true|false)",
                "Status" to "\"status\"\\s*:\\s*\"([^\"]*)\"|\"Status\"\\s*:\\s*\"([^\"]*)\""
            )
            
            // mapOf keeps insertion order, so the map's entries appear in the order Message, Error
            // Code, Error Type, Result, Status.
            patterns.forEach { (key, pattern) ->
                val regex = pattern.toRegex(RegexOption.IGNORE_CASE)
                val match = regex.find(jsonBody)
                match?.let {
                    // Get the first non-empty group value
                    val value = it.groupValues.drop(1).firstOrNull { group -> group.isNotEmpty() }
                    if (!value.isNullOrEmpty()) {
                        errorMap[key] = value
                    }
                }
            }
            
            errorMap
        } catch (e: Exception) {
            logHelper.w(TAG, "Error parsing error info from response: ${e.message}")
            // A failing pattern yields an empty map, which the caller treats the same as no error
            // fields found.
            emptyMap()
        }
    }
    
    /**
     * Formats JSON body for better readability
     * Performs basic JSON formatting with indentation and line breaks
     * If formatting fails, returns the original string
     */
    private fun formatJsonBody(body: String): String {
        // Re-indents JSON with two spaces per level using a small state machine that tracks
        // whether it is inside a string and whether the last character was a backslash. Spaces
        // outside strings are dropped, but tabs and newlines are kept.
        return try {
            val trimmed = body.trim()

            // Only text that starts and ends with matching braces or brackets is re-indented; for
            // example, "a=1&b=2" is caught by the next branch and becomes "a=1\n&b=2".
            if ((trimmed.startsWith("{") && trimmed.endsWith("}")) ||
                (trimmed.startsWith("[") && trimmed.endsWith("]"))
            ) {

                val result = StringBuilder()
                var currentIndent = 0
                var inString = false
                var escaped = false

                // Example: {"a":1,"b":[2]} becomes six lines: '{', '  "a": 1,', '  "b": [', '
                // 2', '  ]' and '}'.
                for (i in trimmed.indices) {
                    val char = trimmed[i]

                    when {
                        // Handle escape characters in strings
                        escaped -> {
                            result.append(char)
                            escaped = false
                        }

                        char == '\\' && inString -> {
                            result.append(char)
                            escaped = true
                        }

                        // Handle string boundaries
                        char == '"' -> {
                            result.append(char)
                            inString = !inString
                        }

                        // Handle structural characters outside strings
                        !inString && (char == '{' || char == '[') -> {
                            result.append(char).append('\n')
                            currentIndent++
                            result.append("  ".repeat(currentIndent))
                        }

                        !inString && (char == '}' || char == ']') -> {
                            // The indent is decremented before repeat, so an extra closing bracket
                            // makes it negative; repeat then throws, and the catch returns the
                            // original body.
                            result.append('\n').append("  ".repeat(--currentIndent)).append(char)
                        }

                        !inString && char == ',' -> {
                            result.append(char).append('\n').append("  ".repeat(currentIndent))
                        }

                        !inString && char == ':' -> {
                            result.append(char).append(' ')
                        }

                        // Skip extra whitespace outside strings
                        char == ' ' && !inString -> {
                            // Skip whitespace outside strings (will be replaced with our formatting)
                        }

                        // Default: append the character
                        else -> result.append(char)
                    }
                }

                result.toString()
            } else if (body.contains("=") && body.contains("&")) {
                // Format URL-encoded data for readability
                body.replace("&", "\n&")
            } else {
                // For other content types, return as-is
                body
            }
        } catch (e: Exception) {
            // If formatting fails, just return the original string
            body
        }
    }
    
    /**
     * Extract JSON object starting from given index
     */
    private fun extractJsonObject(json: String, startIndex: Int): String? {
        // Scans from startIndex and returns the text up to the brace that brings the depth back to
        // zero; braces inside quoted strings are ignored through the same string and escape
        // tracking as formatJsonBody. From index 0 of {"x":{"y":1}} it returns the whole string.
        var openBraces = 0
        var inString = false
        var escaped = false
        
        for (i in startIndex until json.length) {
            val char = json[i]
            
            when {
                escaped -> escaped = false
                char == '\\' && inString -> escaped = true
                char == '"' -> inString = !inString
                // startIndex is expected to point at '{'; if a '}' comes first, the depth goes
                // below zero and the first return comes later than that position.
                !inString && char == '{' -> openBraces++
                !inString && char == '}' -> {
                    openBraces--
                    if (openBraces == 0) {
                        return json.substring(startIndex, i + 1)
                    }
                }
            }
        }
        
        // Reached when the text ends before the depth returns to zero, for example when the object
        // is truncated.
        return null
    }
    
    /**
     * Extract JSON array starting from given index
     */
    private fun extractJsonArray(json: String, startIndex: Int): String? {
        // Same scan as extractJsonObject but for square brackets: from index 0 of [1,[2]] it
        // returns the whole text, and brackets inside strings do not count.
        var openBrackets = 0
        var inString = false
        var escaped = false
        
        for (i in startIndex until json.length) {
            val char = json[i]
            
            when {
                escaped -> escaped = false
                char == '\\' && inString -> escaped = true
                char == '"' -> inString = !inString
                !inString && char == '[' -> openBrackets++
                !inString && char == ']' -> {
                    openBrackets--
                    if (openBrackets == 0) {
                        // The returned substring includes both the opening and the matching
                        // closing bracket.
                        return json.substring(startIndex, i + 1)
                    }
                }
            }
        }
        
        // Null means the array never closed before the end of the text.
        return null
    }
}
