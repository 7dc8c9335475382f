/*
 * Fetches notifications from the remote API, turns them into notification items for the UI, and
 * wraps each outcome in RequestState. getNotifications returns a cold flow, so each collection
 * makes a new request. It emits Loading first, then either Success with the mapped list and the
 * response marker, or Error built by ErrorHandler. updateNotificationFlag is a one-shot call that
 * returns Success or Error in the same way. getNotificationsCount returns a plain Int and falls
 * back to 0 on any failure.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.UpdateNotificationFlagRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.model.NotificationsResult
import com.obrono.gcloudbackup.domain.repository.NotificationRepository
import com.obrono.gcloudbackup.presentation.notifications.model.ExternalLinkType
import com.obrono.gcloudbackup.presentation.notifications.model.NotificationItem
import com.obrono.gcloudbackup.presentation.notifications.model.NotificationType
import com.obrono.gcloudbackup.util.ErrorHandler

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Implementation of NotificationRepository.
 * Handles data operations for notifications.
 */
class NotificationRepositoryImpl @Inject constructor(
    private val api: Apis
) : NotificationRepository {

    override fun getNotifications(
        pageSize: Int,
        marker: String?
    ): Flow<RequestState<NotificationsResult>> = flow {
        // Loading goes out before the request, so collectors see it even when the call then
        // throws.
        emit(RequestState.Loading)
        try {
            val response = api.getNotifications(
                marker = marker,
                pageSize = pageSize
            )
            
            // Convert response to domain models; entries that fail to map are skipped
            val notifications = response.results?.mapNotNull { dto ->
                try {
                    // Every missing DTO field gets a default (empty string, 0 or false). createdAt
                    // is in seconds, so a value of 1_000 becomes a timestamp of 1_000_000 ms. The
                    // link is turned into a string once for externalLink and again so
                    // ExternalLinkType can classify it.
                    NotificationItem(
                        id = dto?.id?.toString() ?: "",
                        title = dto?.title ?: "",
                        message = dto?.message ?: "",
                        timestamp = (dto?.createdAt ?: 0) * 1000L, // Convert seconds to milliseconds
                        isRead = dto?.seen ?: false,
                        iconUrl = dto?.iconUrl ?: "",
                        notificationType = NotificationType.fromValue(dto?.sendType),
                        externalLink = dto?.externalLink?.toString(),
                        userId = dto?.userId,
                        externalLinkType = ExternalLinkType.fromUrl(dto?.externalLink?.toString()),
                        dynamicOffer = dto?.dynamicOffer
                    )
                } catch (e: Exception) {
                    // Returning null makes mapNotNull drop only this entry, and the rest of the
                    // page is still emitted.
                    null
                }
            } ?: emptyList()
            
            // The response marker is passed on unchanged. A null results list still gives an empty
            // list together with that marker.
            val result = NotificationsResult(
                notifications = notifications,
                marker = response.marker
            )
            
            emit(RequestState.Success(result))
        } catch (e: Exception) {
            // Any exception from the request or from building the result, other than the per-item
            // ones already caught, becomes an Error state, and the flow then completes.
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override suspend fun updateNotificationFlag(notificationId: Int): RequestState<DefaultResponse> {
        return try {
            val response = api.updateNotificationFlag(
                UpdateNotificationFlagRequest(notificationId = notificationId)
            )
            RequestState.Success(response)
        } catch (e: Exception) {
            // This mirrors getNotifications: any exception is mapped through ErrorHandler instead
            // of being thrown to the caller.
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }

    /**
     * Any exception returns 0, so callers cannot tell a failed request apart from a count of zero.
     */
    override suspend fun getNotificationsCount(): Int {
        return try {
            api.getNotificationsCount().count
        } catch (e: Exception) {
            0
        }
    }
}
