/*
 * Pairs each kind of album change with an integer code from 1 to 7.
 */
package com.obrono.gcloudbackup.data.local.entity

enum class AlbumAction(val value: Int) {
    CREATED(1),
    MODIFIED(2),
    ITEM_ADDED(3),
    ITEM_REMOVED(4),
    DELETED(5),
    SHARED(6),
    UNSHARED(7);

    companion object {
        /**
         * Any code outside 1 to 7 returns null.
         */
        fun fromValue(value: Int): AlbumAction? = values().find { it.value == value }
    }
}
