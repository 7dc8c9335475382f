package com.obrono.gcloudbackup.domain.model

/**
 * Filter for shared item type.
 */
enum class SharedItemTypeFilter(val value: String) {
    /**
     * Filters use string codes, unlike SharedItemType's Int values; SHARE_LINK maps to
     * "sharelink".
     */
    ALL("all"),
    SHARE_LINK("sharelink"),
    ALBUM("album")
}
