package com.obrono.gcloudbackup.presentation.settings.viewmodel

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.settings.model.PermissionIconType
import com.obrono.gcloudbackup.presentation.settings.model.PermissionItemUiState
import com.obrono.gcloudbackup.presentation.settings.model.PermissionManagementUiState
import com.obrono.gcloudbackup.presentation.settings.model.PermissionType
import com.obrono.gcloudbackup.scheduler.BackupPermissionManager
import com.obrono.gcloudbackup.util.BackupPermissionChecker
import com.obrono.gcloudbackup.util.BatteryOptimizationHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Lists the permissions backups rely on, whether each is granted, and how to grant it.
 */
@HiltViewModel
class PermissionManagementViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val backupPermissionManager: BackupPermissionManager,
    private val backupPermissionChecker: BackupPermissionChecker
) : ViewModel() {

    private val _uiState = MutableStateFlow(PermissionManagementUiState())
    val uiState: StateFlow<PermissionManagementUiState> = _uiState.asStateFlow()

    init {
        refreshPermissions()
    }

    /**
     * Checks every permission again. The one being verified, if any, is cleared once checked.
     */
    fun refreshPermissions() {
        viewModelScope.launch {
            try {
                val granted = mapOf(
                    PermissionType.STORAGE to backupPermissionChecker.checkStoragePermission(context).hasPermission,
                    PermissionType.NOTIFICATION to NotificationManagerCompat.from(context).areNotificationsEnabled(),
                    PermissionType.BATTERY_OPTIMIZATION to !backupPermissionManager.isBatteryOptimizationMissing(),
                    PermissionType.EXACT_ALARMS to !backupPermissionManager.isExactAlarmPermissionMissing(),
                    PermissionType.HIBERNATION to !backupPermissionManager.isHibernationPreventionMissing(),
                    PermissionType.CONTACTS to backupPermissionChecker.checkContactsPermission(context).hasPermission,
                    PermissionType.CALL_LOGS to backupPermissionChecker.checkCallLogsPermission(context).hasPermission,
                    PermissionType.SMS to backupPermissionChecker.checkMessagesPermission(context).hasPermission
                )
                val items = granted.map { (type, isGranted) -> itemFor(type, isGranted) }
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isError = false,
                        errorMessage = null,
                        permissions = items,
                        allPermissionsGranted = items.all { item -> item.isGranted },
                        verifyingPermission = null
                    )
                }
            } catch (e: Exception) {
                Timber.e(e, "PermissionManagementViewModel: permission check failed")
                _uiState.update {
                    it.copy(isLoading = false, isError = true, errorMessage = e.message, verifyingPermission = null)
                }
            }
        }
    }

    /**
     * Marks a permission as being verified while the user is away granting it.
     */
    fun onPermissionRequested(type: PermissionType) {
        _uiState.update { state ->
            state.copy(
                verifyingPermission = type,
                permissions = state.permissions.map { it.copy(isVerifying = it.type == type) }
            )
        }
    }

    /**
     * The runtime permissions to ask for in the app, or null when the permission is granted in the
     * system settings instead.
     */
    fun runtimePermissionsFor(type: PermissionType): Array<String>? = when (type) {
        PermissionType.CONTACTS -> arrayOf(Manifest.permission.READ_CONTACTS)
        PermissionType.CALL_LOGS -> arrayOf(Manifest.permission.READ_CALL_LOG)
        PermissionType.SMS -> arrayOf(Manifest.permission.READ_SMS)
        PermissionType.NOTIFICATION ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else null
        PermissionType.STORAGE ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE) else null
        else -> null
    }

    /**
     * The system settings page where the permission is granted.
     */
    fun settingsIntentFor(type: PermissionType): Intent = when (type) {
        PermissionType.STORAGE -> backupPermissionChecker.createStorageSettingsIntent(context)
        PermissionType.BATTERY_OPTIMIZATION -> BatteryOptimizationHelper.getRequestIgnoreBatteryOptimizationsIntent(context)
        PermissionType.EXACT_ALARMS ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.fromParts("package", context.packageName, null))
            } else {
                backupPermissionChecker.createAppSettingsIntent(context)
            }
        PermissionType.NOTIFICATION ->
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        else -> backupPermissionChecker.createAppSettingsIntent(context)
    }

    private fun itemFor(type: PermissionType, isGranted: Boolean): PermissionItemUiState {
        val (title, description, icon) = when (type) {
            PermissionType.STORAGE -> Triple(R.string.permission_storage_title, R.string.permission_storage_description, PermissionIconType.STORAGE)
            PermissionType.NOTIFICATION -> Triple(R.string.permission_notification_title, R.string.condensed_wizard_notification_description, PermissionIconType.NOTIFICATION)
            PermissionType.BATTERY_OPTIMIZATION -> Triple(R.string.permission_battery_title, R.string.permission_battery_description, PermissionIconType.BATTERY)
            PermissionType.EXACT_ALARMS -> Triple(R.string.permission_alarm_title, R.string.permission_alarm_description, PermissionIconType.ALARM)
            PermissionType.HIBERNATION -> Triple(R.string.permission_hibernation_title, R.string.permission_hibernation_subtitle, PermissionIconType.HIBERNATION)
            PermissionType.CONTACTS -> Triple(R.string.category_contacts, R.string.permission_contacts_description, PermissionIconType.CONTACTS)
            PermissionType.CALL_LOGS -> Triple(R.string.category_call_logs, R.string.permission_call_logs_description, PermissionIconType.CALL_LOGS)
            PermissionType.SMS -> Triple(R.string.category_messages, R.string.permission_sms_description, PermissionIconType.SMS)
        }
        return PermissionItemUiState(
            type = type,
            title = context.getString(title),
            subtitle = context.getString(if (isGranted) R.string.condensed_wizard_storage_enabled else R.string.permission_not_granted),
            description = context.getString(description),
            warningMessage = context.getString(R.string.permission_missing_warning),
            isGranted = isGranted,
            isVerifying = false,
            iconType = icon
        )
    }
}
