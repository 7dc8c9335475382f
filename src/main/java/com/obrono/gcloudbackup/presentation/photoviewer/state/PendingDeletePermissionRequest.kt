/*
 * Bundles a pending intent with the photo and delete option it applies to, so all three are passed
 * and compared as one value.
 */
package com.obrono.gcloudbackup.presentation.photoviewer.state

import android.app.PendingIntent
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

data class PendingDeletePermissionRequest(
    val intent: PendingIntent,
    val photo: PhotoModel,
    val deleteOption: DeleteOption,
)
