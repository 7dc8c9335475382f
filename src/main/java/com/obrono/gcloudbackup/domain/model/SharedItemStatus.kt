package com.obrono.gcloudbackup.domain.model

/**
 * Represents the status of a shared item.
 */
enum class SharedItemStatus(val value: Int) {
    /**
     * Values start at 0, unlike SharedItemType, whose values start at 1.
     */
    ACTIVE(0),
    INACTIVE(1),
    ALL(2)
}
