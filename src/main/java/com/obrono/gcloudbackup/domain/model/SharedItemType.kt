/*
 * Pairs each shared item kind with an integer code and URL path segment, and looks a kind up from
 * its code.
 */
package com.obrono.gcloudbackup.domain.model

/**
 * Represents the type of shared item.
 */
enum class SharedItemType(val value: Int, val shareUrlPath: String) {
    SHARE_LINK(1, "share"),
    ALBUM(2, "album");

    companion object {
        fun fromValue(value: Int): SharedItemType {
            // An unmatched code such as 3 throws IllegalArgumentException here, while
            // fromValueOrNull returns null instead.
            return values().find { it.value == value }
                ?: throw IllegalArgumentException("Unknown SharedItemType: $value")
        }
        
        fun fromValueOrNull(value: Int): SharedItemType? {
            return values().find { it.value == value }
        }
    }
}
