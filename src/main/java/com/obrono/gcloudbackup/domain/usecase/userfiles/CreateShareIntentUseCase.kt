/*
 * Builds a send intent for one image or video, exposing the file through a FileProvider content
 * URI under the "<package>.provider" authority. The MIME type comes only from the isVideo flag,
 * and any failure is logged and rethrown to the caller.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.content.Context
import android.content.Intent
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.obrono.gcloudbackup.R
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import timber.log.Timber

class CreateShareIntentUseCase @Inject constructor(
    @ApplicationContext private val context: Context
) {
    operator fun invoke(
        file: File,
        isVideo: Boolean,
        subject: String = context.getString(R.string.share_subject_default)
    ): Intent {
        val mimeType = if (isVideo) "video/*" else "image/*"
        try {
            val title = if (isVideo) "Share Video" else "Share Image"
            // getUriForFile throws if the file lies outside the provider's configured paths; that
            // exception is caught below.
            val fileUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                file
            )
            Timber.d("Created content URI: $fileUri for file: ${file.absolutePath}")

            // FLAG_ACTIVITY_NEW_TASK is added because the injected context is the application
            // context, not an activity.
            return ShareCompat.IntentBuilder(context)
                .setType(mimeType)
                .setSubject(subject)
                .addStream(fileUri)
                .setChooserTitle(title)
                .intent
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } catch (e: Exception) {
            Timber.e(e, "Error creating share intent: ${e.message}")
            throw e
        }
    }
}
