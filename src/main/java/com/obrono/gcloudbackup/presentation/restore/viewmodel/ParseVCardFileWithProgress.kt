/*
 * Streams a vCard file one line at a time and turns each BEGIN:VCARD to END:VCARD block into a
 * PreviewContact for the restore preview. The current card lives in local vars that resetContact
 * clears at BEGIN and finalizeContact reads at END, so a property only counts toward the card
 * whose END follows it. Grouped itemN lines are recorded with their group's index, so an X-ABLABEL
 * label attaches whether it comes before or after the value it names. While parsing, progress is
 * written to _uiState on the Main dispatcher at most once per 200 ms, and the final count is
 * published after the whole file is read. Cancellation is rethrown; any other exception is logged
 * and yields an empty list.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.util.Base64
import com.obrono.gcloudbackup.presentation.restore.model.Address
import com.obrono.gcloudbackup.presentation.restore.model.AddressType
import com.obrono.gcloudbackup.presentation.restore.model.DateEntry
import com.obrono.gcloudbackup.presentation.restore.model.DateType
import com.obrono.gcloudbackup.presentation.restore.model.Email
import com.obrono.gcloudbackup.presentation.restore.model.EmailType
import com.obrono.gcloudbackup.presentation.restore.model.PhoneNumber
import com.obrono.gcloudbackup.presentation.restore.model.PhoneType
import com.obrono.gcloudbackup.presentation.restore.model.PreviewContact
import com.obrono.gcloudbackup.presentation.restore.model.Website
import com.obrono.gcloudbackup.presentation.restore.model.WebsiteType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import kotlin.text.Charsets

/**
 * Fast line-by-line streaming VCard parser. Extracts the fields shown on this
 * preview screen: identity (name, phonetic), phones, emails, addresses,
 * dates (BDAY/ANNIVERSARY), URLs, notes, company/title, and photos.
 * Returns an empty list if parsing fails.
 */
