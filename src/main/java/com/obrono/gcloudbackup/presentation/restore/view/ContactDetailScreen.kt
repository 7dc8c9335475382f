/*
 * Shows one contact from a backup preview, picked by its position in ContactPreviewViewModel's
 * list, and lets the user restore that contact on its own. ContactDetailScreen collects the view
 * model's state, leaves the screen when the index has no contact, and builds a lazy list of
 * sections from the contact's fields. It also shows dialogs for restore progress, completion,
 * errors and queued permission prompts, each driven by state flags. checkAndRestore shows an
 * interstitial and then restores when both contact permissions are held, and otherwise launches a
 * permission request. The launcher built in ContactDetailScreen handles that request's result: it
 * reports the result to the model, then either takes the same ad-then-restore path or queues a
 * settings dialog. SectionHeader, DetailItem, EmptyStateItem, formatBirthdayDate and
 * copyToClipboard are internal, so other files in the module can use them.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionDialog
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.presentation.data_selection.view.WriteContactsPermissionTextProvider
import com.obrono.gcloudbackup.presentation.restore.model.DateEntry
import com.obrono.gcloudbackup.presentation.restore.model.DateType
import com.obrono.gcloudbackup.presentation.restore.model.PreviewContact
import com.obrono.gcloudbackup.presentation.restore.model.Website
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactDetailAdViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import timber.log.Timber
import java.time.LocalDate
import java.time.MonthDay
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Shows the contact at index in the view model's contact list, with a bottom bar and the restore
 * dialogs; index comes from the caller and is checked against the list on every recomposition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactDetailScreen(
    navController: NavController,
    index: Int,
    model: ContactPreviewViewModel = hiltViewModel(),
    adModel: ContactDetailAdViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val interstitialAdUtil = adModel.interstitialAdUtil
    val state by model.uiState.collectAsStateWithLifecycle()
    // getOrNull turns an out-of-range index into null instead of throwing, for example index 5
    // when the list holds 3 contacts or after the list is replaced.
    val contact = state.contacts.getOrNull(index)

    // The screen cannot render without a contact, so it pops back and returns before composing
    // anything else.
    if (contact == null) {
        // Navigation is a side effect, so it runs in an effect and not during composition; the
        // Unit key starts it once for as long as this branch stays composed.
        LaunchedEffect(Unit) {
            navController.popBackStack()
        }
        return
    }

    val displayName = contact.displayName
    val phoneNumbers = contact.phoneNumbers
    val phones = contact.phones
    val emails = contact.emails
    val emailAddresses = contact.emailAddresses
    val addresses = contact.addresses
    val organization = contact.organization
    val jobTitle = contact.jobTitle
    // Prefers the typed website entries; when there are none, each plain website string is wrapped
    // in a Website so the section below handles one list type.
    val websiteEntries = contact.websiteEntries.ifEmpty { contact.websites.map { Website(it) } }
    // Prefers typed date entries; when there are none, a non-blank birthday becomes a single
    // BIRTHDAY entry, and a null or blank birthday gives an empty list, which hides the dates
    // section.
    val dateEntries = contact.dateEntries.ifEmpty {
        contact.birthday?.takeIf { it.isNotBlank() }?.let { listOf(DateEntry(it, DateType.BIRTHDAY)) }
            ?: emptyList()
    }
    val note = contact.note
    val photoData = contact.photoData
    val hasPhoto = contact.hasPhoto

    val namePrefix = contact.namePrefix
    val firstName = contact.firstName
    val middleName = contact.middleName
    val lastName = contact.lastName
    val nameSuffix = contact.nameSuffix
    val phoneticFirstName = contact.phoneticFirstName
    val phoneticMiddleName = contact.phoneticMiddleName
    val phoneticLastName = contact.phoneticLastName


    // Check if display name is a phone number (determines RTL vs LTR layout)
    val isDisplayNamePhoneNumber = remember(displayName) {
        // Examples: "+44 20" starts with "+" and counts as a number; "5551234" has 7 digits, more
        // than 7/2 = 3; "Ann 12" has 2 digits, which is not more than 6/2 = 3. An empty name gives
        // 0 > 0, which is false.
        displayName.startsWith("+") || displayName.count { it.isDigit() } > displayName.length / 2
    }

    // Preloads an interstitial once when the screen first composes, so that one may already be
    // loaded when a restore is requested.
    LaunchedEffect(Unit) {
        interstitialAdUtil.loadInterstitialAd(context)
    }

    // Null when the context is not an Activity; the rationale checks below and in the permission
    // dialogs need an Activity.
    val activity = context as? Activity

    // Receives the result of asking for both contact permissions, whoever launches the request.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val readGranted = permissions[Manifest.permission.READ_CONTACTS] ?: false
        // A permission missing from the result map counts as denied.
        val writeGranted = permissions[Manifest.permission.WRITE_CONTACTS] ?: false
        // A restore needs both permissions, so a single grant is treated the same as a denial.
        val bothGranted = readGranted && writeGranted
        Timber.d("ContactDetailScreen: Permission result - READ: $readGranted, WRITE: $writeGranted")

        // The model hears the outcome before any ad or restore starts.
        model.onPermissionResult(bothGranted)

        if (bothGranted) {
            // This follows the same ad-then-restore path as checkAndRestore; if no ad is ready,
            // this callback only starts loading one.
            interstitialAdUtil.showInterstitialAd(
                context as Activity,
                onAdDismissed = {
                    Timber.d("Interstitial ad shown for single contact restore")
                    model.restoreSingleContact(contact)
                },
                onAdNotReady = {
                    interstitialAdUtil.loadInterstitialAd(context)
                }
            )
        } else {
            // Check if permissions were permanently denied
            if (activity != null) {
                val shouldShowReadRationale =
                    activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                val shouldShowWriteRationale =
                    activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)

                // After a denial, Android returns false from the rationale check when it will no
                // longer show the system prompt. If either permission returns false, a dialog
                // pointing to app settings is queued under WRITE_CONTACTS.
                if (!shouldShowReadRationale || !shouldShowWriteRationale) {
                    Timber.d("ContactDetailScreen: Contacts permission permanently denied, showing settings dialog")
                    model.showPermissionDialog(Manifest.permission.WRITE_CONTACTS)
                }
            }
        }
    }

    // Shown only while both flags are set; the empty dismiss handler and buttons mean the user
    // cannot close it, so it stays until the model clears one of the flags.
    if (state.showRestoreProgressDialog && state.isRestoring) {
        AlertDialog(
            onDismissRequest = { },
            confirmButton = { },
            title = { Text(stringResource(R.string.contact_detail_restore_progress_title)) },
            text = { Text(stringResource(R.string.contact_detail_restore_progress_message)) }
        )
    }

    // Confirming or dismissing both clear the completion flag, and the next recomposition removes
    // the dialog.
    if (state.restoreCompleted) {
        ConfirmationDialog(
            title = stringResource(R.string.contact_detail_restore_complete_title),
            message = stringResource(R.string.contact_detail_restore_complete_message),
            confirmText = stringResource(R.string.dialog_ok),
            dismissText = "",
            onConfirm = { model.clearRestoreCompleted() },
            onDismiss = { model.clearRestoreCompleted() }
        )
    }

    // Clearing the error in the model is the only way to close this dialog, whether by the button
    // or by a dismiss request.
    if (state.restoreError != null) {
        AlertDialog(
            onDismissRequest = { model.clearRestoreError() },
            confirmButton = {
                TextButton(onClick = { model.clearRestoreError() }) {
                    Text(stringResource(R.string.contact_detail_dismiss))
                }
            },
            icon = {
                Icon(
                    imageVector = Icons.Default.Error,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.error
                )
            },
            title = {
                Text(stringResource(R.string.contact_detail_restore_error_title))
            },
            text = {
                Text(
                    text = state.restoreError ?: "",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        )
    }

    // The top bar has no title and only a back icon; the bottom bar receives the model, contact,
    // ad helper and launcher, so it can start a restore.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = { ContactDetailNavigationIcon(navController) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        },
        bottomBar = {
            ContactDetailBottomBar(
                context = context,
                interstitialAdUtil = interstitialAdUtil,
                model = model,
                contact = contact,
                permissionLauncher = permissionLauncher
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // The list runs in a fixed order: header, action row, name parts, phonetic name,
            // phones, emails, addresses, work, websites, note and dates, ending with padding.
            item {
                ContactHeader(
                    displayName = displayName,
                    photoData = photoData,
                    hasPhoto = hasPhoto
                )
            }

            item { Spacer(Modifier.height(8.dp)) }

            item {
                // displayName is passed as the phone number, and the heuristic result tells the
                // row whether to treat it as one.
                ContactActionRow(
                    phoneNumber = displayName,
                    context = context,
                    isPhoneNumber = isDisplayNamePhoneNumber
                )
            }

            // The name parts have no section header; each non-null part adds its own row.
            if (namePrefix != null || firstName != null || middleName != null ||
                lastName != null || nameSuffix != null
            ) {
                if (namePrefix != null) {
                    item { with(PrefixDetailItem(value = namePrefix, context = context)) { Content() } }
                }
                if (firstName != null) {
                    // Each item object is built with its value and context, then invoked with the
                    // current LazyItemScope to draw its row.
                    item { FirstNameItem(value = firstName, context = context)(this) }
                }
                if (middleName != null) {
                    item { MiddleNameItem(value = middleName, context = context)(this) }
                }
                if (lastName != null) {
                    item { LastNameItem(value = lastName, context = context)(this) }
                }
                if (nameSuffix != null) {
                    item { SuffixItem(value = nameSuffix, context = context)(this) }
                }
            }

            // ── Phonetic section ───────────────────────────────────────────────────────────
            if (phoneticFirstName != null || phoneticMiddleName != null || phoneticLastName != null) {
                item {
                    SectionHeader(stringResource(R.string.contact_detail_section_phonetic_name))
                }
                if (phoneticFirstName != null) {
                    item {
                        PhoneticFirstNameItem(
                            value = phoneticFirstName,
                            context = context
                        )(this)
                    }
                }
                if (phoneticMiddleName != null) {
                    item {
                        PhoneticMiddleNameItem(
                            value = phoneticMiddleName,
                            context = context
                        )(this)
                    }
                }
                if (phoneticLastName != null) {
                    item {
                        PhoneticLastNameItem(
                            value = phoneticLastName,
                            context = context
                        )(this)
                    }
                }
            }

            // Phones and emails always show a section header; when the list is empty, a
            // placeholder row shows instead of items.
            if (phones.isNotEmpty()) {
                item {
                    SectionHeader(stringResource(R.string.contact_detail_section_phones))
                }
                // Each row gets the whole list and its own index, and the item renderer picks the
                // entry to show.
                items(phones.size) { index ->
                    val phone = phones[index]
                    ContactDetailPhoneItem(phones, context)(this, index)
                }
            } else {
                item {
                    SectionHeader(stringResource(R.string.contact_detail_section_phones))
                }
                item {
                    EmptyStateItem(
                        icon = Icons.Default.Phone,
                        label = stringResource(R.string.contact_detail_empty_no_phones)
                    )
                }
            }

            if (emailAddresses.isNotEmpty()) {
                item {
                    SectionHeader(stringResource(R.string.contact_detail_section_emails))
                }
                items(emailAddresses.size) { index ->
                    val email = emailAddresses[index]
                    EmailItemContent(emailAddresses, context)(this, index)
                }
            } else {
                item {
                    SectionHeader(stringResource(R.string.contact_detail_section_emails))
                }
                item {
                    EmptyStateItem(
                        icon = Icons.Default.Email,
                        label = stringResource(R.string.contact_detail_empty_no_emails)
                    )
                }
            }

            // Addresses, work, websites, note and dates appear only when they have data, and show
            // no placeholder.
            if (addresses.isNotEmpty()) {
                item {
                    SectionHeader(stringResource(R.string.contact_detail_section_addresses))
                }
                items(addresses.size) { index ->
                    val address = addresses[index]
                    ContactDetailAddressItem(addresses, context)(this, index)
                }
            }

            // One Work header covers both fields, and either field alone is enough to show it.
            if (organization != null || jobTitle != null) {
                item {
                    SectionHeader(stringResource(R.string.contact_detail_section_work))
                }
                if (organization != null) {
                    item {
                        with(CompanyDetailItem(organization, context)) { Content() }
                    }
                }
                if (jobTitle != null) {
                    item {
                        with(JobTitleDetailItem(jobTitle, context)) { Content() }
                    }
                }
            }

            if (websiteEntries.isNotEmpty()) {
                item {
                    SectionHeader(stringResource(R.string.contact_detail_section_websites))
                }
                items(websiteEntries.size) { index ->
                    val website = websiteEntries[index]
                    ContactDetailWebsiteItem(websiteEntries, context)(this, index)
                }
            }

            if (note != null) {
                item {
                    SectionHeader(stringResource(R.string.contact_detail_section_notes))
                }
                item {
                    with(NoteDetailItem(note, context)) { Content() }
                }
            }

            if (dateEntries.isNotEmpty()) {
                item {
                    SectionHeader(stringResource(R.string.contact_detail_section_dates))
                }
                // Sorted by the natural order of DateType; sortedBy is stable, so entries of the
                // same type keep their stored order. The sorted list is passed to the renderer so
                // its indexes match the order shown.
                val sortedDateEntries = dateEntries.sortedBy { it.type }
                items(sortedDateEntries.size) { index ->
                    val dateEntry = sortedDateEntries[index]
                    ContactDetailDateItem(sortedDateEntries, context)(this, index)
                }
            }

            // Bottom space so the last entry does not sit against the bottom bar.
            item { Spacer(Modifier.height(24.dp)) }
        }
    }

    // Draws one dialog for each queued permission, walking the queue from its newest entry to its
    // oldest. This block sits after the Scaffold, so the dialogs are composed after the screen
    // content.
    state.visiblePermissionDialogQueue.reversed().forEach { permission ->
        PermissionDialog(
            permissionTextProvider = WriteContactsPermissionTextProvider(context = context),
            isPermanentlyDeclined = !((activity?.shouldShowRequestPermissionRationale(permission)
                ?: false)),
            onDismiss = model::dismissDialog,
            onOkClick = {
                model.dismissDialog()
                permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                    )
                )
            },
            onGoToAppSettingsClick = {
                model.dismissDialog()
                context.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.packageName, null)
                    )
                )
            }
        )
    }
}

/**
 * Draws the contact's avatar and name. The photo is decoded from bytes when present, and the first
 * letter of the name is shown otherwise.
 */
