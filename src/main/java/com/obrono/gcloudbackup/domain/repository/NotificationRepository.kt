/*
 * Declares notification access: a paged Flow of results keyed by page size and a nullable marker,
 * a suspending count, and a flag update for one notification ID.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.model.NotificationsResult
import kotlinx.coroutines.flow.Flow

interface NotificationRepository {
    fun getNotifications(pageSize: Int, marker: String?): Flow<RequestState<NotificationsResult>>
    suspend fun getNotificationsCount(): Int
    suspend fun updateNotificationFlag(notificationId: Int): RequestState<DefaultResponse>
}
