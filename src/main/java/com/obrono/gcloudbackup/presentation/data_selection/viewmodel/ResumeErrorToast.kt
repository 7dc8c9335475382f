/*
 * Shows a short toast with the exception message put into the media-count error text, and a null
 * message appears as "null".
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.widget.Toast
import com.obrono.gcloudbackup.R

internal fun DataSelectionViewModel.showResumeError(e: Exception) {
    Toast.makeText(
        context,
        context.getString(R.string.error_loading_media_counts, e.message),
        Toast.LENGTH_SHORT,
    ).show()
}
