/*
 * Turns each edit-ready event into a launch of PhotoEditorActivity, sharing the photo's local file
 * through a FileProvider content URI. Every failure is logged instead of thrown, so the collecting
 * flow keeps running.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import android.content.Context
import android.content.Intent

import androidx.core.content.FileProvider

import com.obrono.gcloudbackup.presentation.home.components.editor.PhotoEditorActivity

import java.io.File

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class EditReadyCollector(
    private val context: Context
) : FlowCollector<PhotoViewerViewModel.EditReadyEvent> {
    override suspend fun emit(event: PhotoViewerViewModel.EditReadyEvent) {
        try {
            val file = File(event.filePath)
            // A missing or unreadable file is checked before getUriForFile is called, so it is
            // logged on its own.
            if (file.exists() && file.canRead()) {
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths; the catch below logs that case.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.provider",
                    file
                )
                val intent = Intent(context, PhotoEditorActivity::class.java).apply {
                    putExtra("imageUri", uri.toString())
                    putExtra("photoId", event.photoId)
                }
                context.startActivity(intent)
                Timber.d("PhotoViewerScreen: Launched PhotoEditorActivity for photo ${event.photoId}")
            } else {
                Timber.e("PhotoViewerScreen: File not accessible: ${event.filePath}")
            }
        } catch (e: Exception) {
            // Also catches startActivity failures, such as the activity not being found.
            Timber.e(e, "PhotoViewerScreen: Failed to launch photo editor")
        }
    }
}