internal suspend fun ContactPreviewViewModel.parseVCardFileWithProgressFast(file: File): List<PreviewContact> {
    // The whole body sits in one try, so a read or decode failure anywhere reaches the Exception
    // handler at the end instead of escaping to the caller.
    return try {
        Timber.d("Parsing VCard file with fast parser: ${file.name}, size: ${file.length()} bytes")
        val contacts = mutableListOf<PreviewContact>()
        // Incremented once per finalized contact, so it always equals contacts.size; both the
        // throttled progress updates and the final state report it.
        var parsedContactCount = 0
        // Seeded with the start time, so the first progress update waits until 200 ms have passed
        // since parsing began rather than firing on the first contact.
        var lastProgressUpdateTime = System.currentTimeMillis()

        // Mutable state for the current contact being assembled
        var currentDisplayName: String? = null
        var currentNamePrefix: String? = null
        var currentFirstName: String? = null
        var currentMiddleName: String? = null
        var currentLastName: String? = null
        var currentNameSuffix: String? = null
        var currentPhoneticFirst: String? = null
        var currentPhoneticMiddle: String? = null
        var currentPhoneticLast: String? = null
        // Declared var so resetContact can swap in fresh lists; finalizeContact copies them with
        // toList, so a built PreviewContact never shares a list that later lines mutate.
        var currentPhones = mutableListOf<PhoneNumber>()
        var currentEmails = mutableListOf<Email>()
        var currentAddresses = mutableListOf<Address>()
        var currentCompany: String? = null
        var currentJobTitle: String? = null
        var currentWebsites = mutableListOf<Website>()
        var currentDateEntries = mutableListOf<DateEntry>()
        var currentNotes: String? = null
        // Set when an ADR line has no non-blank components; the next LABEL line then supplies the
        // address text with this type. Null means no address is waiting.
        var pendingAddressType: AddressType? = null
        var pendingAddressLabel: String? = null

        // Labels from itemN.X-ABLABEL lines, keyed by the lowercase group name
        var currentLabels = mutableMapOf<String, String>()
        // Index of each grouped item in its list, keyed by kind and lowercase group name
        var currentGroupIndex = mutableMapOf<String, Int>()

        // While true, each following raw line that counts as a continuation is appended to
        // photoBase64Builder before any other handling; the first line that does not count clears
        // this flag.
        var collectingPhoto = false
        var photoBase64Builder = StringBuilder()

        // Replaces every list and map with a new instance and also ends photo collection and drops
        // any pending address, so nothing from the previous card carries into the next.
        fun resetContact() {
            currentDisplayName = null; currentNamePrefix = null
            currentFirstName = null; currentMiddleName = null; currentLastName = null; currentNameSuffix = null
            currentPhoneticFirst = null; currentPhoneticMiddle = null; currentPhoneticLast = null
            currentPhones = mutableListOf(); currentEmails = mutableListOf(); currentAddresses = mutableListOf()
            currentCompany = null; currentJobTitle = null; currentWebsites = mutableListOf()
            currentDateEntries = mutableListOf(); currentNotes = null
            collectingPhoto = false; photoBase64Builder = StringBuilder()
            currentLabels = mutableMapOf()
            currentGroupIndex = mutableMapOf()
            pendingAddressType = null; pendingAddressLabel = null
        }

        // Builds the contact from the current state and appends it but leaves that state
        // untouched; only the next BEGIN:VCARD clears it.
        suspend fun finalizeContact() {
            val photoBytes = if (photoBase64Builder.isNotEmpty()) {
                // Undecodable photo data becomes null here, so the contact is still added, just
                // with hasPicture false and no bytes.
                try { Base64.decode(photoBase64Builder.toString(), Base64.DEFAULT) } catch (_: Exception) { null }
            } else null

            // The plain phone, email and website lists are projections of the typed lists, so both
            // forms hold the same items in the same order. birthday is the first BIRTHDAY entry,
            // so with two BDAY lines the first wins. A null or blank display name falls back to
            // Unknown Contact.
            val contact = PreviewContact(
                displayName = currentDisplayName?.takeIf { it.isNotBlank() } ?: "Unknown Contact",
                namePrefix = currentNamePrefix,
                firstName = currentFirstName,
                middleName = currentMiddleName,
                lastName = currentLastName,
                nameSuffix = currentNameSuffix,
                phoneticFirstName = currentPhoneticFirst,
                phoneticMiddleName = currentPhoneticMiddle,
                phoneticLastName = currentPhoneticLast,
                phoneNumbers = currentPhones.map { it.number },
                phoneNumbersWithTypes = currentPhones.toList(),
                emails = currentEmails.map { it.address },
                emailsWithTypes = currentEmails.toList(),
                addresses = currentAddresses.toList(),
                organizationName = currentCompany,
                jobTitle = currentJobTitle,
                websites = currentWebsites.map { it.url },
                websitesWithTypes = currentWebsites.toList(),
                notes = currentNotes,
                birthday = currentDateEntries.firstOrNull { it.type == DateType.BIRTHDAY }?.value,
                dateEntries = currentDateEntries.toList(),
                hasPicture = photoBytes != null,
                photoBytes = photoBytes
            )
            contacts.add(contact)
            parsedContactCount++

            val now = System.currentTimeMillis()
            // Throttle example: contacts finishing 150 ms and then 260 ms after the last update
            // publish only at 260 ms, carrying the count reached by then.
            if (now - lastProgressUpdateTime >= 200L) {
                lastProgressUpdateTime = now
                // The state is written on the Main dispatcher; withContext suspends the parse
                // until the switch returns, which is why finalizeContact has to be suspend.
                withContext(Dispatchers.Main) {
                    _uiState.value = _uiState.value.copy(
                        isParsing = true,
                        parsingProgress = parsedContactCount
                    )
                }
            }
        }

        // useLines closes the reader when the sequence ends or throws. Reading line by line
        // through an 8 KB buffer never holds the whole file in memory. UTF-8 is used for every
        // card.
        file.bufferedReader(Charsets.UTF_8, bufferSize = 8 * 1024).useLines { lines -> lines.forEach { rawLine ->
            if (collectingPhoto) {
                // Continuation is tested on the raw line, before trimming, because the leading
                // space or tab is what marks a folded line and trim would remove it.
                if (rawLine.startsWith(" ") || rawLine.startsWith("\t") || isBase64ContinuationLine(rawLine)) {
                    photoBase64Builder.append(rawLine.trim())
                    // Only skips to the next line; a photo continuation never reaches the property
                    // branches below.
                    return@forEach
                } else {
                    // The line that ends the photo is not consumed: it falls through and is parsed
                    // as a property, for example the END:VCARD right after the image data.
                    collectingPhoto = false
                }
            }

            // Trimming lets the prefix tests match lines that carry stray leading or trailing
            // whitespace.
            val line = rawLine.trim()

            // The first matching branch wins and lines that match none are ignored. TEL, EMAIL,
            // ADR and PHOTO are matched by bare prefix, so any property name starting with those
            // letters lands there; the other names require a following colon or semicolon.
            when {
                line.startsWith("BEGIN:VCARD", ignoreCase = true) -> resetContact()
                // A card is added only at END:VCARD, so a file that stops before it loses that
                // last card.
                line.startsWith("END:VCARD", ignoreCase = true) -> finalizeContact()

                line.startsWith("FN:", ignoreCase = true) || line.startsWith("FN;", ignoreCase = true) -> {
                    currentDisplayName = extractVcfValue(line)
                }
                line.startsWith("N:", ignoreCase = true) || line.startsWith("N;", ignoreCase = true) -> {
                    // Components are read as family;given;additional;prefix;suffix. A value of
                    // Doe;Jane;;Dr.; gives last Doe, first Jane, prefix Dr., and null middle and
                    // suffix, since empty parts become null.
                    val parts = extractVcfValue(line).split(";")
                    currentLastName = parts.getOrNull(0)?.trim()?.takeIf { it.isNotBlank() }
                    currentFirstName = parts.getOrNull(1)?.trim()?.takeIf { it.isNotBlank() }
                    currentMiddleName = parts.getOrNull(2)?.trim()?.takeIf { it.isNotBlank() }
                    currentNamePrefix = parts.getOrNull(3)?.trim()?.takeIf { it.isNotBlank() }
                    currentNameSuffix = parts.getOrNull(4)?.trim()?.takeIf { it.isNotBlank() }
                    // Fills the display name only when no FN came first; a later FN overwrites it.
                    // With only Jane the trim drops the trailing space; with neither part the
                    // result is empty and finalizeContact turns it into Unknown Contact.
                    if (currentDisplayName == null) {
                        currentDisplayName = "${currentFirstName.orEmpty()} ${currentLastName.orEmpty()}".trim()
                    }
                }
                line.startsWith("X-PHONETIC-FIRST-NAME:", ignoreCase = true) -> {
                    currentPhoneticFirst = extractVcfValue(line).takeIf { it.isNotBlank() }
                }
                line.startsWith("X-PHONETIC-MIDDLE-NAME:", ignoreCase = true) -> {
                    currentPhoneticMiddle = extractVcfValue(line).takeIf { it.isNotBlank() }
                }
                line.startsWith("X-PHONETIC-LAST-NAME:", ignoreCase = true) -> {
                    currentPhoneticLast = extractVcfValue(line).takeIf { it.isNotBlank() }
                }
                // Grouped phones are stored as CUSTOM with any label already seen for the group.
                // For a line starting item1.TEL the group key is item1, and the stored index lets
                // a later X-ABLABEL label this phone.
                ContactPreviewViewModel.ITEM_GROUP_TEL_REGEX.matches(line) -> {
                    extractVcfValue(line).takeIf { it.isNotBlank() }?.let { number ->
                        val groupKey = line.substringBefore('.').lowercase()
                        val label = currentLabels[groupKey]
                        // Read before add, the size is exactly the index the new phone will take.
                        currentGroupIndex["tel:$groupKey"] = currentPhones.size
                        currentPhones.add(PhoneNumber(number = number, type = PhoneType.CUSTOM, label = label))
                    }
                }
                ContactPreviewViewModel.ITEM_GROUP_EMAIL_REGEX.matches(line) -> {
                    extractVcfValue(line).takeIf { it.isNotBlank() }?.let { email ->
                        val groupKey = line.substringBefore('.').lowercase()
                        val label = currentLabels[groupKey]
                        currentGroupIndex["email:$groupKey"] = currentEmails.size
                        currentEmails.add(Email(address = email, type = EmailType.CUSTOM, label = label))
                    }
                }
                ContactPreviewViewModel.ITEM_GROUP_ADR_REGEX.matches(line) -> {
                    // Blank components are dropped before joining: ;;1 Main St;Town;;12345;
                    // becomes 1 Main St, Town, 12345.
                    val parts = extractVcfValue(line).split(";").filter { it.isNotBlank() }
                    val groupKey = line.substringBefore('.').lowercase()
                    val label = currentLabels[groupKey]
                    if (parts.isNotEmpty()) {
                        currentGroupIndex["adr:$groupKey"] = currentAddresses.size
                        currentAddresses.add(Address(
                            formatted = parts.joinToString(", "),
                            type = AddressType.CUSTOM,
                            label = label
                        ))
                    } else {
                        // With no components left nothing is added yet; a CUSTOM type and the
                        // group's label, if any, wait for a LABEL line to supply the text.
                        pendingAddressType = AddressType.CUSTOM
                        pendingAddressLabel = label
                    }
                }
                ContactPreviewViewModel.ITEM_GROUP_URL_REGEX.matches(line) -> {
                    extractVcfValue(line).takeIf { it.isNotBlank() }?.let { url ->
                        val groupKey = line.substringBefore('.').lowercase()
                        val label = currentLabels[groupKey]
                        currentGroupIndex["url:$groupKey"] = currentWebsites.size
                        currentWebsites.add(Website(url = url, type = WebsiteType.CUSTOM, label = label))
                    }
                }
                ContactPreviewViewModel.ITEM_GROUP_X_ABDATE_REGEX.matches(line) -> {
                    extractVcfValue(line).takeIf { it.isNotBlank() }?.let { dateStr ->
                        val groupKey = line.substringBefore('.').lowercase()
                        val label = currentLabels[groupKey]
                        // Unlike the other kinds, a date whose label is already known is stored
                        // CUSTOM without recording an index; only an unlabeled date is stored as
                        // OTHER and indexed, so a later label can upgrade it to CUSTOM.
                        if (label != null) {
                            currentDateEntries.add(DateEntry(value = dateStr, type = DateType.CUSTOM, label = label))
                        } else {
                            currentGroupIndex["date:$groupKey"] = currentDateEntries.size
                            currentDateEntries.add(DateEntry(value = dateStr, type = DateType.OTHER))
                        }
                    }
                }
                // Remembers the label so later lines of the group pick it up, then labels this
                // group's already added items. Each index is used only while that slot is still
                // unlabeled, so a label already applied is never overwritten; a missing index or a
                // labeled slot maps to -1 and is skipped.
                ContactPreviewViewModel.ITEM_GROUP_X_ABLABEL_REGEX.matches(line) -> {
                    extractVcfValue(line).takeIf { it.isNotBlank() }?.let { label ->
                        val groupKey = line.substringBefore('.').lowercase()
                        currentLabels[groupKey] = label
                        // Apply label to this group's unlabeled item of each kind
                        val phoneIdx = currentGroupIndex["tel:$groupKey"]?.takeIf { currentPhones[it].label == null } ?: -1
                        if (phoneIdx >= 0) currentPhones[phoneIdx] = currentPhones[phoneIdx].copy(label = label)
                        val emailIdx = currentGroupIndex["email:$groupKey"]?.takeIf { currentEmails[it].label == null } ?: -1
                        if (emailIdx >= 0) currentEmails[emailIdx] = currentEmails[emailIdx].copy(label = label)
                        val addrIdx = currentGroupIndex["adr:$groupKey"]?.takeIf { currentAddresses[it].label == null } ?: -1
                        if (addrIdx >= 0) currentAddresses[addrIdx] = currentAddresses[addrIdx].copy(label = label)
                        val urlIdx = currentGroupIndex["url:$groupKey"]?.takeIf { currentWebsites[it].label == null } ?: -1
                        if (urlIdx >= 0) currentWebsites[urlIdx] = currentWebsites[urlIdx].copy(label = label)
                        val dateIdx = currentGroupIndex["date:$groupKey"]?.takeIf { currentDateEntries[it].type == DateType.OTHER && currentDateEntries[it].label == null } ?: -1
                        if (dateIdx >= 0) currentDateEntries[dateIdx] = currentDateEntries[dateIdx].copy(
                            type = DateType.CUSTOM, label = label
                        )
                        // Handle pending address label (ADR line came before ABLABEL)
                        if (pendingAddressType == AddressType.CUSTOM && pendingAddressLabel == null) {
                            // Gives a waiting CUSTOM address its label only if it has none yet;
                            // the label is then used when the LABEL line adds the address.
                            pendingAddressLabel = label
                        }
                    }
                }

                line.startsWith("TEL", ignoreCase = true) -> {
                    extractVcfValue(line).takeIf { it.isNotBlank() }?.let { number ->
                        val type = extractPhoneType(line)
                        currentPhones.add(PhoneNumber(number = number, type = type))
                    }
                }
                line.startsWith("EMAIL", ignoreCase = true) -> {
                    extractVcfValue(line).takeIf { it.isNotBlank() }?.let { email ->
                        val type = extractEmailType(line)
                        currentEmails.add(Email(address = email, type = type))
                    }
                }
                line.startsWith("ADR", ignoreCase = true) -> {
                    // A value of only separators, such as ;;;;;;, leaves its type pending with no
                    // label, which also drops a label left by an earlier grouped ADR still
                    // waiting.
                    val parts = extractVcfValue(line).split(";").filter { it.isNotBlank() }
                    val type = extractAddressType(line)
                    if (parts.isNotEmpty()) {
                        currentAddresses.add(Address(formatted = parts.joinToString(", "), type = type))
                    } else {
                        pendingAddressType = type
                        pendingAddressLabel = null
                    }
                }
                // Used only while an empty ADR is waiting, its text becoming the formatted
                // address. Pending state is cleared even when the LABEL value is blank, so that
                // address is then dropped; a LABEL with nothing pending is ignored.
                line.startsWith("LABEL:", ignoreCase = true) || line.startsWith("LABEL;", ignoreCase = true) -> {
                    val existingType = pendingAddressType
                    if (existingType != null) {
                        val label = extractVcfValue(line).takeIf { it.isNotBlank() }
                        if (label != null) {
                            currentAddresses.add(Address(formatted = label, type = existingType, label = pendingAddressLabel))
                        }
                        pendingAddressType = null
                        pendingAddressLabel = null
                    }
                }
                line.startsWith("ORG:", ignoreCase = true) || line.startsWith("ORG;", ignoreCase = true) -> {
                    val value = extractVcfValue(line)
                    // Only the first component is kept: Example Co;Sales gives Example Co.
                    currentCompany = value.split(";").firstOrNull()?.trim()?.takeIf { it.isNotBlank() }
                }
                line.startsWith("TITLE:", ignoreCase = true) || line.startsWith("TITLE;", ignoreCase = true) -> {
                    // Each TITLE line replaces the previous one, and a blank value clears it.
                    currentJobTitle = extractVcfValue(line).takeIf { it.isNotBlank() }
                }
                line.startsWith("NOTE:", ignoreCase = true) || line.startsWith("NOTE;", ignoreCase = true) -> {
                    // Only one note is kept: each NOTE line replaces the last, and a blank one
                    // sets it back to null.
                    currentNotes = extractVcfValue(line).takeIf { it.isNotBlank() }
                }
                line.startsWith("URL:", ignoreCase = true) || line.startsWith("URL;", ignoreCase = true) -> {
                    // Plain URLs take Website's default type and no label.
                    extractVcfValue(line).takeIf { it.isNotBlank() }?.let { url ->
                        currentWebsites.add(Website(url = url))
                    }
                }
                // BDAY and ANNIVERSARY share currentDateEntries with grouped dates; the first
                // BIRTHDAY entry also feeds the contact's birthday field.
                line.startsWith("BDAY:", ignoreCase = true) || line.startsWith("BDAY;", ignoreCase = true) -> {
                    extractVcfValue(line).takeIf { it.isNotBlank() }?.let { bday ->
                        currentDateEntries.add(DateEntry(value = bday, type = DateType.BIRTHDAY))
                    }
                }
                line.startsWith("ANNIVERSARY:", ignoreCase = true) || line.startsWith("ANNIVERSARY;", ignoreCase = true) -> {
                    extractVcfValue(line).takeIf { it.isNotBlank() }?.let { anniversary ->
                        currentDateEntries.add(DateEntry(value = anniversary, type = DateType.ANNIVERSARY))
                    }
                }
                // Starts a fresh buffer, so a second PHOTO in one card replaces the first. Data on
                // this line is kept, and the folded lines after it are gathered by the check at
                // the top of the loop.
                line.startsWith("PHOTO", ignoreCase = true) -> {
                    collectingPhoto = true
                    photoBase64Builder = StringBuilder()
                    val value = extractVcfValue(line)
                    if (value.isNotBlank()) photoBase64Builder.append(value)
                }
            }
        } }

        Timber.d("Fast parsed ${contacts.size} contacts from file")

        // One Main-thread update after the loop clears isLoading and isParsing and publishes the
        // final count, whether or not a throttled update ran.
        withContext(Dispatchers.Main) {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isParsing = false,
                parsedContactsCount = parsedContactCount
            )
        }

        contacts
    } catch (e: CancellationException) {
        // CancellationException is an Exception, so without this rethrow the branch below would
        // swallow cancellation and return an empty list.
        throw e
    } catch (e: Exception) {
        Timber.e(e, "Error parsing VCard file: ${e.message}")
        // Contacts parsed so far are discarded, and the final state update above is skipped on
        // this path.
        emptyList()
    }
}
