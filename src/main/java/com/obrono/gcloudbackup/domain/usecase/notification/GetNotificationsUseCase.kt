/*
 * Passes the page size and marker straight to the repository and returns its Flow of request
 * states unchanged.
 */
package com.obrono.gcloudbackup.domain.usecase.notification

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.NotificationsResult
import com.obrono.gcloudbackup.domain.repository.NotificationRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetNotificationsUseCase @Inject constructor(
    private val repository: NotificationRepository
) {
    /**
     * The marker may be null and is forwarded as it is, so the repository decides what a null
     * marker means.
     */
    operator fun invoke(
        pageSize: Int,
        marker: String?
    ): Flow<RequestState<NotificationsResult>> {
        return repository.getNotifications(pageSize, marker)
    }
}
