/*
 * Drives a single-screen setup wizard that walks from a welcome step through a list of permission
 * cards to a completion step, and keeps the current step in a stored preference so it survives
 * restarts. Each card is rebuilt by asking the platform or BackupPermissionManager whether a
 * permission is held, and the cards shown depend on the API level. Opening a system settings
 * screen for a permission starts a timed polling coroutine that refreshes that card until it is
 * granted, checking is cleared, or ten seconds pass. All state lives in one immutable UI state
 * object that is replaced by copy on every change. Finishing the wizard writes completion flags,
 * then routes to data selection or home depending on stored and database evidence.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.net.toUri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.presentation.auth.permissions.model.CondensedWizardUiState
import com.obrono.gcloudbackup.presentation.auth.permissions.model.PermissionCardState
import com.obrono.gcloudbackup.presentation.auth.permissions.model.PermissionType
import com.obrono.gcloudbackup.presentation.auth.permissions.model.WizardStep
import com.obrono.gcloudbackup.scheduler.BackupPermissionManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel for the Condensed Permission Wizard
 * Manages state for all permissions in a single screen
 */
class CondensedPermissionWizardViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val backupPermissionManager: BackupPermissionManager,
    private val dataSelectionRepository: com.obrono.gcloudbackup.domain.repository.DataSelectionRepository,
    private val userFileDao: com.obrono.gcloudbackup.data.local.dao.UserFileDao
) : ViewModel() {

    /**
     * The stored value is the ordinal of a WizardStep, so reordering the WizardStep entries
     * changes which step an already saved number restores to.
     */
    companion object {
        private const val PREF_CONDENSED_WIZARD_STEP = "condensed_wizard_current_step"
    }

    /**
     * runBlocking makes construction wait for the first value of the step preference, so the
     * initial UI state already holds the restored step. An index outside WizardStep.entries, such
     * as a stored 7 when there are three entries, falls back to WELCOME through getOrElse.
     */
    private val savedStep = kotlinx.coroutines.runBlocking {
        val savedStepIndex: Int = getPreferenceUseCase(PREF_CONDENSED_WIZARD_STEP, 0).first()
        val currentStep = WizardStep.entries.getOrElse(savedStepIndex) { WizardStep.WELCOME }
        // Logs only when resuming somewhere other than the first step, which is the case worth
        // tracing.
        if (currentStep != WizardStep.WELCOME) {
            Timber.d("CondensedWizardViewModel: Restoring to step $currentStep")
        }
        currentStep
    }
    
    /**
     * Single source of truth for the screen. Every update copies the current value and replaces
     * it, so any field not named in a copy keeps its previous value.
     */
    private val _uiState = MutableStateFlow(
        CondensedWizardUiState(currentStep = savedStep)
    )
    /**
     * Read-only view for the UI; all writes go through _uiState inside this class.
     */
    val uiState: StateFlow<CondensedWizardUiState> = _uiState.asStateFlow()

    /**
     * Cards load at construction whatever step was restored, so a wizard resumed on the
     * permissions or completion step shows the current system state.
     */
    init {
        loadPermissions()
    }

    /**
     * Load current state of all permissions
     */
    private fun loadPermissions() {
        // isLoading is raised before the cards are built and lowered in the same final copy that
        // installs them, so the UI can show a loading state in between.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)

            // Create permission cards based on current state and Android version
            val permissions = mutableListOf<PermissionCardState>()

            // 1. Storage Permission (always required)
            permissions.add(createStoragePermissionCard())

            // 2. Notifications (API 33+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices
                // get no notification card.
                permissions.add(createNotificationPermissionCard())
            }

            // 3. Battery Optimization (always required)
            permissions.add(createBatteryOptimizationCard())

            // 4. Exact Alarms (API 31+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // canScheduleExactAlarms exists from API 31. The card count therefore depends on
                // the API level: 5 cards on 33+, 4 on 31–32, 3 on 30 and 2 below 30.
                permissions.add(createExactAlarmCard())
            }

            // 5. App Hibernation (API 30+)
            if (isHibernationAvailable()) {
                // isHibernationAvailable is true from API 30, so this card is present on every
                // device that also shows the exact alarm card.
                permissions.add(createHibernationCard())
            }

            // The list is never empty because storage and battery are always added. For example, 5
            // cards with 2 granted give allGranted false and missing 3.
            val allGranted = permissions.all { it.isGranted }
            val missing = permissions.count { !it.isGranted }

            // canContinue simply mirrors allGranted; both are recomputed the same way by
            // refreshPermissions and updatePermissionsState.
            _uiState.value = _uiState.value.copy(
                permissions = permissions,
                allPermissionsGranted = allGranted,
                missingCount = missing,
                isLoading = false,
                canContinue = allGranted
            )

            Timber.d("CondensedWizardViewModel: Loaded ${permissions.size} permissions, ${permissions.count { it.isGranted }} granted")
        }
    }

    /**
     * Move to next step in wizard
     */
    fun nextStep() {
        // The when covers all three steps; COMPLETION returns early, so calling this on the last
        // step changes neither state nor the stored preference.
        val currentStep = _uiState.value.currentStep
        val nextStep = when (currentStep) {
            WizardStep.WELCOME -> WizardStep.ALL_PERMISSIONS
            WizardStep.ALL_PERMISSIONS -> WizardStep.COMPLETION
            WizardStep.COMPLETION -> return
        }
        
        // The state changes before the preference write, so the UI moves at once while the ordinal
        // is saved asynchronously in the launched coroutine.
        _uiState.value = _uiState.value.copy(currentStep = nextStep)
        
        viewModelScope.launch {
            setPreferenceUseCase(PREF_CONDENSED_WIZARD_STEP, nextStep.ordinal)
            Timber.d("CondensedWizardViewModel: Saved step ${nextStep.ordinal} (${nextStep.name})")
        }

        // Moving from WELCOME to ALL_PERMISSIONS reloads the cards, so changes made in system
        // settings since init are reflected when the list first appears.
        if (nextStep == WizardStep.ALL_PERMISSIONS && currentStep == WizardStep.WELCOME) {
            loadPermissions()
        }
    }

    /**
     * Handle Continue or Skip button click
     * Shows the completion screen while permissions are missing; otherwise navigates to
     * Data Selection for new users, or Home for returning users
     */
    fun handleContinueOrSkip(
        onNavigateToDataSelection: () -> Unit,
        onNavigateToHome: () -> Unit
    ) {
        // The decision reads allPermissionsGranted from the latest UI state and does not query the
        // system again, so it relies on an earlier load, refresh or monitoring pass being current.
        viewModelScope.launch {
            // Always check permissions first
            if (!_uiState.value.allPermissionsGranted) {
                // Don't complete wizard if permissions are missing
                Timber.d("CondensedWizardViewModel: Missing permissions, showing completion screen")
                // On the missing-permissions path the completion step is both shown and stored, so
                // a restart resumes there; neither navigation callback is invoked.
                _uiState.value = _uiState.value.copy(currentStep = WizardStep.COMPLETION)
                setPreferenceUseCase(PREF_CONDENSED_WIZARD_STEP, WizardStep.COMPLETION.ordinal)
                return@launch
            }

            // All permissions granted - complete wizard
            completeWizard()

            // Check if user has completed data selection before
            val hasCompletedDataSelection = hasCompletedDataSelection()

            // Reaching this point means completeWizard has already written its flags and reset the
            // stored step, because both calls suspend in order inside the coroutine.
            Timber.d("CondensedWizardViewModel: All permissions granted, data selection completed: $hasCompletedDataSelection")

            // Exactly one callback runs, after all the suspending work, so navigation never
            // happens before the completion flags are written.
            if (hasCompletedDataSelection) {
                // Returning user with valid permissions → Home screen
                Timber.d("CondensedWizardViewModel: Navigating to Home")
                onNavigateToHome()
            } else {
                // New user or incomplete setup → Data Selection
                Timber.d("CondensedWizardViewModel: Navigating to Data Selection")
                onNavigateToDataSelection()
            }
        }
    }

    /**
     * Return to permissions step from completion
     */
    fun backToPermissions() {
        // The step is set synchronously and saved asynchronously. loadPermissions then rebuilds
        // every card and toggles isLoading, which clears any checking markers still on the old
        // cards.
        _uiState.value = _uiState.value.copy(currentStep = WizardStep.ALL_PERMISSIONS)
        viewModelScope.launch {
            setPreferenceUseCase(PREF_CONDENSED_WIZARD_STEP, WizardStep.ALL_PERMISSIONS.ordinal)
            Timber.d("CondensedWizardViewModel: Saved step back to ALL_PERMISSIONS")
        }
        loadPermissions()
    }

    /**
     * Refresh permissions status without changing step
     */
    fun refreshPermissions() {
        // Builds the same cards as loadPermissions without touching isLoading or currentStep.
        // Fresh cards have isChecking false, and the coupling fields from the old cards are not
        // carried over, so this replaces markers set by monitoring or checkBatteryAlarmsCoupling.
        viewModelScope.launch {
            val permissions = mutableListOf<PermissionCardState>()

            // Rebuild permission cards (same as loadPermissions but without setting isLoading)
            permissions.add(createStoragePermissionCard())

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.add(createNotificationPermissionCard())
            }

            permissions.add(createBatteryOptimizationCard())

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions.add(createExactAlarmCard())
            }

            if (isHibernationAvailable()) {
                permissions.add(createHibernationCard())
            }

            // Same derivation as in loadPermissions, e.g. 4 cards with 4 granted give allGranted
            // true, missing 0 and canContinue true.
            val allGranted = permissions.all { it.isGranted }
            val missing = permissions.count { !it.isGranted }

            // Update state without changing currentStep
            _uiState.value = _uiState.value.copy(
                permissions = permissions,
                allPermissionsGranted = allGranted,
                missingCount = missing,
                canContinue = allGranted
            )

            // The log reads currentStep after the update, which confirms that the step was left
            // unchanged.
            Timber.d("CondensedWizardViewModel: Refreshed permissions - ${permissions.count { it.isGranted }}/${permissions.size} granted, staying on step: ${_uiState.value.currentStep}")
        }
    }

    /**
     * Mark the permission card as being checked.
     */
    fun startPermissionVerification(type: PermissionType) {
        // Only flips isChecking on the matching card and starts no polling, so the flag stays set
        // until stopPermissionChecking, a monitoring pass, or a reload or refresh replaces the
        // card.
        updatePermissionChecking(type, true)
    }

    /**
     * Clear the checking state of the permission card.
     */
    fun stopPermissionChecking(type: PermissionType) {
        // Also ends a running monitoring loop early, because that loop exits on its next tick once
        // isPermissionChecking returns false.
        updatePermissionChecking(type, false)
    }

    /**
     * Request a specific permission
     */
    fun requestPermission(context: Context, type: PermissionType) {
        // The card is marked as checking before the settings screen opens, then polling starts.
        // Within this method the context parameter shadows the injected application context, so
        // the caller's context launches the activity.
        viewModelScope.launch {
            Timber.d("CondensedWizardViewModel: Requesting permission: $type")
            updatePermissionChecking(type, true)

            when (type) {
                PermissionType.STORAGE -> requestStoragePermission(context)
                // No screen is opened for notifications here, yet monitoring below still runs, so
                // the card is polled while the UI's own launcher shows the system dialog.
                PermissionType.NOTIFICATIONS -> {
                    // Notifications are requested through a permission launcher in the UI
                    Timber.w("requestPermission called for NOTIFICATIONS - should use launcher")
                }

                // After the battery screen, monitoring also watches for the exact alarm permission
                // being granted alongside it; see checkBatteryAlarmsCoupling.
                PermissionType.BATTERY_OPTIMIZATION -> requestBatteryOptimization(context)
                PermissionType.EXACT_ALARMS -> requestExactAlarmPermission(context)
                PermissionType.APP_HIBERNATION -> requestHibernationPrevention(context)
            }

            // Start monitoring with intelligent frequency adjustment
            startPermissionMonitoring(type)
        }
    }

    /**
     * Mark wizard as completed in DataStore and sync with BackupPermissionManager
     */
    suspend fun completeWizard() {
        // Sets the global completion flag and writes step index 0, the same value savedStep uses
        // as its default when nothing is stored. It then resets the three dialog-shown flags to
        // false and records first-run completion.
        setPreferenceUseCase("permission_wizard_completed", true)
        setPreferenceUseCase(PREF_CONDENSED_WIZARD_STEP, 0)
        // Reset dialog flags
        backupPermissionManager.markBatteryOptDialogShown(false)
        backupPermissionManager.markExactAlarmDialogShown(false)
        backupPermissionManager.markHibernationDialogShown(false)
        backupPermissionManager.markFirstRunCompleted()
        Timber.d("CondensedWizardViewModel: Wizard completed and synced with BackupPermissionManager")
    }

    /**
     * Check if user has completed data folder selection before
     * Also detects existing users who have uploaded files (for backward compatibility)
     * @return true if completed and should skip to Home, false if should go to Data Selection
     */
    suspend fun hasCompletedDataSelection(): Boolean {
        // Any exception from the preference read, the DAO query or the preference write is caught
        // and yields false, which sends the user to data selection rather than home.
        return try {
            // First check the explicit completion flag
            val completionFlag = getPreferenceUseCase("data_selection_completed", false).first()
            // Checking the stored flag first means the database is only queried for users who have
            // no flag yet.
            if (completionFlag) {
                Timber.d("CondensedWizardViewModel: Data selection completed flag is set")
                return true
            }

            // If flag not set, check if user has uploaded files (backward compatibility for existing users)
            Timber.d("CondensedWizardViewModel: Flag not set, checking for uploaded files for backward compatibility")
            // For example, a count of 12 persists the flag and returns true, while a count of 0
            // returns false and leaves the flag unset.
            val uploadedFileCount = userFileDao.getUploadedFileCount()
            Timber.d("CondensedWizardViewModel: Found $uploadedFileCount uploaded files in database")

            // If user has uploaded files, they've already completed data selection
            // Set the flag for faster checks in the future
            if (uploadedFileCount > 0) {
                Timber.d("CondensedWizardViewModel: Existing user detected (has uploaded files) - marking as completed")
                // Persisting the flag makes the next call return at the first check without
                // querying the DAO.
                setPreferenceUseCase("data_selection_completed", true)
                return true
            }

            // No uploaded files - new user needs to complete data selection
            Timber.d("CondensedWizardViewModel: No uploaded files found - new user needs to complete data selection")
            false
        } catch (e: Exception) {
            Timber.e(e, "CondensedWizardViewModel: Error checking data selection completion")
            false
        }
    }

    /**
     * Open the app's notification settings
     */
    fun requestNotificationSettings(context: Context) {
        // Opens this app's notification settings page, with the package passed as an extra, using
        // the caller's context.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        }
        context.startActivity(intent)
    }

    /**
     * Request storage permission
     */
    private fun requestStoragePermission(context: Context) {
        // From API 30 storage means all-files access, which has its own per-package settings page.
        // Below that, READ_EXTERNAL_STORAGE is a runtime permission, so the app details page is
        // opened instead.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
                data = "package:${context.packageName}".toUri()
            }
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
            }
        }
        context.startActivity(intent)
    }

    /**
     * Request battery optimization exemption
     */
    private fun requestBatteryOptimization(context: Context) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
        // An app that is already exempt cannot be offered the direct request again, so it gets the
        // general battery optimization list. Otherwise the per-package request dialog opens.
        if (powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
            val intent =
                Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            context.startActivity(intent)
        } else {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                data = "package:${context.packageName}".toUri()
            }
            context.startActivity(intent)
        }
    }

    /**
     * Request exact alarm permission (API 31+)
     */
    private fun requestExactAlarmPermission(context: Context) {
        // Below API 31 nothing is opened, but requestPermission still starts monitoring, which
        // ends on its first tick because no exact alarm card exists on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                data = "package:${context.packageName}".toUri()
            }
            context.startActivity(intent)
        }
    }

    /**
     * Request hibernation prevention (API 30+)
     */
    private fun requestHibernationPrevention(context: Context) {
        // IntentCompat builds the unused-app-restrictions intent. If building or starting it
        // throws, the app details page is opened as a fallback.
        try {
            // Use IntentCompat for backward compatibility
            val intent = IntentCompat.createManageUnusedAppRestrictionsIntent(context, context.packageName)
            context.startActivity(intent)
        } catch (e: Exception) {
            Timber.e(e, "Failed to open hibernation settings")
            // Fallback to app settings
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = "package:${context.packageName}".toUri()
            }
            context.startActivity(intent)
        }
    }

    /**
     * Intelligent monitoring with 2 phases:
     * Phase 1 (first 3 seconds): checks every 500ms to detect changes quickly
     * Phase 2 (after 3 seconds): checks every 1000ms for longer periods
     */
    private fun startPermissionMonitoring(type: PermissionType) {
        // Polls one card at 500, 1000, 1500, 2000, 2500 and 3000 ms, then at 4000 through 10000
        // ms: at most 13 checks over 10 seconds of counted waiting. The extra 200 ms coupling
        // delays are not added to totalWaited.
        viewModelScope.launch {
            val fastCheckDuration = 3000L // 3 seconds
            val fastInterval = 500L        // 500ms
            val slowInterval = 1000L       // 1000ms
            var totalWaited = 0L

            // Phase 1: Fast checks for first 3 seconds
            while (totalWaited < fastCheckDuration) {
                kotlinx.coroutines.delay(fastInterval)
                totalWaited += fastInterval

                // Both reads come from the UI state, not the system. checkPermissionState only
                // launches its own coroutine to rebuild the card, so the comparison sees whatever
                // the state holds at each read.
                val wasGranted = getCurrentPermissionState(type)
                checkPermissionState(type)
                val isNowGranted = getCurrentPermissionState(type)

                // Handle battery/alarms coupling
                if (type == PermissionType.BATTERY_OPTIMIZATION && !wasGranted && isNowGranted) {
                    kotlinx.coroutines.delay(200)
                    checkBatteryAlarmsCoupling()
                }

                // Permission already granted or checking was stopped
                if (isNowGranted || !isPermissionChecking(type)) {
                    updatePermissionChecking(type, false)
                    return@launch
                }
            }

            // Phase 2: Slower checks after 3 seconds
            val slowCheckDuration = 7000L // Up to 10 seconds total
            while (totalWaited < fastCheckDuration + slowCheckDuration) {
                kotlinx.coroutines.delay(slowInterval)
                totalWaited += slowInterval

                val wasGranted = getCurrentPermissionState(type)
                checkPermissionState(type)
                val isNowGranted = getCurrentPermissionState(type)

                // Handle battery/alarms coupling
                if (type == PermissionType.BATTERY_OPTIMIZATION && !wasGranted && isNowGranted) {
                    // Same coupling check as in the fast phase, so a battery exemption granted
                    // late is still noticed.
                    kotlinx.coroutines.delay(200)
                    checkBatteryAlarmsCoupling()
                }

                // Permission already granted or checking was stopped
                if (isNowGranted || !isPermissionChecking(type)) {
                    // Same exit rule as the fast phase; if neither exit is taken, the code after
                    // this loop clears isChecking once the full 10 seconds have elapsed.
                    updatePermissionChecking(type, false)
                    return@launch
                }
            }

            // Stop loading after total duration (10 seconds)
            updatePermissionChecking(type, false)
        }
    }

    /**
     * Helper: Get current permission state
     */
    private fun getCurrentPermissionState(type: PermissionType): Boolean {
        // A type with no card in the list counts as not granted.
        return _uiState.value.permissions.find { it.type == type }?.isGranted ?: false
    }

    /**
     * Helper: Check if permission is still being checked
     */
    private fun isPermissionChecking(type: PermissionType): Boolean {
        // A type with no card counts as not checking, which is what ends monitoring for absent
        // cards.
        return _uiState.value.permissions.find { it.type == type }?.isChecking ?: false
    }

    /**
     * Check whether the battery exemption also granted exact alarms
     */
    private suspend fun checkBatteryAlarmsCoupling() {
        // canScheduleExactAlarms exists only from API 31, so older devices skip the check
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return

        try {
            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
            val powerManager =
                context.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager

            // Both values come straight from the system rather than from the cards, so this can
            // detect an alarm grant before the alarm card has been rechecked.
            val batteryGranted = powerManager.isIgnoringBatteryOptimizations(context.packageName)
            val alarmsGranted = alarmManager.canScheduleExactAlarms()

            val exactAlarmCard =
                _uiState.value.permissions.find { it.type == PermissionType.EXACT_ALARMS }

            // Both are granted now while the alarm card still shows as not granted
            if (batteryGranted && alarmsGranted && exactAlarmCard != null && !exactAlarmCard.isGranted) {
                Timber.d("CondensedWizardViewModel: Battery/Alarms coupling detected")

                // Update alarm card as coupled
                val updatedPermissions = _uiState.value.permissions.map {
                    if (it.type == PermissionType.EXACT_ALARMS) {
                        // Besides marking the card granted, it is flagged as coupled and
                        // non-interactive. checkPermissionState later keeps both flags from the
                        // current card when it rebuilds it.
                        it.copy(
                            isGranted = true,
                            isChecking = false,
                            isCoupledWithBattery = true,
                            isInteractionDisabled = true
                        )
                    } else it
                }

                // Goes through updatePermissionsState so allPermissionsGranted, missingCount and
                // canContinue reflect the newly granted alarm card.
                updatePermissionsState(updatedPermissions)
            }
        } catch (e: Exception) {
            Timber.e(e, "Error checking battery/alarms coupling")
        }
    }

    /**
     * Create storage permission card state
     */
    private suspend fun createStoragePermissionCard(): PermissionCardState {
        // On API 30+ storage counts as granted only with all-files access; below that, a granted
        // READ_EXTERNAL_STORAGE is enough.
        val hasStorage: Boolean
        val needsStorage: Boolean

        hasStorage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
        needsStorage = true // Always required

        return PermissionCardState(
            type = PermissionType.STORAGE,
            isRequired = needsStorage,
            isGranted = hasStorage,
            isChecking = false,
            title = context.getString(R.string.permission_storage_title),
            description = context.getString(R.string.permission_storage_description),
            actionText = context.getString(R.string.condensed_wizard_storage_action),
            enabledText = context.getString(R.string.condensed_wizard_storage_enabled),
            icon = PermissionType.STORAGE.icon
        )
    }

    /**
     * Create notification permission card state
     */
    private suspend fun createNotificationPermissionCard(): PermissionCardState {
        // Below API 33 notifications count as granted and not required. loadPermissions never adds
        // this card there, but checkPermissionState can still build it on any version.
        val hasNotifications = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true // Auto-granted on older versions
        }
        val needsNotifications = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

        return PermissionCardState(
            type = PermissionType.NOTIFICATIONS,
            isRequired = needsNotifications,
            isGranted = hasNotifications,
            isChecking = false,
            title = context.getString(R.string.permission_notification_title),
            description = context.getString(R.string.condensed_wizard_notification_description),
            actionText = context.getString(R.string.condensed_wizard_notification_action),
            enabledText = context.getString(R.string.condensed_wizard_notification_enabled),
            icon = PermissionType.NOTIFICATIONS.icon
        )
    }

    /**
     * Create battery optimization permission card state
     */
    private suspend fun createBatteryOptimizationCard(): PermissionCardState {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
        // The card is granted when the system reports this package as exempt from battery
        // optimizations.
        val isExemptedFromBattery = powerManager.isIgnoringBatteryOptimizations(context.packageName)

        return PermissionCardState(
            type = PermissionType.BATTERY_OPTIMIZATION,
            isRequired = true,
            isGranted = isExemptedFromBattery,
            isChecking = false,
            title = context.getString(R.string.permission_battery_title),
            description = context.getString(R.string.permission_battery_description),
            actionText = context.getString(R.string.condensed_wizard_battery_action),
            enabledText = context.getString(
                R.string.condensed_wizard_battery_enabled
            ),
            icon = PermissionType.BATTERY_OPTIMIZATION.icon
        )
    }

    /**
     * Create exact alarm permission card state
     */
    private suspend fun createExactAlarmCard(): PermissionCardState {
        // Below API 31 exact alarms count as granted and not required, matching loadPermissions,
        // which omits this card on those versions.
        val hasExactAlarms = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }
        val needsExactAlarms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

        return PermissionCardState(
            type = PermissionType.EXACT_ALARMS,
            isRequired = needsExactAlarms,
            isGranted = hasExactAlarms,
            isChecking = false,
            title = context.getString(R.string.permission_alarm_title),
            description = context.getString(R.string.permission_alarm_description),
            actionText = context.getString(R.string.condensed_wizard_alarms_action),
            enabledText = context.getString(R.string.condensed_wizard_alarms_enabled),
            icon = PermissionType.EXACT_ALARMS.icon
        )
    }

    /**
     * Create hibernation prevention card state
     */
    private suspend fun createHibernationCard(): PermissionCardState {
        // The hibernation state comes from BackupPermissionManager rather than a direct system
        // query here.
        val permissionState = backupPermissionManager.getPermissionState()
        val isExempted = permissionState.hasHibernationPrevention

        // isRequired repeats the availability check, which is always true whenever loadPermissions
        // or refreshPermissions builds this card.
        return PermissionCardState(
            type = PermissionType.APP_HIBERNATION,
            isRequired = isHibernationAvailable(),
            isGranted = isExempted,
            isChecking = false,
            title = context.getString(R.string.permission_hibernation_title),
            description = context.getString(R.string.permission_hibernation_subtitle),
            	actionText = context.getString(R.string.condensed_wizard_hibernation_action),
            enabledText = context.getString(R.string.condensed_wizard_hibernation_enabled),
            icon = PermissionType.APP_HIBERNATION.icon
        )
    }

    /**
     * Check if hibernation prevention is available
     */
    private fun isHibernationAvailable(): Boolean {
        // Build.VERSION_CODES.R is API 30, the threshold used both for showing the hibernation
        // card and for the storage mode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    /**
     * Update permission state for a specific type
     */
    private fun checkPermissionState(type: PermissionType) {
        // The rebuild runs in its own coroutine, so callers such as the monitoring loop return
        // before the card is replaced.
        viewModelScope.launch {
            val updatedCard = when (type) {
                PermissionType.STORAGE -> createStoragePermissionCard()
                PermissionType.NOTIFICATIONS -> createNotificationPermissionCard()

                PermissionType.BATTERY_OPTIMIZATION -> createBatteryOptimizationCard()

                PermissionType.EXACT_ALARMS -> createExactAlarmCard()

                PermissionType.APP_HIBERNATION -> createHibernationCard()
            }

            // Keep the isChecking state from current permission
            val currentCard = _uiState.value.permissions.find { it.type == type }
            // The rebuilt card keeps the UI-only flags of the current one: isChecking and the
            // coupling marker. isInteractionDisabled falls back to the new card's value only when
            // no current card exists; a coupled alarm card therefore stays coupled and disabled
            // after a recheck.
            val finalCard = updatedCard.copy(
                isChecking = currentCard?.isChecking ?: false,
                isCoupledWithBattery = currentCard?.isCoupledWithBattery ?: false,
                isInteractionDisabled = currentCard?.isInteractionDisabled
                    ?: updatedCard.isInteractionDisabled
            )

            // If the list has no card of this type, the map replaces nothing and the rebuilt card
            // is discarded.
            val updatedPermissions = _uiState.value.permissions.map {
                if (it.type == type) finalCard else it
            }

            updatePermissionsState(updatedPermissions)
        }
    }

    /**
     * Update permissions list and recalculate state
     */
    private fun updatePermissionChecking(type: PermissionType, isChecking: Boolean) {
        // Changes only isChecking on the matching card, but still goes through
        // updatePermissionsState, so the aggregate fields are recomputed from unchanged grant
        // values.
        val updatedPermissions = _uiState.value.permissions.map {
            if (it.type == type) it.copy(isChecking = isChecking) else it
        }
        updatePermissionsState(updatedPermissions)
    }

    private fun updatePermissionsState(updatedPermissions: List<PermissionCardState>) {
        // This is the shared place where aggregates are derived for partial updates; e.g. 4 cards
        // with 3 granted give allGranted false, missing 1 and canContinue false. isLoading and
        // currentStep are left as they are.
        val allGranted = updatedPermissions.all { it.isGranted }
        val missing = updatedPermissions.count { !it.isGranted }

        _uiState.value = _uiState.value.copy(
            permissions = updatedPermissions,
            allPermissionsGranted = allGranted,
            missingCount = missing,
            canContinue = allGranted
        )

        Timber.d("CondensedWizardViewModel: Updated permissions - ${updatedPermissions.count { it.isGranted }}/${updatedPermissions.size} granted")
    }
}
