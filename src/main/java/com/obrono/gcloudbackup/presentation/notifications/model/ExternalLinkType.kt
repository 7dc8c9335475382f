/*
 * Classifies a link URL as one destination by looking for fixed substrings, checked in declaration
 * order.
 */
package com.obrono.gcloudbackup.presentation.notifications.model

import kotlinx.serialization.Serializable

@Serializable
enum class ExternalLinkType {
    DATA_SELECTION,
    STORE,
    INVITATION,
    FAVORITES,
    HOME,
    UNKNOWN;

    companion object {
        /**
         * The first matching substring wins, so "x/open-store/open-fav" gives STORE; a null URL or
         * one with no marker gives UNKNOWN.
         */
        fun fromUrl(url: String?): ExternalLinkType =
            when {
                url?.contains("data-selections") == true -> DATA_SELECTION
                url?.contains("open-store") == true -> STORE
                url?.contains("open-invitation") == true -> INVITATION
                url?.contains("open-fav") == true -> FAVORITES
                url?.contains("open-app") == true -> HOME
                else -> UNKNOWN
            }
    }
}
