package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.Manifest
import android.app.Application
import android.provider.ContactsContract
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase
import com.obrono.gcloudbackup.domain.usecase.messages.invoke
import kotlin.jvm.internal.Ref
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFileUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.presentation.restore.model.MessagePreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.model.MessageThread
import com.obrono.gcloudbackup.presentation.restore.model.MessageType
import com.obrono.gcloudbackup.presentation.restore.model.PreviewMessage
import com.obrono.gcloudbackup.util.DefaultSmsAppManager
import com.obrono.genie9_backup_mobile.flutter_cloud.scan_data.UserMessagesData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * ViewModel for handling message preview logic, including file download,
 * parsing, and state management for the MessagePreview screen.
 */
class MessagePreviewViewModel @Inject constructor(
    application: Application,
    internal val downloadFileUseCase: DownloadFileUseCase,
    private val getDownloadLinkUseCase: GetDownloadLinkUseCase,
    private val restoreMessagesUseCase: RestoreMessagesUseCase
) : AndroidViewModel(application) {

    companion object {
        private const val MAX_PREVIEW_FILE_SIZE = 50971520L
    }

    private var loadJob: Job? = null
    private var restoreJob: Job? = null

    // Cache for downloaded file to avoid re-downloading
    internal var cachedFileId: Long? = null
    internal var cachedFile: File? = null
    internal var cachedMessages: List<PreviewMessage>? = null

    // Cache for device contacts (phone number -> ContactInfo)
    // Loaded lazily when first needed
    private data class ContactInfo(val name: String, val photoUri: String?)
    private var deviceContactsCache: Map<String, ContactInfo>? = null

    internal val _uiState = MutableStateFlow(MessagePreviewUiState())
    val uiState: StateFlow<MessagePreviewUiState> = _uiState.asStateFlow()

    /**
     * Initialize the ViewModel with file parameters from backup operation.
     *
     * If the same fileId was previously loaded and parsed, uses cached data
     * to avoid re-downloading and re-parsing the file.
     *
     * @param fileId The file ID of the backup file
     * @param fileName The display name of the file
     * @param fileSize The size of the file in bytes
     */
    fun init(fileId: Long, fileName: String, fileSize: Long) {
        Timber.d("MessagePreviewViewModel init - fileId: $fileId, fileName: $fileName, fileSize: $fileSize")
        _uiState.update { it.copy(fileId = fileId, fileName = fileName, fileSize = fileSize) }

        // Check if we already have cached parsed messages for this fileId
        if (cachedFileId == fileId && cachedMessages != null) {
            Timber.d("Using cached parsed messages for fileId: $fileId (${cachedMessages!!.size} messages)")
            _uiState.update {
                it.copy(
                    loadState = MessagePreviewLoadState.Success(cachedMessages!!),
                    messages = cachedMessages!!
                )
            }
            // The cache hit cancels any load still running for another fileId, so it cannot
            // overwrite this state.
            loadJob?.cancel()
            return
        }

        // No cached data, load and parse the file
        loadMessagePreview(fileId)
    }
    /**
     * Load and parse the SMS/MMS backup file.
     */
    private fun loadMessagePreview(fileId: Long) {
        // Cancelling first keeps an older load from writing its results after a newer one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            loadMessagePreviewTask(fileId)
        }
    }

    /**
     * Get the download URL for the given file.
     */
    internal suspend fun getDownloadUrl(fileId: Long): String? {
        val downloadUrl = Ref.ObjectRef<String?>()
        getDownloadLinkUseCase(listOf(fileId)).collect(DownloadUrlCollector(downloadUrl, fileId))
        return downloadUrl.element
    }

    /**
     * Parse the JSON file and extract SMS/MMS messages.
     * Runs on the IO dispatcher to prevent blocking UI.
     * Progress is reported through the onProgress callback.
     */
    internal suspend fun parseMessageFile(
        file: File,
        onProgress: (currentCount: Int, totalCount: Int) -> Unit
    ): List<PreviewMessage> = withContext(Dispatchers.IO) {
        try {
            // Load device contacts cache for contact name lookup and photo URIs
            loadDeviceContactsCache()

            // The whole backup is read into memory before parsing.
            val content = file.readText()
            val gson = Gson()
            val type = UserMessagesTypeToken().type

            // Check if file contains JSON array directly (plain JSON format)
            // or if it's prefixed with timestamps/logs (log format that's line-delimited)
            val firstLine = content.lines().firstOrNull { it.trim().isNotEmpty() }?.trim() ?: ""
            val jsonToParse = when {
                firstLine == "[" || firstLine.startsWith("[{") -> {
                    // Direct JSON array - parse whole content
                    content
                }
                else -> {
                    // Line-delimited format with log entries - extract the JSON array part
                    // Find the line that starts with [{ and contains JSON
                    val jsonLine = content.lines().find { it.trim().startsWith("[{") }
                    // With no such line the whole content goes to Gson. A file that is not JSON
                    // then fails in the outer catch and yields an empty list.
                    jsonLine ?: content
                }
            }

            // Empty content makes Gson return null, which fails the non-null declaration. Like any
            // parse error, that ends in an empty list, not an exception to the caller.
            val messages: List<UserMessagesData> = gson.fromJson(jsonToParse, type)
            val totalMessages = messages.size

            // onProgress runs on the IO dispatcher. It fires once with 0 before any item, then
            // once per item, including items later dropped for failing to parse.
            onProgress(0, totalMessages)

            // Entries that throw are logged and dropped, so the result can be shorter than
            // totalMessages. The list is sorted newest first.
            messages.mapIndexedNotNull { index, msg ->
                try {
                    onProgress(index + 1, totalMessages)

                    // Check device contacts for photo URI using phone number
                    val contactInfo = lookupContactInfo(msg.address)

                    // Priority: device contact name > msg.displayName > raw phone number
                    val displayName = contactInfo?.name
                        ?: msg.displayName.takeIf { it.isNotBlank() }
                        ?: msg.address

                    // Use device contact photo
                    val photoUri = contactInfo?.photoUri

                    PreviewMessage(
                        id = msg.id,
                        address = msg.address,
                        displayName = displayName,
                        body = msg.body,
                        date = msg.date.toLongOrNull() ?: 0L,
                        type = MessageType.fromString(msg.type),
                        isRead = msg.read == "1",
                        threadId = msg.threadId,
                        photoUri = photoUri
                    )
                } catch (e: Exception) {
                    Timber.w(e, "Failed to parse message: $msg")
                    null
                }
            }.sortedWith(ParsedMessageDateComparator())

        } catch (e: Exception) {
            Timber.e(e, "Failed to parse message file")
            emptyList()
        }
    }

    /**
     * Loads all device contacts into an in-memory cache for fast phone number lookups.
     * Contacts are loaded once and cached to improve performance.
     */
    private fun loadDeviceContactsCache() {
        // Contacts load at most once per ViewModel. A failed load stores an empty map, so later
        // parses skip contact names instead of retrying.
        if (deviceContactsCache != null) return // Already loaded

        val cache = mutableMapOf<String, ContactInfo>()

        try {
            val contentResolver = getApplication<Application>().contentResolver
            // Without contacts permission this query throws SecurityException. It lands in the
            // catch below, and names fall back to the message's own display name or address.
            val cursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI
                ),
                null, null, null
            )

            cursor?.use {
                val nameIndex = it.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                )
                val numberIndex = it.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER
                )
                val photoIndex = it.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI
                )

                while (it.moveToNext()) {
                    // getColumnIndex returns -1 for an absent column, so a missing column reads as
                    // null instead of throwing.
                    val name = if (nameIndex >= 0) it.getString(nameIndex) else null
                    val number = if (numberIndex >= 0) it.getString(numberIndex) else null
                    val photoUri = if (photoIndex >= 0) it.getString(photoIndex) else null

                    if (name != null && number != null) {
                        // Store with normalized number as key for fast lookup
                        val normalizedNumber = normalizePhoneNumber(number)
                        // Numbers that normalize to "" are skipped, so the cache never holds an
                        // empty key and a blank lookup cannot match.
                        if (normalizedNumber.isNotEmpty()) {
                            // Each contact is stored under up to three keys: the full normalized
                            // number, its last 10 digits and its last 7 digits. Later rows
                            // overwrite earlier ones on the same key, so two contacts sharing a
                            // 7-digit suffix resolve to whichever was read last.
                            cache[normalizedNumber] = ContactInfo(name, photoUri)

                            // Also store last 10 digits for partial matching
                            if (normalizedNumber.length >= 10) {
                                val last10 = normalizedNumber.takeLast(10)
                                cache[last10] = ContactInfo(name, photoUri)
                            }

                            // Also store last 7 digits for international matching
                            if (normalizedNumber.length >= 7) {
                                val last7 = normalizedNumber.takeLast(7)
                                cache[last7] = ContactInfo(name, photoUri)
                            }
                        }
                    }
                }
            }

            // The cache is published only after the cursor is fully read, so a partial read is
            // never kept.
            deviceContactsCache = cache
            Timber.d("Loaded ${cache.size} contact entries into cache")

        } catch (e: Exception) {
            Timber.w(e, "Error loading device contacts cache")
            deviceContactsCache = emptyMap()
        }
    }

    /**
     * Looks up contact info from the cache using phone number.
     * Uses normalized phone matching for accurate lookups.
     */
    private fun lookupContactInfo(phoneNumber: String): ContactInfo? {
        if (phoneNumber.isBlank()) return null

        val cache = deviceContactsCache ?: return null

        // Try to find exact match in cache
        val normalizedPhone = normalizePhoneNumber(phoneNumber)
        // Lookups use the same normalization and try the same keys as loading, from most to least
        // specific. A 7-digit suffix hit can name a different contact than the sender.
        cache[normalizedPhone]?.let { return it }

        // Try last 10 digits match
        if (normalizedPhone.length >= 10) {
            cache[normalizedPhone.takeLast(10)]?.let { return it }
        }

        // Try last 7 digits match
        if (normalizedPhone.length >= 7) {
            cache[normalizedPhone.takeLast(7)]?.let { return it }
        }

        return null
    }
    /**
     * Normalizes a phone number for consistent matching.
     * Removes country codes, leading zeros, and non-numeric characters.
     * Handles special message addresses like "FB-INFO", "BT-HCBLYS", etc.
     */
    private fun normalizePhoneNumber(phoneNumber: String): String {
        // Handle special message addresses (FB-INFO, BT-HCBLYS, etc.)
        // These are lowercased and reduced to their letters and digits
        if (phoneNumber.any { it.isLetter() }) {
            // Any letter switches to alphanumeric mode, so "FB-INFO" becomes "fbinfo". Such sender
            // IDs skip the country-code rules and match only on this exact form.
            return phoneNumber.lowercase().filter { it.isLetterOrDigit() }
        }

        // Every non-digit is dropped, then leading zeros. "0044 20 7946 0018" becomes
        // "442079460018" before the country-code check. Input with no digits becomes "", which
        // callers treat as "no key".
        val normalized = phoneNumber.replace(Regex("[^0-9]"), "").trimStart('0')
        // Handle common country code formats
        return when {
            // Country-code stripping applies only to numbers longer than 10 digits. "+1 (555)
            // 123-4567" gives "15551234567" (11 digits) and becomes "5551234567". "+44 7911
            // 123456" gives "447911123456" and becomes "7911123456". A 10-digit number starting
            // with 91 is kept whole.
            normalized.startsWith("1") && normalized.length > 10 -> normalized.substring(1)
            normalized.startsWith("91") && normalized.length > 10 -> normalized.substring(2)
            normalized.startsWith("44") && normalized.length > 10 -> normalized.substring(2)
            normalized.startsWith("86") && normalized.length > 10 -> normalized.substring(2)
            else -> normalized
        }
    }

    /**
     * Start restoring messages from the backup file with progress tracking.
     */
    fun startRestore(fileId: Long) {
        Timber.d("Starting restore for fileId: $fileId")

        // Cancel any existing restore job
        restoreJob?.cancel()

        // Unlike startRestoreWithDialog and restoreSingleThread, this path never sets
        // isRestoreInProgress.
        restoreJob = viewModelScope.launch {
            try {
                // Update state to show restore is starting
                _uiState.update { it.copy(
                    showRestoreProgressDialog = true,
                    restoreError = null,
                    restoreCompleted = false
                ) }

                restoreMessagesUseCase(listOf(fileId)).collect(StartRestoreCollector(this@MessagePreviewViewModel))
            } catch (e: CancellationException) {
                Timber.d("Restore was cancelled by user")
                _uiState.update { it.copy(
                    showRestoreProgressDialog = false,
                    restoreError = "Restore cancelled"
                ) }
            } catch (e: Exception) {
                Timber.e(e, "Error during restore")
                _uiState.update { it.copy(
                    showRestoreProgressDialog = false,
                    restoreError = e.message ?: "Unknown error during restore"
                ) }
            }
        }
    }

    /**
     * Retry loading the file after an error.
     */
    fun retryLoad() {
        // Retry always reloads, ignoring the parsed-message cache.
        loadMessagePreview(_uiState.value.fileId)
    }

    /**
     * Clear the restore progress and completion state.
     */
    fun clearRestoreState() {
        _uiState.update { it.copy(
            isRestoring = false,
            restoreProgress = null,
            restoreCompleted = false,
            restoreError = null,
            restoreRequested = false
        ) }
    }

    /**
     * Cancel the ongoing restore operation.
     */
    fun cancelRestore() {
        Timber.d("Cancelling restore operation")
        restoreJob?.cancel()
        restoreJob = null
        _uiState.update { it.copy(
            showRestoreProgressDialog = false,
            restoreProgress = null,
            restoreError = null,
            isRestoring = false
        ) }
    }

    /**
     * Pause the ongoing restore operation.
     */
    fun pauseRestore() {
        Timber.d("Pausing restore operation")
        restoreMessagesUseCase.pause()
    }

    /**
     * Resume the paused restore operation.
     */
    fun resumeRestore() {
        Timber.d("Resuming restore operation")
        restoreMessagesUseCase.resume()
    }

    /**
     * Clean up cached file when ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        // Cancel any ongoing jobs
        loadJob?.cancel()
        restoreJob?.cancel()
        // Delete cached file
        cachedFile?.delete()
        // The file is deleted first, then all cache fields are reset, so nothing can point at the
        // removed file.
        cachedFile = null
        cachedFileId = null
        cachedMessages = null
        Timber.d("MessagePreviewViewModel cleared, cache cleaned up")
    }

    /**
     * Handle the result of the permission request (runtime permissions).
     */
    fun onPermissionResult(isGranted: Boolean) {
        Timber.d("MessagePreviewViewModel: Permission result - granted: $isGranted")

        if (isGranted) {
            // Now request default SMS app role
            checkAndRequestDefaultSmsApp()
        }
    }

    /**
     * Handle the result of the default SMS app request.
     * Updates the ViewModel state based on whether the app was set as default.
     */
    fun onDefaultSmsAppResult(isSetAsDefault: Boolean) {
        Timber.d("MessagePreviewViewModel: Default SMS app result - isDefault: $isSetAsDefault")

        // Becoming the default SMS app starts a restore immediately with the stored fileId.
        if (isSetAsDefault) {
            // App is now default SMS app, we can proceed with restore
            _uiState.update { it.copy(isDefaultSmsApp = true) }
            startRestoreWithDialog(_uiState.value.fileId)
        } else {
            // User declined or closed the dialog without making a choice
            _uiState.update { it.copy(
                restoreError = "Default SMS app setup is required to restore messages"
            ) }
        }
    }

    /**
     * Shows a permission dialog for the given permission.
     * This allows the UI to display custom rationale dialogs before requesting permission.
     */
    fun showPermissionDialog(permission: String = Manifest.permission.READ_SMS) {
        // Permissions are appended without de-duplication, so the same dialog can queue twice.
        _uiState.update { state ->
            state.copy(visiblePermissionDialogQueue = state.visiblePermissionDialogQueue + permission)
        }
    }

    /**
     * Clears the first dialog from the queue.
     */
    fun dismissDialog() {
        // Removes the head of the queue. An empty queue stays empty.
        _uiState.update { state ->
            state.copy(
                visiblePermissionDialogQueue = if (state.visiblePermissionDialogQueue.isNotEmpty())
                    state.visiblePermissionDialogQueue.drop(1)
                else
                    emptyList()
            )
        }
    }

    /**
     * Hide the request default SMS app dialog.
     */
    fun hideDefaultSmsAppDialog() {
        _uiState.update { state ->
            state.copy(showDefaultSmsAppDialog = false)
        }
    }

    /**
     * Hide the restore default SMS app dialog.
     */
    fun hideRestoreDefaultSmsAppDialog() {
        _uiState.update { it.copy(showRestoreDefaultSmsAppDialog = false) }
    }

    /**
     * Clear the previous default SMS app and hide the restore default SMS app dialog.
     */
    fun restoreDefaultSmsApp() {
        _uiState.update { it.copy(
            previousDefaultSmsApp = null,
            showRestoreDefaultSmsAppDialog = false
        ) }
    }

    /**
     * Clear restore error.
     */
    fun clearRestoreError() {
        _uiState.update { it.copy(restoreError = null) }
    }

    /**
     * Clear restore completion.
     */
    fun clearRestoreCompleted() {
        _uiState.update { it.copy(
            restoreCompleted = false,
            isRestoring = false
        ) }
    }

    /**
     * Show instructions dialog for changing default SMS app.
     */
    fun showSmsAppInstructionsDialog() {
        _uiState.update { it.copy(showSmsAppInstructionsDialog = true) }
    }

    /**
     * Hide instructions dialog for changing default SMS app.
     */
    fun hideSmsAppInstructionsDialog() {
        _uiState.update { it.copy(showSmsAppInstructionsDialog = false) }
    }

    /**
     * Set restore requested flag.
     */
    fun setRestoreRequested(requested: Boolean) {
        _uiState.update { it.copy(restoreRequested = requested) }
    }

    /**
     * Toggle selection mode on/off.
     */
    fun toggleSelectionMode() {
        // Leaving selection mode clears the selection, so stale indices never carry into the next
        // session.
        _uiState.update { state ->
            if (state.isSelectionMode) {
                // Exiting selection mode - clear all selections
                state.copy(
                    isSelectionMode = false,
                    selectedThreadIndices = emptySet()
                )
            } else {
                // Entering selection mode
                state.copy(isSelectionMode = true)
            }
        }
    }

    /**
     * Toggle selection of a specific thread by index.
     */
    fun toggleThreadSelection(index: Int) {
        _uiState.update { state ->
            val newSelection = if (state.selectedThreadIndices.contains(index)) {
                state.selectedThreadIndices - index
            } else {
                state.selectedThreadIndices + index
            }
            state.copy(selectedThreadIndices = newSelection)
        }
    }

    /**
     * Select all threads in the current list.
     */
    fun selectAllThreads() {
        // Selects every index of the current thread list. Threads added later are not included.
        _uiState.update { state ->
            state.copy(selectedThreadIndices = state.messageThreads.indices.toSet())
        }
    }

    /**
     * Deselect all threads.
     */
    fun deselectAllThreads() {
        _uiState.update { state ->
            state.copy(selectedThreadIndices = emptySet())
        }
    }

    /**
     * Get the list of selected message threads.
     */
    fun getSelectedThreads(): List<MessageThread> {
        val state = _uiState.value
        // Indices past the end of messageThreads are dropped. The result follows the set's
        // iteration order, not thread order.
        return state.selectedThreadIndices.mapNotNull { index ->
            state.messageThreads.getOrNull(index)
        }
    }

    /**
     * Get all messages from selected threads.
     */
    fun getSelectedMessages(): List<PreviewMessage> {
        return getSelectedThreads().flatMap { it.messages }
    }

    /**
     * Refresh the default SMS app status and trigger restore if needed.
     */
    fun refreshDefaultSmsAppStatus() {
        val isDefault = DefaultSmsAppManager.isDefaultSmsApp(getApplication<Application>())
        Timber.d("MessagePreviewViewModel: Refreshed default SMS app status - isDefault: $isDefault")

        _uiState.update { it.copy(isDefaultSmsApp = isDefault) }

        // If we have a pending restore request and now we're the default SMS app, start the restore
        if (isDefault && _uiState.value.fileId > 0 && _uiState.value.restoreRequested) {
            Timber.d("MessagePreviewViewModel: App is now default SMS app, starting restore")
            startRestoreWithDialog(_uiState.value.fileId)
        }
    }

    /**
     * Check if app is already default SMS app, otherwise request it.
     */
    private fun checkAndRequestDefaultSmsApp() {
        val isDefault = DefaultSmsAppManager.isDefaultSmsApp(getApplication<Application>())
        Timber.d("MessagePreviewViewModel: Checking default SMS app - isDefault: $isDefault")

        if (isDefault) {
            // Already default SMS app, start restore
            startRestoreWithDialog(_uiState.value.fileId)
        } else {
            // Get current default SMS app name and show the request dialog
            val currentDefaultApp = DefaultSmsAppManager.getCurrentDefaultSmsApp(getApplication<Application>())
            _uiState.update { it.copy(
                previousDefaultSmsApp = currentDefaultApp,
                showDefaultSmsAppDialog = true
            ) }
        }
    }

    /**
     * Start restoring messages and show the restore progress.
     * If messages are selected, only selected messages are restored.
     * Otherwise, all messages from the file are restored.
     */
    fun startRestoreWithDialog(fileId: Long) {
        Timber.d("Starting restore with dialog for fileId: $fileId")

        // Update state to show restore is starting
        _uiState.update { it.copy(isRestoring = true) }

        // Cancel any existing restore job
        restoreJob?.cancel()

        restoreJob = viewModelScope.launch {
            try {
                // Check if we have selected messages
                val hasSelectedMessages = _uiState.value.isSelectionMode
                val selectedMessages = getSelectedMessages()

                Timber.d("Starting restore - selectionMode: $hasSelectedMessages, selectedMessages: ${selectedMessages.size}")

                // Update state to show restore is starting
                _uiState.update { it.copy(
                    showRestoreProgressDialog = true,
                    restoreError = null,
                    restoreCompleted = false
                ) }

                // If selection mode is active and we have selected messages, restore only those
                // Otherwise restore all messages from the file
                val restoreFlow = when {
                    // Selection mode with nothing selected falls through to restoring the whole
                    // file.
                    hasSelectedMessages && selectedMessages.isNotEmpty() -> {
                        Timber.d("Restoring ${selectedMessages.size} selected messages")
                        restoreMessagesUseCase.restoreSelectedMessages(selectedMessages)
                    }
                    else -> {
                        Timber.d("Restoring all messages from fileId: $fileId")
                        restoreMessagesUseCase.invoke(listOf(fileId))
                    }
                }

                restoreFlow.collect(MessagePreviewRestoreProgressCollector(this@MessagePreviewViewModel))
            } catch (e: CancellationException) {
                Timber.d("Restore was cancelled by user")
                if (restoreJob === coroutineContext[Job]) {
                    _uiState.update { it.copy(
                        showRestoreProgressDialog = false,
                        restoreError = "Restore cancelled"
                    ) }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error during restore")
                _uiState.update { it.copy(
                    showRestoreProgressDialog = false,
                    restoreError = e.message ?: "Unknown error during restore"
                ) }
            }
        }
    }

    /**
     * Select a message thread to show detail dialog.
     */
    fun selectThread(thread: MessageThread) {
        _uiState.update { it.copy(selectedThread = thread) }
    }

    /**
     * Clear selected thread (close detail dialog).
     */
    fun clearSelectedThread() {
        _uiState.update { it.copy(selectedThread = null) }
    }

    /**
     * Restore a single message thread.
     */
    fun restoreSingleThread(thread: MessageThread) {
        Timber.d("Starting restore for single thread: ${thread.displayName} (${thread.messageCount} messages)")

        // Update state to show restore is starting
        _uiState.update { it.copy(isRestoring = true) }

        // Cancel any existing restore job
        restoreJob?.cancel()

        restoreJob = viewModelScope.launch {
            try {
                // Update state to show restore is starting
                _uiState.update { it.copy(
                    showRestoreProgressDialog = true,
                    restoreError = null,
                    restoreCompleted = false
                ) }

                // Use the same restore mechanism as "Restore All" but for a single thread's messages
                val restoreFlow = restoreMessagesUseCase.restoreSelectedMessages(thread.messages)

                restoreFlow.collect(SingleThreadRestoreCollector(this@MessagePreviewViewModel))
            } catch (e: CancellationException) {
                Timber.d("Single thread restore was cancelled")
                if (restoreJob === coroutineContext[Job]) {
                    _uiState.update { it.copy(
                        showRestoreProgressDialog = false,
                        restoreError = "Restore cancelled"
                    ) }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error during single thread restore: ${e.message}")
                _uiState.update { it.copy(
                    showRestoreProgressDialog = false,
                    restoreError = e.message ?: "Restore failed"
                ) }
            }
        }
    }

    /**
     * Groups messages by contact address and creates message threads with read status.
     */
    internal fun groupMessagesByContact(
        messages: List<PreviewMessage>
    ): List<MessageThread> {
        // Normalize phone numbers for grouping
        val groupedByContact = messages.groupBy { normalizePhoneNumber(it.address) }

        return groupedByContact.map { (normalizedAddress, contactMessages) ->
            val sortedMessages = contactMessages.sortedWith(GroupedMessageDateComparator())
            // groupBy never makes an empty group, so first() cannot throw. The thread's address,
            // name and photo come from its newest message.
            val latestMessage = sortedMessages.first()

            // Calculate unread count
            val unreadCount = contactMessages.count { !it.isRead }

            MessageThread(
                address = latestMessage.address,
                displayName = latestMessage.displayName,
                photoUri = latestMessage.photoUri,
                messages = sortedMessages,
                lastMessageDate = latestMessage.date,
                lastMessageBody = latestMessage.body,
                unreadCount = unreadCount,
                messageCount = contactMessages.size
            )
        }.sortedWith(LastMessageDateDescendingComparator())
    }
}
