package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CallLog
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFileUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.presentation.ServerSession.Companion.awaitUntil
import com.obrono.gcloudbackup.presentation.ServerSession.Companion.unused
import com.obrono.gcloudbackup.presentation.restore.model.CallLogPreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.model.CallType
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A call log backup previewed and restored in part: the selection decides what is written to the
 * phone's call log, progress runs to COMPLETED, and a call already on the phone is not written
 * twice.
 */
@RunWith(RobolectricTestRunner::class)
class CallLogPreviewViewModelTest {

    /** The phone's call log: rows by number and date, as the platform provider keeps them. */
    class CallLogProvider : ContentProvider() {
        val rows = mutableListOf<ContentValues>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val columns = projection ?: arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.DATE)
            return MatrixCursor(columns).apply { rows.forEach { row -> addRow(columns.map { row.get(it) }) } }
        }
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows += ContentValues(values)
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var phone: CallLogProvider
    private val fileId = 42L

    private val files = object : FileRepository by unused<FileRepository>() {
        override suspend fun getDownloadLinks(filesId: List<Long>): Flow<RequestState<DownloadLinkResponse>> =
            flowOf(RequestState.Success(DownloadLinkResponse(files = listOf(DownloadLinkResponse.File(fileId, "http://localhost/blob")), result = true)))
    }

    @Before
    fun setUp() {
        phone = Robolectric.setupContentProvider(CallLogProvider::class.java, CallLog.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG)
        // The backup as the preview keeps it after downloading: a JSON array of the backed-up calls.
        val dir = File(app.getExternalFilesDir(null), "calllog_preview_temp").apply { mkdirs() }
        File(dir, "preview_calllog_$fileId.calllogs").writeText(
            """[{"sID":"1","sADDRESS":"+15550001","sDISPLAYNAME":"Ann","sDATE":"1700000300000","sDURATION":"60","sTYPE":"1"},
               {"sID":"2","sADDRESS":"+15550002","sDISPLAYNAME":"","sDATE":"1700000200000","sDURATION":"0","sTYPE":"3"},
               {"sID":"3","sADDRESS":"+15550003","sDISPLAYNAME":"Cy","sDATE":"1700000100000","sDURATION":"12","sTYPE":"2"}]"""
        )
    }

    private fun viewModel(loaded: Boolean = true): CallLogPreviewViewModel {
        val download = DownloadFileUseCase(files)
        return CallLogPreviewViewModel(
            app, download, GetDownloadLinkUseCase(files), RestoreCallLogsUseCase(app, GetDownloadLinkUseCase(files), download)
        ).also {
            it.init(fileId, "calls.calllogs", 1000)
            if (loaded) awaitUntil { it.uiState.value.loadState is CallLogPreviewLoadState.Success }
        }
    }

    @Test
    fun selectedCallsAreWrittenAndSelectionEnds() {
        val vm = viewModel()
        // Newest first
        assertEquals(listOf("+15550001", "+15550002", "+15550003"), vm.uiState.value.callLogs.map { it.phoneNumber })
        assertEquals(CallType.MISSED, vm.uiState.value.callLogs[1].callType)

        vm.toggleSelectionMode()
        vm.toggleCallLogSelection(0)
        vm.toggleCallLogSelection(2)
        vm.toggleCallLogSelection(2)
        vm.toggleCallLogSelection(1)
        assertEquals(setOf(0, 1), vm.uiState.value.selectedCallLogIndices)

        vm.startRestoreWithDialog(fileId)
        assertTrue(vm.uiState.value.showRestoreProgressDialog)
        awaitUntil { vm.uiState.value.restoreCompleted }
        val progress = vm.uiState.value.restoreProgress!!
        assertEquals(RestoreCallLogsUseCase.RestoreProgress.Phase.COMPLETED, progress.phase)
        assertEquals(2, progress.total)
        assertEquals(listOf("+15550001", "+15550002"), phone.rows.map { it.getAsString(CallLog.Calls.NUMBER) })
        assertEquals(3, phone.rows[1].getAsInteger(CallLog.Calls.TYPE))
        assertFalse(vm.uiState.value.isSelectionMode)
        assertTrue(vm.uiState.value.selectedCallLogIndices.isEmpty())
    }

    @Test
    fun filteredRestoreSkipsCallsAlreadyOnThePhone() {
        val vm = viewModel()
        val missedAndIncoming = vm.uiState.value.callLogs.filter { it.callType != CallType.OUTGOING }
        vm.startRestoreWithDialog(fileId, missedAndIncoming)
        awaitUntil { vm.uiState.value.restoreCompleted }
        vm.clearRestoreState()

        vm.startRestoreWithDialog(fileId, vm.uiState.value.callLogs.take(1) + vm.uiState.value.callLogs.drop(2))
        awaitUntil { vm.uiState.value.restoreCompleted }
        assertEquals(1, vm.uiState.value.restoreProgress!!.current)
        assertEquals(listOf("+15550001", "+15550002", "+15550003"), phone.rows.map { it.getAsString(CallLog.Calls.NUMBER) })
    }

    @Test
    fun aBackupCutShortIsAnError() {
        // The backup ends partway through its first call.
        File(app.getExternalFilesDir(null), "calllog_preview_temp/preview_calllog_$fileId.calllogs")
            .writeText("""[{"sID":"1","sADDRESS":"+15550001","sDISPLAYNAME":"Ann""")
        val vm = viewModel(loaded = false)
        awaitUntil { vm.uiState.value.loadState.let { it is CallLogPreviewLoadState.Success || it is CallLogPreviewLoadState.Error } }
        assertTrue(vm.uiState.value.loadState.toString(), vm.uiState.value.loadState is CallLogPreviewLoadState.Error)
        assertTrue(vm.uiState.value.callLogs.isEmpty())
    }
}
