/*
 * Returns the notification count by suspending on the repository call, with no caching or change
 * to the value.
 */
package com.obrono.gcloudbackup.domain.usecase.notification

import com.obrono.gcloudbackup.domain.repository.NotificationRepository
import javax.inject.Inject

class GetNotificationsCountUseCase @Inject constructor(
    private val repository: NotificationRepository
)  {
    suspend operator fun invoke(): Int{
        return repository.getNotificationsCount()
    }
}
