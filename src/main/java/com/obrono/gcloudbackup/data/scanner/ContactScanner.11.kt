package com.obrono.gcloudbackup.data.scanner

import android.content.Context

class ContactScanner(
    private val context: Context
) : BaseFileMediaScanner(context) {

    // ─── Data structs ─────────────────────────────────────────────────────────

    private data class NameData(
        val givenName: String,
        val familyName: String,
        val middleName: String,
        val prefix: String,
        val suffix: String,
        val phoneticGiven: String,
        val phoneticMiddle: String,
        val phoneticFamily: String
    )

    private data class PhoneData(
        val number: String,
        val type: Int,
        val label: String?
    )

    private data class OrganizationData(
        val company: String,
        val title: String
    )

    /**
     * Name fields default to empty strings, so a value can be built from the id, account and
     * source fields alone.
     */
    private data class SyncIdContactData(
        val contactId: String,
        val accountType: String,
        val accountName: String,
        val sourceId: String,
        val givenName: String = "",
        val familyName: String = "",
        val middleName: String = ""
    )

    private data class NameDataForSyncId(
        val givenName: String,
        val familyName: String,
        val middleName: String
    )

    private data class WebsiteData(
        val website: String,
        val type: Int,
        val label: String?
    )

    private data class NoteData(
        val note: String
    )

    private data class PhotoData(
        val photoBytes: ByteArray
    ) {
        // Arrays are compared by content, not by reference
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Rejects null and other types, so the cast below cannot fail.
            if (javaClass != other?.javaClass) return false
            other as PhotoData
            if (!photoBytes.contentEquals(other.photoBytes)) return false
            return true
        }

        /**
         * Must agree with equals, so photos with equal bytes hash alike and collapse to one entry
         * in hash sets or map keys. An array's default hash is by identity.
         */
        override fun hashCode(): Int = photoBytes.contentHashCode()
    }

}