@Composable
private fun ContactHeader(
    displayName: String,
    photoData: ByteArray?,
    hasPhoto: Boolean
) {
    // Decoding is keyed on photoData, so it runs again only when the bytes change. Bytes that fail
    // to decode give a null bitmap or a caught exception, and both fall back to the initial.
    val imageBitmap = remember(photoData) {
        // hasPhoto must be true as well; photo bytes with hasPhoto false are not decoded.
        if (hasPhoto && photoData != null) {
            try {
                BitmapFactory.decodeByteArray(photoData, 0, photoData.size)
            } catch (_: Exception) {
                null
            }
        } else null
    }

    // This is the same test as isDisplayNamePhoneNumber in ContactDetailScreen, so change both
    // together.
    val isPhoneNumber = remember(displayName) {
        displayName.startsWith("+") || displayName.count { it.isDigit() } > displayName.length / 2
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
            )
            .padding(horizontal = 16.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A fixed circle of 120 dp; its background changes with the photo, so the placeholder
        // letter sits on the container color.
        Box(
            modifier = Modifier
                .size(120.dp)
                .clip(CircleShape)
                .background(
                    if (imageBitmap != null)
                        MaterialTheme.colorScheme.surface
                    else
                        MaterialTheme.colorScheme.primaryContainer
                ),
            contentAlignment = Alignment.Center
        ) {
            if (imageBitmap != null) {
                Image(
                    bitmap = imageBitmap.asImageBitmap(),
                    contentDescription = displayName,
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // Only the first character is used, uppercased, so "alice" shows "A"; an empty
                // name shows "?".
                val initials = displayName.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
                Text(
                    text = initials,
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    style = MaterialTheme.typography.displayLarge.copy(
                        fontWeight = FontWeight.Bold,
                        fontSize = 56.sp
                    )
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // For phone-like names, the text is wrapped in Unicode left-to-right embedding and pop
        // marks, so a leading "+" and the digit groups stay in order in right-to-left locales.
        Text(
            text = if (isPhoneNumber) "\u202A$displayName\u202C" else displayName,
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.headlineMedium.copy(
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}

/**
 * A tinted full-width band with the section title, placed above each group of rows in the contact
 * list.
 */
@Composable
internal fun SectionHeader(title: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}

/**
 * One tappable row: an icon in a circle, a label above the value, and a copy icon at the end. The
 * whole row runs onClick, because the copy icon has no click handler of its own.
 */
@Composable
internal fun DetailItem(
    icon: ImageVector,
    label: String,
    value: String,
    onClick: () -> Unit,
    isPhoneNumber: Boolean = false
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }

        Spacer(Modifier.width(16.dp))

        // Weight 1 makes the text column take the remaining width, which keeps the copy icon at
        // the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 12.sp
                )
            )
            Spacer(Modifier.height(2.dp))
            // Phone values get the same left-to-right wrapping as the header name, so numbers read
            // correctly in right-to-left layouts.
            Text(
                text = if (isPhoneNumber) "\u202A$value\u202C" else value,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = 16.sp
                )
            )
        }

        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = stringResource(R.string.contact_detail_copy),
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
        )
    }
}

