/*
 * Delete outcome: success, a PendingIntent to launch for permission, or a failure message.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles.model

import android.app.PendingIntent

sealed class DeleteResult {

    object Success : DeleteResult()

    data class RequiresPermission(val intent: PendingIntent) : DeleteResult()

    data class Failure(val message: String) : DeleteResult()
}
