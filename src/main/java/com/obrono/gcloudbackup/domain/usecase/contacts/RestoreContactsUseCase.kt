package com.obrono.gcloudbackup.domain.usecase.contacts

import android.content.ContentProviderOperation
import android.content.Context
import android.provider.ContactsContract
import android.util.Base64
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFileUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.presentation.restore.model.PhoneType
import com.obrono.gcloudbackup.presentation.restore.model.PreviewContact
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import timber.log.Timber

/**
 * Restores contacts from a vCard backup (invoke, in RestoreContacts.kt) or from contacts already
 * parsed for preview (restoreSelectedContacts) into the phone's contacts provider. Contacts that
 * already stand on the phone under the same name and number are skipped.
 */
class RestoreContactsUseCase @Inject constructor(
    @ApplicationContext val context: Context,
    private val getDownloadLinkUseCase: GetDownloadLinkUseCase,
    private val downloadFileUseCase: DownloadFileUseCase
) {

    data class RestoreProgress(
        val phase: Phase,
        val current: Int = 0,
        val total: Int = 0,
        val message: String = ""
    ) {
        enum class Phase { DOWNLOADING, PARSING, IMPORTING, CLEANING, COMPLETED, CANCELLED }
    }

    data class DownloadProgress(val current: Int, val total: Int, val message: String)

    data class ImportProgress(val current: Int, val total: Int, val message: String)

    data class ImportResult(
        val success: Boolean,
        val importedCount: Int,
        val duplicatesSkipped: Int,
        val errors: Int,
        val errorMessage: String? = null
    )

    /**
     * One contact read from a vCard. Phones and emails carry their ContactsContract type and, for
     * custom types, a label.
     */
    data class VCard(
        val displayName: String?,
        val familyName: String? = null,
        val givenName: String? = null,
        val middleName: String? = null,
        val prefix: String? = null,
        val suffix: String? = null,
        val phones: List<TypedValue> = emptyList(),
        val emails: List<TypedValue> = emptyList(),
        val addresses: List<TypedValue> = emptyList(),
        val organization: String? = null,
        val title: String? = null,
        val note: String? = null,
        val websites: List<String> = emptyList(),
        val birthday: String? = null,
        val starred: Boolean = false,
        val photo: ByteArray? = null
    )

    data class TypedValue(val value: String, val type: Int, val label: String? = null)

    private val paused = MutableStateFlow(false)

    fun pause() {
        paused.value = true
    }

    fun resume() {
        paused.value = false
    }

    /**
     * Imports contacts the preview already parsed, without downloading anything.
     */
    fun restoreSelectedContacts(contacts: List<PreviewContact>): Flow<RestoreProgress> = flow {
        emitRestoreSelectedContacts(contacts, this@RestoreContactsUseCase)
    }

    /**
     * Downloads each backup file into cacheDir; files whose link or download fails are left out.
     */
    suspend fun downloadFilesToCache(
        fileIds: List<Long>,
        cacheDir: File,
        onProgress: suspend (DownloadProgress) -> Unit
    ): List<File> {
        val files = mutableListOf<File>()
        fileIds.forEachIndexed { index, fileId ->
            currentCoroutineContext().ensureActive()
            val downloadUrl = Ref.ObjectRef<String?>()
            getDownloadLinkUseCase(listOf(fileId)).collect(DownloadUrlCollector(downloadUrl, fileId))
            val url = downloadUrl.element
            if (url != null) {
                val target = File(cacheDir, "contacts_$fileId.vcf")
                downloadFileUseCase(url, target.absolutePath)?.let { files.add(it) }
            }
            onProgress(
                DownloadProgress(
                    current = index + 1,
                    total = fileIds.size,
                    message = context.getString(R.string.restore_contacts_downloading)
                )
            )
        }
        return files
    }

    /**
     * Reads a vCard file line by line (folded lines joined) into its cards.
     */
    fun parseVCardFileStreaming(file: File): List<VCard> {
        val cards = mutableListOf<VCard>()
        var current: MutableMap<String, MutableList<Pair<String, String>>>? = null
        var pending: String? = null

        fun take(line: String) {
            val card = current
            when {
                line.equals("BEGIN:VCARD", ignoreCase = true) -> current = mutableMapOf()
                line.equals("END:VCARD", ignoreCase = true) -> {
                    if (card != null) cards.add(toVCard(card))
                    current = null
                }
                card != null -> {
                    val colon = line.indexOf(':')
                    if (colon > 0) {
                        val head = line.substring(0, colon)
                        // "item1.TEL;TYPE=CELL" -> name TEL, parameters "TYPE=CELL"
                        val name = head.substringBefore(';').substringAfter('.').uppercase()
                        val params = if (head.contains(';')) head.substringAfter(';') else ""
                        card.getOrPut(name) { mutableListOf() }.add(params to line.substring(colon + 1))
                    }
                }
            }
        }

        file.bufferedReader(Charsets.UTF_8).useLines { lines ->
            lines.forEach { raw ->
                val line = raw.trimEnd('\r')
                if ((line.startsWith(" ") || line.startsWith("\t")) && pending != null) {
                    pending += line.substring(1)
                } else {
                    pending?.let { take(it) }
                    pending = line
                }
            }
        }
        pending?.let { take(it) }
        return cards
    }

    private fun toVCard(fields: Map<String, List<Pair<String, String>>>): VCard {
        fun first(name: String) = fields[name]?.firstOrNull()?.second?.let(::unescape)?.takeIf { it.isNotBlank() }
        val n = fields["N"]?.firstOrNull()?.second?.split(';')?.map(::unescape)
        val org = first("ORG")?.split(';')?.firstOrNull()
        return VCard(
            displayName = first("FN"),
            familyName = n?.getOrNull(0)?.takeIf { it.isNotBlank() },
            givenName = n?.getOrNull(1)?.takeIf { it.isNotBlank() },
            middleName = n?.getOrNull(2)?.takeIf { it.isNotBlank() },
            prefix = n?.getOrNull(3)?.takeIf { it.isNotBlank() },
            suffix = n?.getOrNull(4)?.takeIf { it.isNotBlank() },
            phones = fields["TEL"].orEmpty().map { (params, value) ->
                TypedValue(value.trim(), phoneType(params))
            }.filter { it.value.isNotEmpty() },
            emails = fields["EMAIL"].orEmpty().map { (params, value) ->
                TypedValue(value.trim(), emailType(params))
            }.filter { it.value.isNotEmpty() },
            addresses = fields["ADR"].orEmpty().map { (params, value) ->
                val formatted = value.split(';').map(::unescape).filter { it.isNotBlank() }.joinToString(", ")
                TypedValue(formatted, addressType(params))
            }.filter { it.value.isNotEmpty() },
            organization = org,
            title = first("TITLE"),
            note = first("NOTE"),
            websites = fields["URL"].orEmpty().map { unescape(it.second).trim() }.filter { it.isNotEmpty() },
            birthday = first("BDAY"),
            starred = first("X-STARRED").toBoolean(),
            photo = fields["PHOTO"]?.firstOrNull()?.let { (params, value) ->
                if (params.contains("BASE64", ignoreCase = true) || params.contains("ENCODING=B", ignoreCase = true)) {
                    try {
                        Base64.decode(value, Base64.DEFAULT)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } else null
            }
        )
    }

    private fun unescape(value: String) =
        value.replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\")

    private fun phoneType(params: String): Int {
        val p = params.uppercase()
        return when {
            p.contains("FAX") && p.contains("WORK") -> ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK
            p.contains("FAX") -> ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME
            p.contains("CELL") -> ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
            p.contains("PAGER") -> ContactsContract.CommonDataKinds.Phone.TYPE_PAGER
            p.contains("WORK") -> ContactsContract.CommonDataKinds.Phone.TYPE_WORK
            p.contains("HOME") -> ContactsContract.CommonDataKinds.Phone.TYPE_HOME
            p.contains("MAIN") || p.contains("PREF") -> ContactsContract.CommonDataKinds.Phone.TYPE_MAIN
            else -> ContactsContract.CommonDataKinds.Phone.TYPE_OTHER
        }
    }

    private fun emailType(params: String): Int {
        val p = params.uppercase()
        return when {
            p.contains("WORK") -> ContactsContract.CommonDataKinds.Email.TYPE_WORK
            p.contains("HOME") -> ContactsContract.CommonDataKinds.Email.TYPE_HOME
            else -> ContactsContract.CommonDataKinds.Email.TYPE_OTHER
        }
    }

    private fun addressType(params: String): Int {
        val p = params.uppercase()
        return when {
            p.contains("WORK") -> ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK
            p.contains("HOME") -> ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME
            else -> ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER
        }
    }

    /**
     * Writes each card as a new raw contact. A card whose name and numbers already stand on the
     * phone is counted as a duplicate and not written.
     */
    suspend fun importContacts(
        vCards: List<VCard>,
        onProgress: suspend (ImportProgress) -> Unit
    ): ImportResult {
        val resolver = context.contentResolver
        val existing = try {
            existingContacts()
        } catch (e: SecurityException) {
            return ImportResult(false, 0, 0, vCards.size, e.message)
        }
        var imported = 0
        var duplicates = 0
        var errors = 0
        vCards.forEachIndexed { index, card ->
            currentCoroutineContext().ensureActive()
            paused.first { !it }
            val name = card.displayName ?: listOfNotNull(card.givenName, card.middleName, card.familyName)
                .joinToString(" ").ifBlank { card.phones.firstOrNull()?.value ?: card.emails.firstOrNull()?.value }
            val key = name?.trim()?.lowercase()
            val phones = card.phones.map { digits(it.value) }.toSet()
            val known = key?.let { existing[it] }
            if (known != null && (phones.isEmpty() || phones.any { it in known })) {
                duplicates++
            } else {
                try {
                    resolver.applyBatch(ContactsContract.AUTHORITY, operations(card, name))
                    imported++
                    if (key != null) existing.getOrPut(key) { mutableSetOf() }.addAll(phones)
                } catch (e: Exception) {
                    Timber.e(e, "Failed to import contact $name")
                    errors++
                }
            }
            onProgress(
                ImportProgress(
                    current = index + 1,
                    total = vCards.size,
                    message = context.getString(R.string.restore_contacts_importing)
                )
            )
        }
        return ImportResult(
            success = errors == 0 || imported > 0,
            importedCount = imported,
            duplicatesSkipped = duplicates,
            errors = errors,
            errorMessage = if (errors > 0 && imported == 0) context.getString(R.string.restore_contacts_import_failed) else null
        )
    }

    /**
     * Imports contacts parsed for preview, by the same rules as importContacts.
     */
    suspend fun importPreviewContacts(
        previewContacts: List<PreviewContact>,
        onProgress: suspend (ImportProgress) -> Unit
    ): ImportResult = importContacts(previewContacts.map { it.toVCard() }, onProgress)

    private fun PreviewContact.toVCard() = VCard(
        displayName = displayName,
        familyName = lastName,
        givenName = firstName,
        middleName = middleName,
        prefix = namePrefix,
        suffix = nameSuffix,
        phones = phones.map { TypedValue(it.number, it.type.toContactsType(), it.label) },
        emails = emails.map {
            TypedValue(
                it.address,
                when (it.type) {
                    com.obrono.gcloudbackup.presentation.restore.model.EmailType.HOME -> ContactsContract.CommonDataKinds.Email.TYPE_HOME
                    com.obrono.gcloudbackup.presentation.restore.model.EmailType.WORK -> ContactsContract.CommonDataKinds.Email.TYPE_WORK
                    com.obrono.gcloudbackup.presentation.restore.model.EmailType.CUSTOM -> ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM
                    else -> ContactsContract.CommonDataKinds.Email.TYPE_OTHER
                },
                it.label
            )
        },
        addresses = addresses.map {
            TypedValue(it.fullAddress, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER)
        },
        organization = organization,
        title = jobTitle ?: title,
        note = note,
        websites = websites,
        birthday = birthday,
        photo = photoData
    )

    private fun PhoneType.toContactsType() = when (this) {
        PhoneType.CELL -> ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
        PhoneType.WORK -> ContactsContract.CommonDataKinds.Phone.TYPE_WORK
        PhoneType.HOME -> ContactsContract.CommonDataKinds.Phone.TYPE_HOME
        PhoneType.MAIN -> ContactsContract.CommonDataKinds.Phone.TYPE_MAIN
        PhoneType.FAX_WORK -> ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK
        PhoneType.FAX_HOME -> ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME
        PhoneType.PAGER -> ContactsContract.CommonDataKinds.Phone.TYPE_PAGER
        PhoneType.OTHER -> ContactsContract.CommonDataKinds.Phone.TYPE_OTHER
        PhoneType.CUSTOM -> ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM
    }

    private fun digits(number: String) = number.filter { it.isDigit() }.takeLast(9)

    /**
     * Display name (lower case) -> the numbers of the phone's contacts by that name.
     */
    private fun existingContacts(): MutableMap<String, MutableSet<String>> {
        val result = mutableMapOf<String, MutableSet<String>>()
        context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val name = cursor.getString(0)?.trim()?.lowercase() ?: continue
                val numbers = result.getOrPut(name) { mutableSetOf() }
                if (cursor.getString(1) == ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE) {
                    cursor.getString(2)?.let { numbers.add(digits(it)) }
                }
            }
        }
        return result
    }

    private fun operations(card: VCard, name: String?): ArrayList<ContentProviderOperation> {
        val ops = arrayListOf(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .withValue(ContactsContract.RawContacts.STARRED, if (card.starred) 1 else 0)
                .build()
        )
        fun data(mimeType: String) = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, mimeType)

        ops.add(
            data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, card.givenName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, card.familyName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, card.middleName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, card.prefix)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, card.suffix)
                .build()
        )
        card.phones.forEach {
            ops.add(
                data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, it.value)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, it.type)
                    .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, it.label)
                    .build()
            )
        }
        card.emails.forEach {
            ops.add(
                data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, it.value)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, it.type)
                    .withValue(ContactsContract.CommonDataKinds.Email.LABEL, it.label)
                    .build()
            )
        }
        card.addresses.forEach {
            ops.add(
                data(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, it.value)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, it.type)
                    .build()
            )
        }
        if (card.organization != null || card.title != null) {
            ops.add(
                data(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, card.organization)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, card.title)
                    .build()
            )
        }
        card.note?.let {
            ops.add(
                data(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, it)
                    .build()
            )
        }
        card.websites.forEach {
            ops.add(
                data(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, it)
                    .build()
            )
        }
        card.birthday?.let {
            ops.add(
                data(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, it)
                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                    .build()
            )
        }
        card.photo?.let {
            ops.add(
                data(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, it)
                    .build()
            )
        }
        return ops
    }

    fun cleanupCache(cacheDir: File) {
        if (cacheDir.exists()) cacheDir.deleteRecursively()
    }
}
