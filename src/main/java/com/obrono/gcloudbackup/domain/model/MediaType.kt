/*
 * Media categories, each with a fixed integer value; no entry uses 5 or 6.
 */
package com.obrono.gcloudbackup.domain.model

enum class MediaType(val value: Int) {
    DOCUMENT(1),
    IMAGE(2),
    VIDEO(3),
    MUSIC(4),

    CONTACT(7),
    MESSAGE(8),
    CALL(9)
}
