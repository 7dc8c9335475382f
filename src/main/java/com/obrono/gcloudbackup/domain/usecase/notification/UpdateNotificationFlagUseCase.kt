/*
 * Updates the flag of one notification by id through the repository. It returns the RequestState
 * directly rather than a Flow, so callers suspend until the result is ready.
 */
package com.obrono.gcloudbackup.domain.usecase.notification

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.repository.NotificationRepository
import javax.inject.Inject

class UpdateNotificationFlagUseCase @Inject constructor(
    private val repository: NotificationRepository
) {
    suspend operator fun invoke(notificationId: Int): RequestState<DefaultResponse>{
        return repository.updateNotificationFlag(notificationId)
    }
}
