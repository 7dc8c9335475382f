package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase
import com.obrono.gcloudbackup.domain.usecase.contacts.invoke
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFileUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.presentation.restore.model.AddressType
import com.obrono.gcloudbackup.presentation.restore.model.ContactAddress
import com.obrono.gcloudbackup.presentation.restore.model.ContactCustomLabel
import com.obrono.gcloudbackup.presentation.restore.model.ContactEmail
import com.obrono.gcloudbackup.presentation.restore.model.ContactPhone
import com.obrono.gcloudbackup.presentation.restore.model.ContactPreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.model.EmailType
import com.obrono.gcloudbackup.presentation.restore.model.PhoneType
import com.obrono.gcloudbackup.presentation.restore.model.PreviewContact
import java.io.File
import kotlin.jvm.internal.Ref
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * ViewModel for the Contact Preview screen that supports multi-select and partial restore.
 */
class ContactPreviewViewModel @Inject constructor(
    internal val application: Application,
    internal val downloadFileUseCase: DownloadFileUseCase,
    private val getDownloadLinkUseCase: GetDownloadLinkUseCase,
    private val restoreContactsUseCase: RestoreContactsUseCase
) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "ContactPreview"

        // Maximum file size for preview
        private const val MAX_PREVIEW_FILE_SIZE = 50_971_520L
        
        // Regex patterns compiled once and reused
        // Supports both semicolon separators (item1.TEL;...) and colon separators (item1.TEL:...)
        private val ITEM_GROUP_TEL_REGEX = "^item\\d+\\.TEL[:;].*".toRegex(RegexOption.IGNORE_CASE)
        private val ITEM_GROUP_EMAIL_REGEX = "^item\\d+\\.EMAIL[:;].*".toRegex(RegexOption.IGNORE_CASE)
        private val ITEM_GROUP_ADR_REGEX = "^item\\d+\\.ADR[:;].*".toRegex(RegexOption.IGNORE_CASE)
        private val ITEM_GROUP_URL_REGEX = "^item\\d+\\.URL[:;].*".toRegex(RegexOption.IGNORE_CASE)
        private val ITEM_GROUP_X_ABDATE_REGEX = "^item\\d+\\.X-ABDATE[:;].*".toRegex(RegexOption.IGNORE_CASE)
        private val ITEM_GROUP_X_ABLABEL_REGEX = "^item\\d+\\.X-ABLabel[:;].*".toRegex(RegexOption.IGNORE_CASE)
    }

    internal val _uiState = MutableStateFlow(ContactPreviewUiState())
    val uiState: StateFlow<ContactPreviewUiState> = _uiState.asStateFlow()

    private var loadJob: Job? = null

    private var restoreJob: Job? = null

    // Cache for downloaded file
    internal var cachedFile: File? = null
    internal var cachedFileId: Long? = null
    internal var cachedContacts: List<PreviewContact>? = null

    /**
     * Initialize with file info
     * If same file is cached, reuse contacts instead of re-downloading
     */
    fun init(fileId: Long, fileName: String, fileSize: Long) {
        Timber.tag(TAG).i("📇 Contact preview init - fileId: $fileId, fileName: $fileName, fileSize: ${fileSize / 1024}KB")
        // File info is stored before the cache check, so retryLoad and onPermissionResult use this
        // fileId even on a cache hit.
        _uiState.update {
            it.copy(
                fileId = fileId,
                fileName = fileName,
                fileSize = fileSize
            )
        }
        
        // Check if we have cached contacts for this file
        if (cachedFileId == fileId && cachedContacts != null) {
            // A cache hit is decided by fileId alone; fileName and fileSize are not compared.
            Timber.tag(TAG).i("📇 Using cached contacts for fileId: $fileId (${cachedContacts!!.size} contacts)")
            _uiState.update {
                it.copy(
                    loadState = ContactPreviewLoadState.Success(cachedContacts!!),
                    contacts = cachedContacts!!
                )
            }
        } else {
            loadContactPreview(fileId)
        }
    }

    /**
     * Download and parse contacts from the backed-up file
     */
    private fun loadContactPreview(fileId: Long) {
        // Only one load runs at a time; a new load cancels the previous download and parse.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            ContactPreviewLoader(this@ContactPreviewViewModel, fileId).run()
        }
    }

    /**
     * Get download URL for the given file
     */
    internal suspend fun getDownloadUrl(fileId: Long): String? {
        val downloadUrl = Ref.ObjectRef<String?>()
        Timber.tag(TAG).i("📇 Requesting download URL for fileId: $fileId")
        getDownloadLinkUseCase(listOf(fileId)).collect(DownloadUrlCollector(downloadUrl, fileId))
        return downloadUrl.element
    }



    /**
     * Parse vCard file with progress that allows UI to update during parsing
     */
    internal suspend fun parseVCardFileWithProgress(file: File): List<PreviewContact> = withContext(Dispatchers.IO) {
        val contacts = mutableListOf<PreviewContact>()

        try {
            // The whole file is read into memory at once. The size check in loadContactPreview
            // bounds how much that can be.
            val content = file.readText(Charsets.UTF_8)
            // lines() splits on \n, \r\n and \r, so CRLF files need no extra handling.
            val lines = content.lines()

            var currentName: String? = null
            var currentPhones = mutableListOf<ContactPhone>()
            var currentEmails = mutableListOf<ContactEmail>()
            var currentAddresses = mutableListOf<ContactAddress>()
            var currentOrganization: String? = null
            var currentTitle: String? = null
            var currentCustomLabels = mutableListOf<ContactCustomLabel>() // X-ABLabel custom labels
            var fullName: String? = null
            var nickname: String? = null // NICKNAME property
            var alsoKnownAs: String? = null // X-PHONETIC-LAST-NAME (Also known as)
            var firstName: String? = null // N property: firstname (2nd position)
            var middleName: String? = null // N property: middlename (3rd position)
            var wasParsingPhotoBase64 = false // Track if we were parsing photo
            var cachedPhotoBase64: String? = null // Raw photo data of the current contact

            for (line in lines) {
                // Every check below works on the trimmed text, so the leading space of a folded
                // continuation line is gone before it is appended.
                val trimmedLine = line.trim()

                // Check if we're in continuation mode for photo Base64 data
                if (wasParsingPhotoBase64 && cachedPhotoBase64 != null) {
                    // Check if this line is a Base64 continuation line
                    if (isBase64ContinuationLine(trimmedLine)) {
                        // Each pure-Base64 line is appended to the buffer. The continue skips the
                        // when, so the line is never tested as a property.
                        cachedPhotoBase64 += trimmedLine
                        continue // Skip to next line
                    } else {
                        // End of Base64 data
                        wasParsingPhotoBase64 = false
                        if (cachedPhotoBase64.isNullOrEmpty()) cachedPhotoBase64 = null
                        // Continue to parse current line normally
                    }
                }

                when {
                    // Branches are tested top to bottom and only the first match runs, so order
                    // matters. A line starting with TEL, EMAIL or ADR is taken before the URL and
                    // X-AB branches, and the Base64 PHOTO branch wins over the URL PHOTO branch.
                    trimmedLine.startsWith("BEGIN:VCARD", ignoreCase = true) -> {
                        // Reset for new contact
                        currentName = null
                        currentPhones = mutableListOf()
                        currentEmails = mutableListOf()
                        currentAddresses = mutableListOf()
                        currentOrganization = null
                        currentTitle = null
                        currentCustomLabels = mutableListOf()
                        fullName = null
                        nickname = null
                        alsoKnownAs = null
                        firstName = null
                        middleName = null
                        wasParsingPhotoBase64 = false
                        cachedPhotoBase64 = null
                    }

                    // Contacts are only added here. A card without END:VCARD is never saved, and
                    // the next BEGIN clears its fields.
                    trimmedLine.startsWith("END:VCARD", ignoreCase = true) -> {
                        // Save contact - prioritize FN (Full name) > First+Middle+Last > Nickname > Phone > Email > Unknown
                        val displayName = when {
                            // Priority 1: FN property - this is typically the formatted "Display Name" field
                            !fullName.isNullOrBlank() -> fullName

                            // Priority 2: Build name with proper formatting
                            (!firstName.isNullOrBlank() || !middleName.isNullOrBlank() || !currentName.isNullOrEmpty()) -> {
                                val nameParts = listOfNotNull(
                                    firstName?.takeIf { it.isNotBlank() },
                                    middleName?.takeIf { it.isNotBlank() },
                                    currentName?.takeIf { it.isNotBlank() }
                                )
                                if (nameParts.isNotEmpty()) nameParts.joinToString(" ") else null
                            }

                            // Priority 3: Try Nickname
                            !nickname.isNullOrBlank() -> nickname

                            // Priority 4: Try phone number as name (better than "Unknown Contact")
                            currentPhones.isNotEmpty() -> currentPhones.first().number

                            // Priority 5: Try email as name
                            currentEmails.isNotEmpty() -> currentEmails.first().address

                            // Last resort: Unknown Contact
                            else -> "Unknown Contact"
                        }

                        // index is always the contact's position in this list, which is what
                        // selectedContactIndices and getSelectedContacts rely on to find it again.
                        contacts.add(
                            PreviewContact(
                                index = contacts.size,
                                displayName = displayName ?: "Unknown Contact",
                                phones = currentPhones.toList(),
                                emails = currentEmails.toList(),
                                addresses = currentAddresses.toList(),
                                organization = currentOrganization,
                                title = currentTitle,
                                photoUri = null,
                                photoBase64 = cachedPhotoBase64,
                                jobTitle = currentTitle,
                                alsoKnownAs = alsoKnownAs,
                                customLabels = currentCustomLabels.toList()
                            )
                        )

                        // Update UI every 10 contacts to avoid too frequent updates
                        if (contacts.size % 10 == 0) {
                            // The list is published at 10, 20, 30 contacts and so on. For a
                            // 25-contact file the UI sees 10, then 20, then all 25 when Success is
                            // set.
                            _uiState.update {
                                it.copy(contacts = contacts.toList())
                            }
                            // Yield to allow UI to update
                            kotlinx.coroutines.yield()
                        }
                    }

                    // Parse N property with firstname, middlename, and lastname parts
                    // Format: N:Lastname;Firstname;Middlename;Prefix;Suffix
                    trimmedLine.startsWith("N:", ignoreCase = true) || trimmedLine == "N:" || trimmedLine.startsWith("N;", ignoreCase = true) -> {
                        // Handle "N:value" or "N;params:value" format
                        val nValue = if (trimmedLine == "N:") {
                            ""
                        } else if (trimmedLine.startsWith("N:", ignoreCase = true)) {
                            trimmedLine.substringAfter("N:", "").trim()
                        } else {
                            // N;params:value - skip to first colon after params
                            trimmedLine.substringAfter(':', "").trim()
                        }
                        if (nValue.isNotEmpty()) {
                            // Example: "N:Doe;John;Q;;" gives firstName "John", middleName "Q" and
                            // currentName "John Q Doe".
                            val parts = nValue.split(";")
                            // N:Last;First;Middle;Prefix;Suffix - positions: 0=lastname, 1=firstname, 2=middlename, 3=prefix, 4=suffix
                            firstName = parts.getOrElse(1) { "" }.trim()
                            middleName = parts.getOrElse(2) { "" }.trim()
                            val lastNameFromN = parts.getOrElse(0) { "" }.trim()
                            // Build full name with all available parts: firstname + middlename + lastname
                            val constructedName = buildString {
                                if (firstName?.isNotBlank() == true) append(firstName)
                                if (middleName?.isNotBlank() == true) {
                                    // A space is added only between non-empty parts, so
                                    // "N:Doe;;;;" gives just "Doe" with no stray spaces.
                                    if (isNotEmpty() && !endsWith(" ")) append(" ")
                                    append(middleName)
                                }
                                if (lastNameFromN.isNotBlank()) {
                                    if (isNotEmpty() && !endsWith(" ")) append(" ")
                                    append(lastNameFromN)
                                }
                            }.trim()
                            // If every part is blank, currentName keeps whatever it held before,
                            // for example a value set by FN.
                            if (constructedName.isNotEmpty()) {
                                currentName = constructedName
                            }
                        }
                    }

                    trimmedLine.startsWith("FN:", ignoreCase = true) -> {
                        // Full name - this takes priority and may contain middle name
                        fullName = trimmedLine.substring(3).trim()
                        // currentName is replaced when it is still null or blank, or when FN has
                        // text. A blank FN therefore never wipes a name already built from N.
                        if (currentName?.isBlank() != false || fullName?.isNotBlank() == true) {
                            currentName = fullName
                        }
                    }

                    // Parse X-PHONETIC-FIRST-NAME for Japanese contacts
                    // Only set firstName if N field didn't provide one
                    trimmedLine.startsWith("X-PHONETIC-FIRST-NAME:", ignoreCase = true) -> {
                        val phoneticFirstValue = trimmedLine.substring("X-PHONETIC-FIRST-NAME:".length).trim()
                        // This only fills firstName when it is still blank. If N comes later in
                        // the card, it overwrites this value.
                        if (firstName.isNullOrBlank() && phoneticFirstValue.isNotEmpty()) {
                            firstName = phoneticFirstValue
                        }
                    }

                    // Parse X-PHONETIC-LAST-NAME for Japanese contacts "Also known as" field
                    trimmedLine.startsWith("X-PHONETIC-LAST-NAME:", ignoreCase = true) -> {
                        val phoneticLastNameValue = trimmedLine.substring("X-PHONETIC-LAST-NAME:".length).trim()
                        if (phoneticLastNameValue.isNotEmpty()) {
                            alsoKnownAs = phoneticLastNameValue
                        }
                    }

                    // Parse NICKNAME
                    trimmedLine.startsWith("NICKNAME:", ignoreCase = true) -> {
                        nickname = trimmedLine.substring("NICKNAME:".length).trim()
                    }

                    trimmedLine.startsWith("TEL", ignoreCase = true) || trimmedLine.matches(ITEM_GROUP_TEL_REGEX) -> {
                        val value = extractVcfValue(trimmedLine)
                        if (value.isNotEmpty()) {
                            currentPhones.add(ContactPhone(number = value, type = extractPhoneType(trimmedLine)))
                        }
                    }

                    trimmedLine.startsWith("EMAIL", ignoreCase = true) || trimmedLine.matches(ITEM_GROUP_EMAIL_REGEX) -> {
                        val email = extractVcfValue(trimmedLine)
                        if (email.isNotEmpty()) {
                            currentEmails.add(ContactEmail(address = email, type = extractEmailType(trimmedLine)))
                        }
                    }

                    trimmedLine.startsWith("ADR", ignoreCase = true) || trimmedLine.matches(ITEM_GROUP_ADR_REGEX) -> {
                        val adrParts = extractVcfValue(trimmedLine).split(";")
                        // ADR needs all seven components: PO box, extended, street, city, region,
                        // postcode and country. Example ";;1 Main St;Springfield;IL;62701;USA"
                        // splits into 7 parts. Shorter values are skipped entirely.
                        if (adrParts.size >= 7) {
                            currentAddresses.add(
                                ContactAddress(
                                    street = adrParts.getOrElse(2) { "" },
                                    city = adrParts.getOrElse(3) { "" },
                                    region = adrParts.getOrElse(4) { "" },
                                    postcode = adrParts.getOrElse(5) { "" },
                                    country = adrParts.getOrElse(6) { "" },
                                    type = extractAddressType(trimmedLine)
                                )
                            )
                        }
                    }

                    trimmedLine.startsWith("ORG", ignoreCase = true) -> {
                        val org = trimmedLine.substringAfter(':').trim()
                        currentOrganization = org.split(';').firstOrNull()?.trim() ?: org
                    }

                    trimmedLine.startsWith("TITLE", ignoreCase = true) -> {
                        currentTitle = trimmedLine.substringAfter(':', "").trim()
                    }

                    // Parse X-ABLabel custom labels (e.g., "x-ablabel:New url")
                    trimmedLine.matches(ITEM_GROUP_X_ABLABEL_REGEX) ||
                    trimmedLine.startsWith("x-ablabel:", ignoreCase = true) -> {
                        // The label is typed by its ending: "url" gives url, "date" gives date,
                        // anything else gives custom. The value is left empty here and filled in
                        // when a later URL or X-ABDATE line is paired with it.
                        val value = extractVcfValue(trimmedLine).trim()
                        if (value.isNotEmpty()) {
                            // Check if we have a previous URL field - we'll add X-ABLabel as a custom label
                            // The X-ABLabel value is typically: "New url", "New date", "New gender", etc.
                            if (value.endsWith(" url", ignoreCase = true) ||
                                value.endsWith("url", ignoreCase = true)) {
                                currentCustomLabels.add(
                                    ContactCustomLabel(
                                        label = value,
                                        value = "", // Value typically follows in URL field
                                        type = "url"
                                    )
                                )
                            } else if (value.endsWith(" date", ignoreCase = true) ||
                                       value.endsWith("date", ignoreCase = true)) {
                                currentCustomLabels.add(
                                    ContactCustomLabel(
                                        label = value,
                                        value = "", // Value typically follows in X-ABDATE field
                                        type = "date"
                                    )
                                )
                            } else {
                                // Generic label (e.g., "gender", "instagram")
                                currentCustomLabels.add(
                                    ContactCustomLabel(
                                        label = value,
                                        value = "", // Value in next field
                                        type = "custom"
                                    )
                                )
                            }
                        }
                    }

                    // Parse URL fields (e.g., "item1.URL:URL" or "URL:https://...")
                    trimmedLine.matches(ITEM_GROUP_URL_REGEX) ||
                    trimmedLine.startsWith("url:", ignoreCase = true) ||
                    trimmedLine.startsWith("URL:", ignoreCase = true) -> {
                        val urlValue = extractVcfValue(trimmedLine).trim()
                        if (urlValue.isNotEmpty()) {
                            // Find the most recent X-ABLabel that ends with " url" to pair this URL with
                            val lastUrlLabelIndex = currentCustomLabels.indexOfLast {
                                // Only labels ending in " url" with a space are paired. A label
                                // typed "url" because it ends in "url" without a space never gets
                                // a value, and its URL becomes a separate "Website" entry. A
                                // second URL overwrites the value of the same latest matching
                                // label.
                                it.type == "url" && it.label.endsWith(" url", true)
                            }
                            if (lastUrlLabelIndex != -1) {
                                val lastUrlLabel = currentCustomLabels[lastUrlLabelIndex]
                                // Update the value for this URL label
                                currentCustomLabels[lastUrlLabelIndex] = lastUrlLabel.copy(value = urlValue)
                            } else {
                                // URL field without preceding X-ABLabel, add as generic custom label
                                currentCustomLabels.add(
                                    ContactCustomLabel(
                                        label = "Website",
                                        value = urlValue,
                                        type = "url"
                                    )
                                )
                            }
                        }
                    }

                    // Parse X-ABDATE fields (e.g., "item2.X-ABDATE:2025~12~14")
                    trimmedLine.matches(ITEM_GROUP_X_ABDATE_REGEX) ||
                    trimmedLine.startsWith("x-abdate:", ignoreCase = true) -> {
                        val dateValue = extractVcfValue(trimmedLine).trim()
                        if (dateValue.isNotEmpty()) {
                            // Find the most recent X-ABLabel that ends with " date" to pair this date with
                            val lastDateLabelIndex = currentCustomLabels.indexOfLast {
                                // Pairing works as for URLs. It needs a label ending in " date"
                                // with a space, and a later date overwrites the value of the
                                // latest matching label.
                                it.type == "date" && it.label.endsWith(" date", true)
                            }
                            if (lastDateLabelIndex != -1) {
                                val lastDateLabel = currentCustomLabels[lastDateLabelIndex]
                                // Update the value for this date label
                                currentCustomLabels[lastDateLabelIndex] = lastDateLabel.copy(value = dateValue)
                            } else {
                                // Date field without preceding X-ABLabel, add as generic custom label
                                currentCustomLabels.add(
                                    ContactCustomLabel(
                                        label = "Date",
                                        value = dateValue,
                                        type = "date"
                                    )
                                )
                            }
                        }
                    }

                    // Parse PHOTO with ENCODING=BASE64
                    trimmedLine.startsWith("PHOTO", ignoreCase = true) && trimmedLine.contains("ENCODING=BASE64", ignoreCase = true) -> {
                        // Extract Base64 data after the last colon
                        val colonIndex = trimmedLine.lastIndexOf(':')
                        // A colon with nothing after it means the Base64 data continues on the
                        // following lines, so continuation mode is switched on with an empty
                        // buffer.
                        if (colonIndex >= 0 && colonIndex < trimmedLine.length - 1) {
                            // Photo data found on same line (or none); folded lines may follow
                            cachedPhotoBase64 = trimmedLine.substring(colonIndex + 1).trim() // Cache raw Base64
                            wasParsingPhotoBase64 = true
                        } else {
                            // No colon found, data will be on next lines
                            wasParsingPhotoBase64 = true
                            cachedPhotoBase64 = "" // Start with empty string
                        }
                    }

                    // Parse PHOTO URL (non-embedded photos)
                    trimmedLine.startsWith("PHOTO", ignoreCase = true) && trimmedLine.contains(":http", ignoreCase = true) -> {
                        // URL-based photo - store the raw string
                        cachedPhotoBase64 = trimmedLine.substring(trimmedLine.indexOf(":http", ignoreCase = true) + 1)
                    }
                }
            }
        } catch (e: Exception) {
            // On any exception the contacts completed so far are still returned, so a partial list
            // can reach Success.
            Timber.e(e, "Error parsing vCard file")
        }

        return@withContext contacts
    }

    /**
     * Extract phone type from TEL line
     */
    private fun extractPhoneType(line: String): PhoneType {
        // The whole line is searched case-insensitively, parameters and value together. The first
        // matching type wins, and CELL or MOBILE beats everything else.
        val upper = line.uppercase()
        return when {
            upper.contains("CELL") || upper.contains("MOBILE") -> PhoneType.CELL
            // FAX combined with WORK or HOME must be tested before the plain WORK and HOME checks,
            // or those would claim fax lines.
            upper.contains("FAX") && upper.contains("WORK") -> PhoneType.FAX_WORK
            upper.contains("FAX") && upper.contains("HOME") -> PhoneType.FAX_HOME
            // A FAX line with neither WORK nor HOME is treated as a work fax.
            upper.contains("FAX") -> PhoneType.FAX_WORK
            upper.contains("PAGER") -> PhoneType.PAGER
            upper.contains("WORK") -> PhoneType.WORK
            upper.contains("HOME") -> PhoneType.HOME
            // PREF maps to MAIN only when no other type word was found on the line.
            upper.contains("MAIN") || upper.contains("PREF") -> PhoneType.MAIN
            else -> PhoneType.OTHER
        }
    }

    /**
     * Extract email type from EMAIL line
     */
    private fun extractEmailType(line: String): EmailType {
        val upper = line.uppercase()
        return when {
            // A line carrying both HOME and WORK is classed as HOME. The same holds for addresses.
            upper.contains("HOME") -> EmailType.HOME
            upper.contains("WORK") -> EmailType.WORK
            else -> EmailType.OTHER
        }
    }

    /**
     * Extract address type from ADR line
     */
    private fun extractAddressType(line: String): AddressType {
        val upper = line.uppercase()
        return when {
            upper.contains("HOME") -> AddressType.HOME
            upper.contains("WORK") -> AddressType.WORK
            else -> AddressType.OTHER
        }
    }


    /**
     * Extract value from vCard line
     * Handles:
     * - Standard vCard: "TEL:+1234567890"
     * - Group prefix: "item1.TEL:+1234567890"
     * - QUOTED-PRINTABLE encoding: "ADR;ENCODING=QUOTED-PRINTABLE:;;123 Street..."
     */
    private fun extractVcfValue(line: String): String {
        // Only the first colon splits name from value, so later colons stay in the value;
        // "TEL:tel:+1" gives "tel:+1".
        val colonIndex = line.indexOf(':')
        // No colon, or a colon as the last character, yields "", and callers skip empty values.
        if (colonIndex < 0 || colonIndex >= line.length - 1) {
            return ""
        }

        val rawValue = line.substring(colonIndex + 1).trim()

        // Check if this line uses quoted-printable encoding
        val beforeColon = line.substring(0, colonIndex).uppercase()
        // Only the name and parameter part is checked for the encoding, so text in the value
        // cannot switch on decoding.
        val isQuotedPrintable = beforeColon.contains("ENCODING=QUOTED-PRINTABLE")

        return if (isQuotedPrintable) {
            decodeQuotedPrintable(rawValue)
        } else {
            rawValue
        }
    }

    /**
     * Check if a line is a Base64 continuation line (contains only Base64 characters)
     * Base64 characters: A-Z, a-z, 0-9, +, /, = (padding)
     */
    private fun isBase64ContinuationLine(line: String): Boolean {
        val trimmed = line.trim()
        // A blank line is not a continuation line and so ends Base64 collection.
        if (trimmed.isEmpty()) return false

        // Check if line starts with a known vCard property
        val startsWithVCardProperty = listOf(
            "BEGIN:", "END:", "VERSION:", "FN", "N:", "N;", "TEL", "EMAIL", "ADR",
            "ORG", "TITLE", "URL", "PHOTO", "BDAY", "NOTE", "REV", "UID", "X-"
        ).any { trimmed.startsWith(it, ignoreCase = true) }

        if (startsWithVCardProperty) return false

        // Check if line contains only valid Base64 characters
        return trimmed.all { it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' || it == '+' || it == '/' || it == '=' }
    }

    /**
     * Decode quoted-printable encoded text
     * Example: "123 Main St.=C2=A0Apt 2A" → "123 Main St. Apt 2A"
     */
    private fun decodeQuotedPrintable(input: String): String {
        val bytes = mutableListOf<Byte>()
        var i = 0
        while (i < input.length) {
            val char = input[i]

            when {
                // Two characters must follow '=' to form a byte. A trailing "=" or "=A" is kept as
                // literal text.
                char == '=' && i + 2 < input.length -> {
                    // Hex encoded byte (=XX)
                    val hex = input.substring(i + 1, i + 3)
                    try {
                        // Example: "=41" becomes the byte 0x41 ('A'). On invalid hex such as
                        // "=ZZ", the '=' is kept and scanning resumes at the first 'Z'.
                        val byte = hex.toInt(16).toByte()
                        bytes.add(byte)
                        i += 3
                    } catch (_: NumberFormatException) {
                        // Invalid hex, keep the = character
                        bytes.add(char.code.toByte())
                        i++
                    }
                }
                else -> {
                    // Regular character
                    bytes.add(char.code.toByte())
                    i++
                }
            }
        }

        // Convert bytes to string using UTF-8
        return try {
            // All bytes are decoded in one pass, so a multi-byte UTF-8 character split across
            // several =XX groups comes out whole.
            String(bytes.toByteArray(), Charsets.UTF_8)
        } catch (_: Exception) {
            // Fallback to ISO-8859-1 if UTF-8 fails
            String(bytes.toByteArray(), Charsets.ISO_8859_1)
        }
    }

    /**
     * Retry loading the contact preview
     */
    fun retryLoad() {
        val fileId = _uiState.value.fileId
        // Retry is skipped unless init has stored a positive fileId.
        if (fileId > 0) {
            Timber.d("Retrying contact preview load for fileId: $fileId")
            loadContactPreview(fileId)
        }
    }

    /**
     * Start restore operation for all contacts, or only the selected ones in selection mode
     */
    fun startRestore(fileId: Long) {
        // Only one restore runs at a time; starting a new one cancels the previous restoreJob.
        restoreJob?.cancel()
        restoreJob = viewModelScope.launch {
            try {
                val isSelectionMode = _uiState.value.isSelectionMode
                // Selection mode and the selected contacts are read once at launch. Changes made
                // during the restore do not affect it.
                val selectedContacts = getSelectedContacts()

                Timber.d("Starting restore - selectionMode: $isSelectionMode, selectedCount: ${selectedContacts.size}")

                _uiState.update { it.copy(isRestoring = true, restoreError = null) }

                // Choose which restore method to use
                val restoreFlow = if (isSelectionMode && selectedContacts.isNotEmpty()) {
                    // Restore only selected contacts
                    Timber.d("Restoring ${selectedContacts.size} selected contacts")
                    restoreContactsUseCase.restoreSelectedContacts(selectedContacts)
                } else {
                    // Restore all contacts
                    Timber.d("Restoring all contacts from fileId: $fileId")
                    // Also taken in selection mode when nothing is selected, so an empty selection
                    // restores the whole file rather than nothing.
                    restoreContactsUseCase.invoke(listOf(fileId))
                }

                restoreFlow.collect(StartRestoreProgressCollector(this@ContactPreviewViewModel))
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancelling restoreJob ends up here and is reported through restoreError instead
                // of completing silently.
                Timber.d("Restore was cancelled by user")
                if (restoreJob === coroutineContext[Job]) {
                    _uiState.update {
                        it.copy(
                            isRestoring = false,
                            restoreError = "Restore cancelled"
                        )
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error during restore: ${e.message}")
                _uiState.update {
                    it.copy(
                        isRestoring = false,
                        restoreError = e.message ?: "Restore failed"
                    )
                }
            }
        }
    }

    /**
     * Clear restore-related state
     */
    fun clearRestoreState() {
        _uiState.update {
            it.copy(
                isRestoring = false,
                restoreSummary = null,
                restoreError = null,
                restoreCompleted = false,
                showRestoreProgressDialog = false
            )
        }
    }

    /**
     * Cancel the ongoing restore operation
     */
    fun cancelRestore() {
        Timber.d("Cancelling restore operation")
        restoreJob?.cancel()
        // isRestoreComplete is not reset here; clearRestoreState and clearRestoreCompleted handle
        // that.
        _uiState.update {
            it.copy(
                isRestoring = false,
                restoreSummary = null,
                restoreError = null,
                showRestoreProgressDialog = false
            )
        }
    }

    /**
     * Pause the ongoing restore operation
     */
    fun pauseRestore() {
        Timber.d("Pausing restore operation")
        // Only the use case is told to pause. No UI state changes here, and isRestoring stays as
        // it was.
        restoreContactsUseCase.pause()
    }

    /**
     * Resume the paused restore operation
     */
    fun resumeRestore() {
        Timber.d("Resuming restore operation")
        restoreContactsUseCase.resume()
    }

    // ==================== Selection Mode Functions ====================

    /**
     * Toggle selection mode
     */
    fun toggleSelectionMode() {
        // Leaving selection mode clears the indices. Entering keeps whatever set is present.
        _uiState.update { state ->
            if (state.isSelectionMode) {
                // Exiting selection mode - clear selections
                state.copy(
                    isSelectionMode = false,
                    selectedContactIndices = emptySet()
                )
            } else {
                // Entering selection mode
                state.copy(isSelectionMode = true)
            }
        }
    }

    /**
     * Toggle selection of a contact
     */
    fun toggleContactSelection(index: Int) {
        _uiState.update { state ->
            val newSelection = if (state.selectedContactIndices.contains(index)) {
                // Tapping a selected index removes it and tapping again adds it back, so selection
                // is a pure toggle.
                state.selectedContactIndices - index
            } else {
                state.selectedContactIndices + index
            }
            state.copy(selectedContactIndices = newSelection)
        }
    }

    /**
     * Select all contacts
     */
    fun selectAll() {
        // Covers only the contacts currently in the list, which may be a partial list while
        // parsing is still running.
        _uiState.update { state ->
            state.copy(selectedContactIndices = state.contacts.indices.toSet())
        }
    }

    /**
     * Deselect all contacts
     */
    fun deselectAll() {
        _uiState.update { state ->
            state.copy(selectedContactIndices = emptySet())
        }
    }

    /**
     * Get list of selected contacts
     */
    fun getSelectedContacts(): List<PreviewContact> {
        val state = _uiState.value
        // Indices past the end of the current list are dropped. The result follows the set's
        // iteration order, which for sets built with + is the order of selection, not list order.
        return state.selectedContactIndices.mapNotNull { index ->
            state.contacts.getOrNull(index)
        }
    }

    /**
     * Handle permission result
     */
    fun onPermissionResult(isGranted: Boolean) {
        Timber.d("ContactPreviewViewModel: Permission result - granted: $isGranted")
        // A denied permission does nothing here. A granted one restarts the restore with the
        // dialog for the fileId stored by init.
        if (isGranted) {
            // Permission granted - retry restore in background
            val fileId = _uiState.value.fileId
            startRestoreWithDialog(fileId)
        }
    }


    /**
     * Show a permission dialog for the given permission
     */
    fun showPermissionDialog(permission: String) {
        // Works as a FIFO queue: new permissions go to the back, and the same permission can be
        // queued twice.
        _uiState.update { state ->
            state.copy(visiblePermissionDialogQueue = state.visiblePermissionDialogQueue + permission)
        }
    }

    /**
     * Dismiss the current permission dialog
     */
    fun dismissDialog() {
        _uiState.update { state ->
            state.copy(
                visiblePermissionDialogQueue = if (state.visiblePermissionDialogQueue.isNotEmpty()) {
                    // Removes only the dialog at the head of the queue.
                    state.visiblePermissionDialogQueue.drop(1)
                } else {
                    emptyList()
                }
            )
        }
    }

    /**
     * Clear restore error
     */
    fun clearRestoreError() {
        _uiState.update { it.copy(restoreError = null) }
    }

    /**
     * Clear restore completed state
     */
    fun clearRestoreCompleted() {
        _uiState.update { it.copy(restoreCompleted = false, showRestoreProgressDialog = false) }
    }

    /**
     * Start restore operation with the progress dialog shown
     */
    fun startRestoreWithDialog(fileId: Long) {
        Timber.d("Starting restore with dialog for fileId: $fileId")

        // The dialog flag is set before the job starts, so the dialog is visible before the first
        // progress arrives.
        _uiState.update { it.copy(showRestoreProgressDialog = true) }

        restoreJob?.cancel()
        restoreJob = viewModelScope.launch {
            try {
                val isSelectionMode = _uiState.value.isSelectionMode
                val selectedContacts = getSelectedContacts()

                Timber.d("Starting restore with dialog - selectionMode: $isSelectionMode, selectedCount: ${selectedContacts.size}")

                _uiState.update {
                    it.copy(
                        isRestoring = true,
                        restoreError = null,
                        restoreCompleted = false
                    )
                }

                // Choose which restore method to use
                val restoreFlow = if (isSelectionMode && selectedContacts.isNotEmpty()) {
                    // Restore only selected contacts
                    Timber.d("Restoring ${selectedContacts.size} selected contacts")
                    restoreContactsUseCase.restoreSelectedContacts(selectedContacts)
                } else {
                    // Restore all contacts
                    Timber.d("Restoring all contacts from fileId: $fileId")
                    // As in startRestore, selection mode with an empty selection falls back to
                    // restoring every contact in the file.
                    restoreContactsUseCase.invoke(listOf(fileId))
                }

                restoreFlow.collect(StartRestoreWithDialogProgressCollector(this@ContactPreviewViewModel))
            } catch (e: kotlinx.coroutines.CancellationException) {
                Timber.d("Restore was cancelled by user")
                if (restoreJob === coroutineContext[Job]) {
                    _uiState.update {
                        it.copy(
                            isRestoring = false,
                            restoreError = "Restore cancelled"
                        )
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error during restore")
                _uiState.update {
                    it.copy(
                        isRestoring = false,
                        restoreError = e.message ?: "Unknown error during restore"
                    )
                }
            }
        }
    }


    /**
     * Set selected contact for single view screen
     */
    fun setSelectedContact(contact: PreviewContact) {
        _uiState.update { it.copy(selectedContactForDetail = contact) }
    }

    /**
     * Clear selected contact
     */
    fun clearSelectedContact() {
        _uiState.update { it.copy(selectedContactForDetail = null) }
    }

    /**
     * Restore a single contact by creating a temporary selection of one contact
     */
    fun restoreSingleContact(contact: PreviewContact) {
        Timber.d("Starting restore for single contact: ${contact.displayName}")

        // Bypasses selection state entirely: exactly this one contact is restored, whatever is
        // selected.
        _uiState.update { it.copy(showRestoreProgressDialog = true) }

        restoreJob?.cancel()
        restoreJob = viewModelScope.launch {
            try {
                _uiState.update {
                    it.copy(
                        isRestoring = true,
                        restoreError = null,
                        restoreCompleted = false
                    )
                }

                // Restore the single selected contact
                val restoreFlow = restoreContactsUseCase.restoreSelectedContacts(listOf(contact))

                restoreFlow.collect(RestoreProgressCollector(this@ContactPreviewViewModel))
            } catch (e: kotlinx.coroutines.CancellationException) {
                Timber.d("Single contact restore was cancelled")
                if (restoreJob === coroutineContext[Job]) {
                    _uiState.update {
                        it.copy(
                            isRestoring = false,
                            restoreError = "Restore cancelled"
                        )
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error during single contact restore: ${e.message}")
                _uiState.update {
                    it.copy(
                        isRestoring = false,
                        restoreError = e.message ?: "Restore failed"
                    )
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Jobs are cancelled before the file is deleted, so a running parse is not left reading a
        // removed file.
        loadJob?.cancel()
        restoreJob?.cancel()
        // Clean up cached file when ViewModel is cleared
        cachedFile?.let { file ->
            try {
                // Only the file from the last successful parse is tracked and deleted here. A
                // delete failure is logged and does not stop clearing the cache fields.
                if (file.exists()) {
                    file.delete()
                    Timber.d("Cleaned up cached preview file on ViewModel clear: ${file.name}")
                }
            } catch (e: Exception) {
                Timber.w(e, "Failed to clean up cached preview file")
            }
        }
        cachedFile = null
        cachedFileId = null
        cachedContacts = null
    }
}
