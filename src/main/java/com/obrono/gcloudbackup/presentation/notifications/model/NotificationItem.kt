/*
 * Holds one notification record, with its type, read state and optional offer, link and user id,
 * so it can be serialized with kotlinx.
 */
package com.obrono.gcloudbackup.presentation.notifications.model

import kotlinx.serialization.Serializable

/**
 * Properties with defaults, such as isRead and externalLinkType, may be missing from input; id,
 * title, message, timestamp and notificationType are required.
 */
@Serializable
data class NotificationItem(
    val id: String,
    val title: String,
    val message: String,
    val timestamp: Long,
    val isRead: Boolean = false,
    val iconUrl: String = "",
    val notificationType: NotificationType,
    val dynamicOffer: DynamicOffer? = null,
    val externalLink: String? = null,
    val userId: Int? = null,
    val externalLinkType: ExternalLinkType = ExternalLinkType.UNKNOWN
)
