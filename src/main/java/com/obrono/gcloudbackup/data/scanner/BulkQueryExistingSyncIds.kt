/*
 * Builds a map from raw contact ID to the DATA1 value of that contact's Data row with the app's
 * custom sync ID MIME type. IDs are queried in chunks of 200 using bound placeholders. Null or
 * empty values are skipped. When a contact has several such rows, the last one read wins.
 */
package com.obrono.gcloudbackup.data.scanner

import android.provider.ContactsContract

/**
 * Bulk query for existing sync IDs
 */
private suspend fun ContactScanner.bulkQueryExistingSyncIds(rawContactIds: List<Long>): Map<Long, String> {
    val syncIdMap = mutableMapOf<Long, String>()

    // An empty input returns the empty map without touching the content resolver.
    if (rawContactIds.isEmpty()) return syncIdMap

    // Process in batches of 200 IDs
    rawContactIds.chunked(200).forEach { batch ->
        try {
            // One placeholder per ID, so a batch of 3 gives "?,?,?".
            val placeholders = batch.joinToString(",") { "?" }
            val selection = "${ContactsContract.Data.RAW_CONTACT_ID} IN ($placeholders) AND ${ContactsContract.Data.MIMETYPE} = ?"
            // The MIME type is appended after the IDs so that it binds to the final "?" in the
            // selection.
            val selectionArgs = batch.map { it.toString() }.toTypedArray() + arrayOf("vnd.com.genie9.gcloudbackup.syncid")

            context.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DATA1),
                selection,
                selectionArgs,
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val rawContactId = cursor.getLong(0)
                    val syncId = cursor.getString(1)
                    if (!syncId.isNullOrEmpty()) {
                        syncIdMap[rawContactId] = syncId
                    }
                }
            }
        } catch (e: Exception) {
            // A failed chunk is only logged, so later chunks still run and the caller gets a
            // partial map.
            logError("Error in bulk sync ID query", e)
        }
    }

    return syncIdMap
}
