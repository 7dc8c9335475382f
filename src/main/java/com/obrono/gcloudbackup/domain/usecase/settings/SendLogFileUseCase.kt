/*
 * Builds an Android share intent that lets the user email the app's log files to support, after
 * first appending a diagnostic block to the newest log. invoke() gets the file list from LogHelper
 * and writes the metadata onto the latest file, blocking until done. That metadata covers the
 * device build, the app package, the stored user profile and preference values read through
 * GetPreferenceUseCase. invoke() then exposes one file or several through FileProvider inside a
 * chooser intent. createEmailIntentWithArchive sends a single archive supplied by the caller
 * instead, and hasLogsAvailable and getLogInfo let callers check or summarise the logs beforehand.
 * Failures are logged and turned into a null intent rather than thrown.
 */
package com.obrono.gcloudbackup.domain.usecase.settings

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.FileProvider
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.util.LogHelper
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class SendLogFileUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val logHelper: LogHelper,
    private val getPreferenceUseCase: GetPreferenceUseCase
) {

    /**
     * One parser instance, reused each time getUserInfo turns the stored profile JSON into a user
     * object.
     */
    private val gson = Gson()
    /**
     * Created once with the device's default locale, and used only for the 24-hour "Generated"
     * timestamp at the top of the metadata block.
     */
    private val metadataDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Each getter resolves its string resource on every access, so the text follows the app's
     * current language when an intent is built.
     */
    private val emailSubject: String
        get() = context.getString(R.string.send_logs_email_subject)

    private val emailBody: String
        get() = context.getString(R.string.send_logs_email_body)

    private val emailChooserTitle: String
        get() = context.getString(R.string.send_logs_title)

    /**
     * Returns null when there are no logs or when building the intent throws; otherwise it returns
     * a chooser wrapping either a single-file or a multi-file send.
     */
    operator fun invoke(): Intent? {
        // This list is taken before the metadata is appended and is reused unchanged for the
        // attachments, so it must already contain the file that receives the metadata.
        val logFiles = logHelper.getAllLogFiles()
        if (logFiles.isEmpty()) {
            return null
        }

        return try {
            // runBlocking holds the calling thread until every preference read and the file write
            // have finished. Because this runs before any URI is built, the attached latest log
            // already contains the metadata block.
            runBlocking {
                appendMetadataToLatestLog()
            }

            // One file goes through ACTION_SEND with a single EXTRA_STREAM, while two or more need
            // ACTION_SEND_MULTIPLE with an ArrayList of URIs.
            if (logFiles.size == 1) {
                createEmailIntent(logFiles.first())
            } else {
                createEmailIntentMultiple(logFiles)
            }
        } catch (e: Exception) {
            logHelper.e("SendLogFileUseCase", "Failed to create email intent", e)
            null
        }
    }

    private fun createEmailIntent(logFile: File): Intent {
        // The authority must match a FileProvider declared for this package. getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths, and the caller's catch
        // turns that into null.
        val fileUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.provider",
            logFile
        )

        return Intent(Intent.ACTION_SEND).apply {
            // The rfc822 type narrows the chooser to apps that handle email messages.
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf("help@logs.example"))
            putExtra(Intent.EXTRA_SUBJECT, emailSubject)
            putExtra(Intent.EXTRA_TEXT, emailBody)
            putExtra(Intent.EXTRA_STREAM, fileUri)
            // Grants the receiving app temporary read access to the content URI; without it the
            // attachment cannot be opened.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The context is the application context, and starting an activity from outside an
            // Activity requires NEW_TASK. The chooser is the intent actually started, so it gets
            // the same flag again.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.let { intent ->
            Intent.createChooser(intent, emailChooserTitle).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    private fun createEmailIntentMultiple(logFiles: List<File>): Intent {
        val fileUris = logFiles.map { file ->
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                file
            )
        }

        val emailBodyWithFileList = buildString {
            append(emailBody)
            // The body lists each attachment so the recipient can check what arrived.
            append("\n\nAttached files:\n")
            append(
                logFiles.mapIndexed { index, file ->
                    "${index + 1}. ${file.name} (${formatFileSize(file.length())})"
                }.joinToString("\n")
            )
        }

        return Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf("help@logs.example"))
            putExtra(Intent.EXTRA_SUBJECT, emailSubject)
            putExtra(Intent.EXTRA_TEXT, emailBodyWithFileList)
            // The extra takes an ArrayList, so the mapped List of URIs is copied into one.
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(fileUris))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.let { intent ->
            Intent.createChooser(intent, emailChooserTitle).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    /**
     * Uses 1024-based thresholds with integer division below a megabyte: 1023 gives "1023 B", 1536
     * gives "1 KB" and 1572864 gives "1.5 MB". There is no GB tier, so 2 GiB shows as "2048.0 MB".
     * The decimal separator follows the default locale.
     */
    private fun formatFileSize(bytes: Long): String {
        return when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> "${bytes / 1024} KB"
            else -> "${"%.1f".format(bytes / (1024.0 * 1024.0))} MB"
        }
    }

    /**
     * Public path for a ready-made archive: it neither consults LogHelper nor appends metadata,
     * and any failure, including a FileProvider rejection, yields null.
     */
    fun createEmailIntentWithArchive(archiveFile: File): Intent? {
        return try {
            val fileUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                archiveFile
            )

            val fileSize = archiveFile.length()
            val formattedSize = formatFileSize(fileSize)

            // The info resource is formatted with two arguments, the archive's file name and its
            // formatted size, in that order.
            val packagedText = context.getString(R.string.send_logs_archive_packaged)
            val archiveInfo = context.getString(
                R.string.send_logs_archive_info,
                archiveFile.name,
                formattedSize
            )

            val emailBodyWithArchive = buildString {
                append(emailBody)
                append("\n\n")
                append(packagedText)
                append("\n")
                append(archiveInfo)
            }

            Intent(Intent.ACTION_SEND).apply {
                type = "message/rfc822"
                putExtra(Intent.EXTRA_EMAIL, arrayOf("help@logs.example"))
                putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                putExtra(Intent.EXTRA_TEXT, emailBodyWithArchive)
                putExtra(Intent.EXTRA_STREAM, fileUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.let { intent ->
                Intent.createChooser(intent, emailChooserTitle).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        } catch (e: Exception) {
            logHelper.e("SendLogFileUseCase", "Failed to create email intent with archive", e)
            null
        }
    }

    /**
     * Lets callers hide or disable the send action before invoke() would return null for an empty
     * log list.
     */
    fun hasLogsAvailable(): Boolean {
        return logHelper.getAllLogFiles().isNotEmpty()
    }
    
    /**
     * Count, total size and latest file come from three separate LogHelper calls.
     */
    fun getLogInfo(): LogInfo {
        val logFiles = logHelper.getAllLogFiles()
        val totalSize = logHelper.getTotalLogSize()
        val latestFile = logHelper.getLatestLogFile()
        
        return LogInfo(
            fileCount = logFiles.size,
            totalSize = totalSize,
            latestFile = latestFile
        )
    }
    
    data class LogInfo(
        val fileCount: Int,
        val totalSize: Long,
        val latestFile: File?
    ) {
        /**
         * Same thresholds and format as formatFileSize, so sizes shown in the UI match those
         * written in the email body.
         */
        val formattedSize: String
            get() = when {
                totalSize < 1024 -> "$totalSize B"
                totalSize < 1024 * 1024 -> "${totalSize / 1024} KB"
                else -> "${"%.1f".format(totalSize / (1024.0 * 1024.0))} MB"
            }
    }

    // Appends device, app, user and settings details to the newest log file for support.
    private suspend fun appendMetadataToLatestLog() {
        try {
            // With no latest file there is nothing to append to, so the function returns without
            // writing anything.
            val latestLogFile = logHelper.getLatestLogFile() ?: return

            // Sections are written in a fixed order. Each helper catches its own exceptions and
            // returns an indented error line instead, so one failing section does not drop the
            // others.
            val metadataContent = buildString {
                appendLine()
                appendLine("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557")
                appendLine("\u2551                           SYSTEM METADATA                       \u2551")
                appendLine("\u2551                     Generated for Support Team                  \u2551")
                appendLine("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d")
                appendLine("\u23f0 Generated: ${metadataDateFormat.format(Date())}")
                appendLine()

                appendLine("\ud83d\udcf1 DEVICE INFORMATION")
                append(getDeviceInfo())
                appendLine()

                appendLine("\ud83d\udcf1 APP INFORMATION")
                append(getAppMetadata())
                appendLine()

                appendLine("\ud83d\udc64 USER INFORMATION")
                append(getUserInfo())
                appendLine()

                appendLine("\u2699\ufe0f USER PREFERENCES")
                append(getUserPreferences())
                appendLine()

                appendLine("\ud83d\udd27 BACKUP SETTINGS")
                append(getBackupSettings())
                appendLine()

                appendLine("\ud83d\udd04 SYNC SETTINGS")
                append(getSyncSettings())
                appendLine()

                appendLine("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557")
                appendLine("\u2551                        END OF METADATA                          \u2551")
                appendLine("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d")
            }

            // Opened in append mode, so existing log content is kept. Every call to invoke() adds
            // another metadata block to the end of the same file.
            FileWriter(latestLogFile, true).use { writer ->
                writer.append(metadataContent)
                writer.flush()
            }

        } catch (e: Exception) {
            // Only a warning is logged, and invoke() goes on to send the logs without metadata.
            logHelper.w("SendLogFileUseCase", "Failed to append metadata to log file: ${e.message}")
        }
    }

    /**
     * Each Build value is printed as one indented line; any exception replaces the whole section
     * with a single error line.
     */
    private fun getDeviceInfo(): String {
        return try {
            buildString {
                appendLine("   Manufacturer: ${Build.MANUFACTURER}")
                appendLine("   Model: ${Build.MODEL}")
                appendLine("   Brand: ${Build.BRAND}")
                appendLine("   Device: ${Build.DEVICE}")
                appendLine("   Product: ${Build.PRODUCT}")
                appendLine("   Board: ${Build.BOARD}")
                appendLine("   Hardware: ${Build.HARDWARE}")
                appendLine("   Android Version: ${Build.VERSION.RELEASE}")
                appendLine("   SDK: ${Build.VERSION.SDK_INT}")
                appendLine("   Fingerprint: ${Build.FINGERPRINT}")
                appendLine("   Host: ${Build.HOST}")
                appendLine("   ID: ${Build.ID}")
                appendLine("   Tags: ${Build.TAGS}")
                appendLine("   Type: ${Build.TYPE}")
                appendLine("   User: ${Build.USER}")
            }
        } catch (e: Exception) {
            "   Error getting device info: ${e.message}\n"
        }
    }

    private fun getAppMetadata(): String {
        return try {
            // A lookup with no flags for this app's own package; any exception, such as a missing
            // package, becomes the section's error line.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            buildString {
                appendLine("   App Name: ${context.getString(R.string.app_name)}")
                appendLine("   Version Name: ${packageInfo.versionName}")
                appendLine("   Version Code: ${packageInfo.versionCode}")
                appendLine("   Package Name: ${context.packageName}")
                appendLine("   Target SDK: ${context.applicationInfo.targetSdkVersion}")
                appendLine("   Min SDK: ${context.applicationInfo.minSdkVersion}")
            }
        } catch (e: Exception) {
            "   Error getting app metadata: ${e.message}\n"
        }
    }

    private suspend fun getUserInfo(): String {
        return try {
            // An empty string stands for "no stored profile" and selects the shorter branch below
            // that prints only the user ID.
            val userDataJson = getPreferenceUseCase.invoke("settings_user_data", "").first()
            val userId = getPreferenceUseCase.invoke("user_id", "").first()

            if (userDataJson.isNotEmpty()) {
                // Malformed JSON throws here, and the catch then replaces the whole section with
                // an error line, so the user ID is lost too.
                val userData = gson.fromJson(userDataJson, FullUserInfoResponse.Data.User::class.java)
                buildString {
                    appendLine("   User ID: $userId")
                    appendLine("   Email: ${userData.getFirstNonEmptyEmail()}")
                    appendLine("   Name: ${userData.name ?: "N/A"}")
                    // Only an explicit true for isFreePlan prints "Free"; a null plan or null flag
                    // prints "Premium".
                    appendLine("   Plan: ${if (userData.plan?.isFreePlan == true) "Free" else "Premium"}")
                    // Missing capacity or usage values are treated as 0, which formatBytes prints
                    // as "0 B".
                    appendLine("   Total Capacity: ${formatBytes(userData.totalCapacity ?: 0L)}")
                    appendLine("   Used Space: ${formatBytes(userData.usedSpace ?: 0L)}")
                    appendLine("   Account Expired: ${userData.isAccountExpired ?: false}")
                    appendLine("   First Time Login: ${userData.isFirstTimeLogin ?: false}")
                }
            } else {
                buildString {
                    appendLine("   User ID: $userId")
                    appendLine("   User Data: Not available")
                }
            }
        } catch (e: Exception) {
            "   Error getting user info: ${e.message}\n"
        }
    }

    private suspend fun getUserPreferences(): String {
        return try {
            buildString {
                // Each line suspends for the first value of its preference flow, and the second
                // argument is the default given to the lookup.
                appendLine("   Auto Backup: ${getPreferenceUseCase.invoke("settings_auto_backup_enabled", false).first()}")
                appendLine("   Notifications: ${getPreferenceUseCase.invoke("settings_notifications_enabled", true).first()}")
                appendLine("   Backup Notifications: ${getPreferenceUseCase.invoke("backup_notifications_enabled", true).first()}")
                appendLine("   Show Ads: ${getPreferenceUseCase.invoke("settings_show_ads", true).first()}")
                appendLine("   Has Cold Storage: ${getPreferenceUseCase.invoke("settings_has_cold_storage", false).first()}")
                appendLine("   First Time Launch: ${getPreferenceUseCase.invoke("first_time_launch", true).first()}")
            }
        } catch (e: Exception) {
            "   Error getting user preferences: ${e.message}\n"
        }
    }

    private suspend fun getBackupSettings(): String {
        return try {
            buildString {
                appendLine("   Smart Backup: ${getPreferenceUseCase.invoke("smart_backup_enabled", true).first()}")
                appendLine("   Scheduled Backup: ${getPreferenceUseCase.invoke("scheduled_backup_enabled", false).first()}")
                appendLine("   WiFi Only: ${getPreferenceUseCase.invoke("wifi_only_backup", true).first()}")
                appendLine("   Charging Only: ${getPreferenceUseCase.invoke("charging_only_backup", false).first()}")
                appendLine("   Backup Frequency: ${getPreferenceUseCase.invoke("backup_frequency", "daily").first()}")
                val hour = getPreferenceUseCase.invoke("custom_backup_time_hour", 9).first()
                val minute = getPreferenceUseCase.invoke("custom_backup_time_minute", 0).first()
                // Zero-padded to two digits each, so the defaults of 9 and 0 give "09:00".
                appendLine("   Custom Backup Time: ${String.format("%02d:%02d", hour, minute)}")
                val lastBackup = getPreferenceUseCase.invoke("settings_last_backup_time", "").first()
                // An empty stored value means no backup has been recorded and is shown as "Never".
                appendLine("   Last Backup: ${lastBackup.ifEmpty { "Never" }}")
            }
        } catch (e: Exception) {
            "   Error getting backup settings: ${e.message}\n"
        }
    }

    private suspend fun getSyncSettings(): String {
        return try {
            buildString {
                appendLine("   Next Marker: ${getPreferenceUseCase.invoke("sync_next_marker", "").first()}")
                appendLine("   Highest ID: ${getPreferenceUseCase.invoke("sync_highest_id", 0L).first()}")
                appendLine("   Sorting Field: ${getPreferenceUseCase.invoke("sync_sorting_field", "").first()}")
                appendLine("   Sorting Option: ${getPreferenceUseCase.invoke("sync_sorting_option", 1).first()}")
            }
        } catch (e: Exception) {
            "   Error getting sync settings: ${e.message}\n"
        }
    }

    /**
     * Like formatFileSize but with a GB tier at two decimals: 1073741823 gives "1024.0 MB" because
     * rounding happens after the tier is chosen, and 3221225472 gives "3.00 GB". The product
     * 1024*1024*1024 still fits in Int.
     */
    private fun formatBytes(bytes: Long): String {
        return when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> "${bytes / 1024} KB"
            bytes < 1024 * 1024 * 1024 -> "${"%.1f".format(bytes / (1024.0 * 1024.0))} MB"
            else -> "${"%.2f".format(bytes / (1024.0 * 1024.0 * 1024.0))} GB"
        }
    }
}