/**
 * A placeholder row for a section with no data. It has no click handler and uses muted colors to
 * set it apart from DetailItem rows.
 */
@Composable
internal fun EmptyStateItem(
    icon: ImageVector,
    label: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
            )
        }

        Spacer(Modifier.width(16.dp))

        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 14.sp
            )
        )
    }
}

/**
 * Turns a stored date string into a readable form in the default locale, and returns the input
 * unchanged when no pattern matches or the values are not a real date. The patterns are tried in
 * order: dashed full date, dashed month-day, 8-digit compact, then 4-digit compact.
 */
internal fun formatBirthdayDate(rawBirthday: String): String {
    try {
        // Normalizes year-less forms: "--03-15" becomes "-03-15" after the replace and "03-15"
        // after the trim, so the month-day pattern matches it. Surrounding spaces are also
        // removed.
        val cleaned = rawBirthday.trim().replace("--", "-").trimStart('-')
        val locale = Locale.getDefault()

        // Full date: yyyy-M-d or yyyy-MM-dd or yyyy-M-dd etc.
        val fullRegex = Regex("""(\d{4})-(\d{1,2})-(\d{1,2})""")
        // matchEntire needs the whole string to fit, so "1990-3-5x" fails here and falls through.
        // "1990-3-5" gives 1990, 3 and 5, formatted in LONG style for the locale.
        fullRegex.matchEntire(cleaned)?.let { match ->
            val year = match.groupValues[1].toInt()
            val month = match.groupValues[2].toInt()
            val day = match.groupValues[3].toInt()
            // LocalDate.of throws for impossible dates such as 2023-02-30, and the outer catch
            // then returns the raw input.
            val date = LocalDate.of(year, month, day)
            return date.format(
                DateTimeFormatter
                    .ofLocalizedDate(FormatStyle.LONG)
                    .withLocale(locale)
            )
        }

        // Month-day only: M-d or MM-dd
        val monthDayRegex = Regex("""(\d{1,2})-(\d{1,2})""")
        monthDayRegex.matchEntire(cleaned)?.let { match ->
            val month = match.groupValues[1].toInt()
            val day = match.groupValues[2].toInt()
            val monthDay = MonthDay.of(month, day)
            // Builds the full month name plus the day number, so "03-15" gives "March 15" in an
            // English locale. This order is fixed and does not follow the locale.
            return monthDay.month.getDisplayName(
                java.time.format.TextStyle.FULL,
                locale
            ) + " " + monthDay.dayOfMonth
        }

        // Compact YYYYMMDD
        val compactRegex = Regex("""(\d{4})(\d{2})(\d{2})""")
        // Tried only after both dashed patterns, so "19900305" reaches this point and becomes 5
        // March 1990.
        compactRegex.matchEntire(cleaned)?.let { match ->
            val year = match.groupValues[1].toInt()
            val month = match.groupValues[2].toInt()
            val day = match.groupValues[3].toInt()
            val date = LocalDate.of(year, month, day)
            return date.format(
                DateTimeFormatter
                    .ofLocalizedDate(FormatStyle.LONG)
                    .withLocale(locale)
            )
        }

        // Compact MMDD (month-day only without separator)
        val compactMonthDayRegex = Regex("""(\d{2})(\d{2})""")
        // Any 4-digit string reaches this point: "0315" gives March 15, while "1990" asks for
        // month 19, so MonthDay.of throws and the raw input is returned.
        compactMonthDayRegex.matchEntire(cleaned)?.let { match ->
            val month = match.groupValues[1].toInt()
            val day = match.groupValues[2].toInt()
            val monthDay = MonthDay.of(month, day)
            return monthDay.month.getDisplayName(
                java.time.format.TextStyle.FULL,
                locale
            ) + " " + monthDay.dayOfMonth
        }

        // Reached when no pattern matches, for example "March 15" or "15/03/1990".
        return rawBirthday
    } catch (_: Exception) {
        return rawBirthday
    }
}

