package com.obrono.gcloudbackup.domain.usecase.callogs

import android.content.ContentValues
import android.content.Context
import android.provider.CallLog
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.CallLogEntry
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFileUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.presentation.restore.model.PreviewCallLog
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import com.obrono.genie9_backup_mobile.flutter_cloud.scan_data.UserCallLogsData
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

/**
 * Restores call logs from a call logs backup (invoke, run by RestoreCallLogsCollector) or from
 * calls already parsed for preview (restoreSelectedCallLogs) into the phone's call log. A call
 * already on the phone (same number and time) is skipped.
 */
class RestoreCallLogsUseCase @Inject constructor(
    @ApplicationContext val context: Context,
    private val getDownloadLinkUseCase: GetDownloadLinkUseCase,
    private val downloadFileUseCase: DownloadFileUseCase
) {

    data class RestoreProgress(
        val phase: Phase,
        val current: Int = 0,
        val total: Int = 0,
        val message: String = ""
    ) {
        enum class Phase { DOWNLOADING, PARSING, IMPORTING, CLEANING, COMPLETED, CANCELLED }
    }

    data class DownloadProgress(val current: Int, val total: Int, val message: String)

    data class ImportProgress(val current: Int, val total: Int, val message: String)

    data class ImportResult(
        val success: Boolean,
        val importedCount: Int,
        val duplicatesSkipped: Int,
        val errors: Int,
        val errorMessage: String? = null
    )

    private val gson = Gson()

    private val paused = MutableStateFlow(false)

    fun pause() {
        paused.value = true
    }

    fun resume() {
        paused.value = false
    }

    operator fun invoke(fileIds: List<Long>): Flow<RestoreProgress> = flow {
        RestoreCallLogsCollector(this@RestoreCallLogsUseCase, fileIds).collect(this)
    }

    /**
     * Writes calls the preview already parsed, without downloading anything.
     */
    fun restoreSelectedCallLogs(callLogs: List<PreviewCallLog>): Flow<RestoreProgress> = flow {
        try {
            emit(
                RestoreProgress(
                    RestoreProgress.Phase.IMPORTING,
                    0,
                    callLogs.size,
                    context.getString(R.string.restore_call_logs_importing)
                )
            )
            val entries = callLogs.map {
                CallLogEntry(
                    number = it.phoneNumber,
                    name = it.displayName.takeIf { name -> name.isNotBlank() },
                    date = it.date,
                    duration = it.duration,
                    type = it.callType.value
                )
            }
            val result = importCallLogs(entries) { progress -> emit(progress) }
            val message = if (result.success) {
                context.getString(
                    R.string.restore_progress_imported_skipped,
                    LocaleFormatterUtil.formatNumber(result.importedCount),
                    LocaleFormatterUtil.formatNumber(result.duplicatesSkipped)
                )
            } else {
                context.getString(R.string.restore_progress_failed, result.errorMessage ?: "")
            }
            emit(RestoreProgress(RestoreProgress.Phase.COMPLETED, result.importedCount, result.importedCount, message))
        } catch (e: CancellationException) {
            emit(RestoreProgress(RestoreProgress.Phase.CANCELLED, 0, 0, "Restore cancelled"))
        }
    }

    /**
     * Downloads each backup file into cacheDir; files whose link or download fails are left out.
     */
    suspend fun downloadFilesToCache(
        fileIds: List<Long>,
        cacheDir: File,
        onProgress: suspend (DownloadProgress) -> Unit
    ): List<File> {
        val files = mutableListOf<File>()
        fileIds.forEachIndexed { index, fileId ->
            currentCoroutineContext().ensureActive()
            val downloadUrl = Ref.ObjectRef<String?>()
            getDownloadLinkUseCase(listOf(fileId)).collect(DownloadUrlCollector(downloadUrl, fileId))
            downloadUrl.element?.let { url ->
                downloadFileUseCase(url, File(cacheDir, "calllogs_$fileId.json").absolutePath)?.let { files.add(it) }
            }
            onProgress(DownloadProgress(index + 1, fileIds.size, context.getString(R.string.restore_call_logs_downloading)))
        }
        return files
    }

    /**
     * Reads the backup's JSON array of calls.
     */
    fun parseCallLogsFile(file: File): List<CallLogEntry> {
        val calls: List<UserCallLogsData> = file.bufferedReader(Charsets.UTF_8).use {
            gson.fromJson(it, CallLogsListType().type)
        } ?: emptyList()
        return calls.map {
            CallLogEntry(
                number = it.sADDRESS,
                name = it.sDISPLAYNAME.takeIf { name -> name.isNotBlank() },
                date = it.sDATE.toLongOrNull() ?: 0L,
                duration = it.sDURATION.toLongOrNull() ?: 0L,
                type = it.sTYPE.toIntOrNull() ?: CallLog.Calls.INCOMING_TYPE
            )
        }
    }

    /**
     * Writes each call not yet in the phone's call log, reporting IMPORTING progress.
     */
    suspend fun importCallLogs(
        callLogs: List<CallLogEntry>,
        onProgress: suspend (RestoreProgress) -> Unit
    ): ImportResult {
        val resolver = context.contentResolver
        val existing = mutableSetOf<String>()
        try {
            resolver.query(
                CallLog.Calls.CONTENT_URI,
                arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.DATE),
                null, null, null
            )?.use { cursor ->
                while (cursor.moveToNext()) existing.add("${cursor.getString(0)}|${cursor.getLong(1)}")
            }
        } catch (e: SecurityException) {
            return ImportResult(false, 0, 0, callLogs.size, e.message)
        }
        var imported = 0
        var duplicates = 0
        var errors = 0
        callLogs.forEachIndexed { index, call ->
            currentCoroutineContext().ensureActive()
            paused.first { !it }
            val key = "${call.number}|${call.date}"
            if (key in existing) {
                duplicates++
            } else {
                val values = ContentValues().apply {
                    put(CallLog.Calls.NUMBER, call.number)
                    put(CallLog.Calls.DATE, call.date)
                    put(CallLog.Calls.DURATION, call.duration)
                    put(CallLog.Calls.TYPE, call.type)
                    put(CallLog.Calls.NEW, 0)
                    call.name?.let { put(CallLog.Calls.CACHED_NAME, it) }
                }
                val uri = try {
                    resolver.insert(CallLog.Calls.CONTENT_URI, values)
                } catch (e: Exception) {
                    null
                }
                if (uri != null) {
                    imported++
                    existing.add(key)
                } else {
                    errors++
                }
            }
            onProgress(
                RestoreProgress(
                    RestoreProgress.Phase.IMPORTING,
                    index + 1,
                    callLogs.size,
                    context.getString(R.string.restore_call_logs_importing)
                )
            )
        }
        return ImportResult(
            success = errors == 0 || imported > 0,
            importedCount = imported,
            duplicatesSkipped = duplicates,
            errors = errors,
            errorMessage = if (errors > 0 && imported == 0) context.getString(R.string.restore_call_logs_import_failed) else null
        )
    }

    fun cleanupCache(cacheDir: File) {
        if (cacheDir.exists()) cacheDir.deleteRecursively()
    }
}
