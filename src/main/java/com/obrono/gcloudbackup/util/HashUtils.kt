package com.obrono.gcloudbackup.util

import java.security.MessageDigest

/**
 * Content hashes for change detection.
 */
object HashUtils {

    /** SHA-256 of the UTF-8 bytes, as 64 lower-case hex digits. */
    fun generateHash(content: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(content.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