/**
 * Puts text on the system clipboard as plain text and confirms it with a short toast, so it must
 * be called where a toast can be shown.
 */
internal fun Context.copyToClipboard(text: String) {
    val context = this
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The first argument is the clip's label, which is separate from the copied text.
    val clip = ClipData.newPlainText("Contact Detail", text)
    clipboardManager.setPrimaryClip(clip)
    Toast.makeText(
        context,
        context.getString(R.string.contact_detail_copied),
        Toast.LENGTH_SHORT
    ).show()
}

/**
 * Starts a single-contact restore for a button press. With both contact permissions held, it goes
 * through the interstitial ad; otherwise it asks for both permissions and leaves the rest to the
 * launcher's result callback.
 */
internal fun checkAndRestore(
    context: Context,
    interstitialAdUtil: InterstitialAdUtil,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    model: ContactPreviewViewModel,
    contact: PreviewContact
) {
    // Both permissions are checked at the time of the call, so a permission revoked since the last
    // visit also leads to a new request.
    val hasReadPermission = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.READ_CONTACTS
    ) == PackageManager.PERMISSION_GRANTED

    val hasWritePermission = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.WRITE_CONTACTS
    ) == PackageManager.PERMISSION_GRANTED

    if (hasReadPermission && hasWritePermission) {
        // This path also restores once the ad is dismissed; when no interstitial is ready that is
        // at once, and one is loaded for later.
        interstitialAdUtil.showInterstitialAd(
            context as Activity,
            onAdDismissed = {
                Timber.d("Interstitial ad shown for single contact restore")
                model.restoreSingleContact(contact)
            },
            onAdNotReady = {
                interstitialAdUtil.loadInterstitialAd(context)
            }
        )
    } else {
        // Both permissions are requested together even when only one is missing, because the
        // result callback needs both to be granted.
        Timber.d("ContactDetailScreen: Permissions not granted, launching permission request")
        permissionLauncher.launch(
            arrayOf(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
            )
        )
    }
}
