/*
 * Finds a readable local copy of a photo and opens it in PhotoEditorActivity. If there is none, it
 * marks the photo as pending edit and downloading, then launches editDownloadJob in the given
 * scope. The search first tries the home view model's original image path, which is skipped for
 * shared albums, and then tries a file in the public Downloads directory named after the photo's
 * details. onPendingEditPhotoIdChange and localFileOperations are changed only when neither search
 * yields a path.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.core.content.FileProvider
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.components.editor.PhotoEditorActivity
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File

/**
 * Opens the photo in the editor when a readable local copy exists,
 * otherwise starts downloading it for editing.
 */
internal suspend fun launchPhotoEditor(
    isSharedAlbum: Boolean,
    viewModel: HomeTabViewModel,
    photo: PhotoModel,
    albumDetailsViewModel: AlbumDetailsViewModel?,
    sharedFilesViewModel: SharedFilesViewModel?,
    context: Context,
    onShowNotification: (String, Boolean, ImageVector) -> Unit,
    onPendingEditPhotoIdChange: (Long?) -> Unit,
    localFileOperations: MutableMap<Long, FileOperationState>,
    scope: CoroutineScope,
    canUseThumbnailFallback: Boolean,
    isColdStorageRestricted: Boolean,
) {
    // Shared albums skip the original-path lookup, so they depend only on the Downloads search.
    var finalExistingPath: String? =
        if (isSharedAlbum) null else viewModel.getOriginalImagePath(photo.id)
    if (!finalExistingPath.isNullOrEmpty()) {
        val cleanPath = if (finalExistingPath.startsWith("file://"))
            finalExistingPath.removePrefix("file://")
        else finalExistingPath

        val f = File(cleanPath)
        // A path that exists but cannot be read is treated like a missing one and falls through to
        // the Downloads search.
        if (!f.exists() || !f.canRead()) finalExistingPath = null
        else finalExistingPath = f.path
    } else finalExistingPath = null

    // If that path isn't valid, check Downloads by name (if details available)
    if (finalExistingPath == null) {
        // Details come from the album view model if present, otherwise the shared-files view
        // model, otherwise the home view model. A null result leaves the path null and leads to a
        // download.
        val details: PhotoDetailsResult? = if (albumDetailsViewModel != null) {
            albumDetailsViewModel.getPhotoDetailsForAlbum(photo.id)
        } else if (sharedFilesViewModel != null) {
            sharedFilesViewModel.getPhotoDetails(photo.id)
        } else {
            viewModel.getPhotoDetails(photo.id)
        }

        if (details != null) {
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (downloadsDir != null) {
                // Only the top level of Downloads is searched, and the match is by file name
                // alone.
                val candidate = File(downloadsDir, details.name)
                if (candidate.exists() && candidate.canRead()) {
                    finalExistingPath = candidate.absolutePath
                }
            }
        }
    }

    if (!finalExistingPath.isNullOrEmpty()) {
        try {
            val file = File(finalExistingPath)
            // The file is checked again here. If it no longer exists, the not-local notification
            // is shown and no download starts.
            if (file.exists()) {
                // The authority is the package name plus ".provider". If it does not match a
                // FileProvider the app has configured, getUriForFile throws and the editor-failed
                // notification is shown.
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
                val intent = Intent(context, PhotoEditorActivity::class.java).apply {
                    // The editor receives the content URI as a string together with the photo id.
                    putExtra("imageUri", uri.toString())
                    putExtra("photoId", photo.id)
                }
                context.startActivity(intent)
            } else {
                onShowNotification(context.getString(R.string.notification_image_not_local), false, Icons.Default.Search)
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to launch photo editor")
            onShowNotification(context.getString(R.string.notification_editor_failed), false, Icons.Default.Edit)
        }
        // Returning here means a found local copy never also triggers a download, whether the
        // launch succeeded or failed.
        return
    }

    // Download if no local version exists
    onPendingEditPhotoIdChange(photo.id)

    // Set processing visual state
    localFileOperations[photo.id] = FileOperationState(FileDownloadState.DOWNLOADING, false)

    // Start Download
    scope.launch { editDownloadJob(albumDetailsViewModel, photo, canUseThumbnailFallback, isColdStorageRestricted, sharedFilesViewModel, viewModel, onShowNotification, onPendingEditPhotoIdChange, localFileOperations, context) }
}
