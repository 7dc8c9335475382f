package com.obrono.gcloudbackup.data.scanner

import android.database.Cursor
import android.provider.ContactsContract
import com.obrono.gcloudbackup.data.scanner.ContactScanner.ContactBasicInfo
import timber.log.Timber

/**
 * OPTIMIZED: Extract basic contact data with bulk display name resolution
 */
private suspend fun ContactScanner.extractContactDataOptimized(cursor: Cursor): List<ContactBasicInfo> {
    val contacts = mutableListOf<ContactBasicInfo>()
    val seenContactIds = mutableSetOf<String>()

    cursor.moveToFirst()
    while (!isScanCancelled()) {
        val contactId =
            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.CONTACT_ID))
        val accountType =
            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE))
        val accountName =
            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_NAME))
        val rawContactId =
            cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID))

        // Only the first raw contact seen for each contact ID is kept, so its account and raw ID
        // stand for the whole contact. Rows with a null contact ID are dropped.
        if (contactId != null && !seenContactIds.contains(contactId)) {
            seenContactIds.add(contactId)
            contacts.add(
                ContactBasicInfo(
                    contactId = contactId,
                    accountType = accountType,
                    accountName = accountName,
                    rawId = rawContactId,
                    displayName = null
                )
            )
        }

        // Cancellation is checked after each row. A cancelled scan still returns its partial list,
        // and that list still goes through the name lookup below.
        if (!cursor.moveToNext() || isScanCancelled()) break
    }

    // OPTIMIZATION: Bulk load display names for contacts that don't have them
    val contactsNeedingNames = contacts.filter { it.displayName.isNullOrBlank() }
    // Every entry is built with a null display name, so this list always holds all collected
    // contacts.
    if (contactsNeedingNames.isNotEmpty()) {
        Timber.d("🔧 Bulk fetching names for ${contactsNeedingNames.size} contacts without display names")

        val displayNamesMap = bulkFetchDisplayNames(contactsNeedingNames.map { it.contactId })

        // Update contacts with resolved display names
        for (i in contacts.indices) {
            val contact = contacts[i]
            if (contact.displayName.isNullOrBlank()) {
                val resolvedName = displayNamesMap[contact.contactId]
                // Contacts missing from the map keep a null name.
                contacts[i] = contact.copy(displayName = resolvedName)
            }
        }
    }

    Timber.d("✅ Optimized extraction completed: ${contacts.size} unique contacts")
    return contacts
}
