package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import com.obrono.gcloudbackup.domain.usecase.notification.GetNotificationsCountUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.BackupPreferenceSyncManager
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.presentation.home.model.HomeUiState
import com.obrono.gcloudbackup.scheduler.BackupPermissionManager
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import com.obrono.gcloudbackup.util.AlarmManagerHelper
import com.obrono.gcloudbackup.util.AlarmPermissionHelper
import com.obrono.gcloudbackup.util.BatteryOptimizationHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Drives the home screen's permission dialogs one at a time. It enables and schedules the default
 * backup once no dialog is left. Each dialog's visibility is its own StateFlow, and after
 * showNextPermissionDialog runs at most one of the four is true.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val getNotificationsCountUseCase: GetNotificationsCountUseCase,
    private val alarmManagerHelper: AlarmManagerHelper,
    private val hybridBackupScheduler: HybridBackupScheduler,
    internal val backupPermissionManager: BackupPermissionManager,
    internal val getPreferenceUseCase: GetPreferenceUseCase,
    internal val setPreferenceUseCase: SetPreferenceUseCase,
    private val backupPreferenceSyncManager: BackupPreferenceSyncManager,
    private val dataSelectionRepository: DataSelectionRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState = _uiState.asStateFlow()

    private val _notificationCount = MutableStateFlow(0)
    val notificationCount = _notificationCount.asStateFlow()

    // Battery optimization dialog state
    private val _shouldShowBatteryOptimization = MutableStateFlow(false)
    val shouldShowBatteryOptimization = _shouldShowBatteryOptimization.asStateFlow()

    // **Alarm permission dialog state**
    private val _shouldShowExactAlarmPermission = MutableStateFlow(false)
    val shouldShowExactAlarmPermission = _shouldShowExactAlarmPermission.asStateFlow()

    // Navigation state for data selection
    private val _shouldNavigateToDataSelection = MutableStateFlow(false)
    val shouldNavigateToDataSelection = _shouldNavigateToDataSelection.asStateFlow()

    // Notification permission dialog state
    private val _shouldShowNotificationPermission = MutableStateFlow(false)
    val shouldShowNotificationPermission = _shouldShowNotificationPermission.asStateFlow()

    // Hibernation prevention dialog state
    private val _shouldShowHibernationDialog = MutableStateFlow(false)
    val shouldShowHibernationDialog = _shouldShowHibernationDialog.asStateFlow()

    // Checking permission loading state (opening settings)
    private val _isCheckingPermission = MutableStateFlow(false)
    val isCheckingPermission = _isCheckingPermission.asStateFlow()

    // Track permission dialog flow
    internal var needsNotificationDialog = false
    /**
     * Together with needsNotificationDialog above, these form the dialog queue. Only the
     * wizard-completed path fills them. Each one is cleared when its dialog is shown, so a queued
     * dialog appears at most once per computed queue.
     */
    internal var needsBatteryOptDialog = false
    internal var needsExactAlarmDialog = false
    internal var needsHibernationDialog = false
    /**
     * Held in memory only. It is set in onNotificationPermissionGranted and is false again in a
     * new ViewModel. While it is true, the legacy path no longer offers the notification dialog.
     */
    private var notificationPermissionAsked = false  // Track if we've asked for notification permission yet
    /**
     * Read only on the legacy path. It stops a repeated check, for example from
     * refreshPermissionChecks, from re-deciding while a dialog is open. Every dialog handler
     * clears it before moving on.
     */
    private var isShowingPermissionDialog = false  // Flag to prevent duplicate permission flows
    private var isInitialized = false  // Flag to track if deferred initialization has started

    init {
        // Lightweight init - heavy work is deferred until the screen is visible
        Timber.d("HomeViewModel: Initialized (lightweight)")
    }

    /**
     * Starts the deferred permission and dialog checks the first time the screen becomes visible.
     */
    fun onScreenVisible() {
        // The checks start at most once per ViewModel, and later visibility callbacks return here.
        // Re-checks after coming back to the screen go through refreshPermissionChecks.
        if (isInitialized) {
            Timber.d("HomeViewModel: Already initialized, skipping")
            return
        }
        isInitialized = true
        Timber.d("HomeViewModel: Screen visible, starting deferred initialization")

        // Start deferred operations
        viewModelScope.launch {
            checkPermissionsAndDialogs()
        }
    }

    /**
     * Permission/dialog checks.
     *
     * FLOW:
     * 1. Wizard not completed: Check notification → battery → exact alarm dialogs
     * 2. First session after wizard: Enable smart backup immediately (NO dialogs)
     * 3. Normal session (wizard completed): Check notification → battery → exact alarm + hibernation dialogs
     */
    private fun checkPermissionsAndDialogs() {
        // Runs on the main dispatcher, like the dialog handlers, so the dialog state below is
        // written from one thread.
        viewModelScope.launch {
            Timber.d("HomeViewModel: Starting optimized checkPermissionsAndDialogs")

            // Route based on PERMISSION_WIZARD_COMPLETED flag, not raw permission checks.
            val wizardCompleted = getPreferenceUseCase(
                "permission_wizard_completed", false
            ).first()

            Timber.d("HomeViewModel: PERMISSION_WIZARD_COMPLETED = $wizardCompleted")

            // Routing depends on the wizard flag alone. A missing key reads as false, so a user
            // who never finished the wizard takes this path.
            if (!wizardCompleted) {
                // LEGACY PATH: show the first missing permission dialog
                // (notification → battery → exact alarm), one at a time.
                if (isShowingPermissionDialog) {
                    Timber.d("HomeViewModel: Permission dialog already showing, skipping check")
                    return@launch
                }
                // The hibernation dialog is not part of this path, so its flow is left as it is.
                _shouldShowBatteryOptimization.value = false
                _shouldShowExactAlarmPermission.value = false
                _shouldShowNotificationPermission.value = false

                // Read all dialog dismissal flags (permanent and "this run") in one pass
                // The six reads run in parallel; one failure cancels the rest. The map keys must
                // match the lookups below exactly, because a missing key yields null and the
                // Boolean cast then throws.
                val legacyPrefs = loadLegacyPrefs()

                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions
                // never get this dialog.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val granted = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                    val alreadyAsked = notificationPermissionAsked
                    if (!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !alreadyAsked &&
                        !(legacyPrefs["notificationDontShow"] as Boolean) &&
                        !(legacyPrefs["notificationDontShowThisRun"] as Boolean)
                    ) {
                        // Only the first missing permission gets a dialog. The needs* fields are
                        // not set on this path, so after the user answers,
                        // showNextPermissionDialog falls through to enableDefaultBackup. The next
                        // missing permission waits for the next check.
                        isShowingPermissionDialog = true
                        _shouldShowNotificationPermission.value = true
                        return@launch
                    }
                }

                val batteryGranted = BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)
                if (!batteryGranted &&
                    !(legacyPrefs["batteryOptDontShow"] as Boolean) &&
                    !(legacyPrefs["batteryOptDontShowThisRun"] as Boolean)
                ) {
                    isShowingPermissionDialog = true
                    _shouldShowBatteryOptimization.value = true
                    return@launch
                }

                // canScheduleExactAlarms exists only from API 31 (S). Below that there is no
                // exact-alarm grant to ask for.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    val exactAlarmGranted = alarmManager.canScheduleExactAlarms()
                    if (!exactAlarmGranted &&
                        !(legacyPrefs["exactAlarmDontShow"] as Boolean) &&
                        !(legacyPrefs["exactAlarmDontShowThisRun"] as Boolean)
                    ) {
                        isShowingPermissionDialog = true
                        _shouldShowExactAlarmPermission.value = true
                        return@launch
                    }
                }

                // Reached only when every permission is granted, or each missing one has been
                // dismissed for good or for this run.
                enableDefaultBackup()
                Timber.d("HomeViewModel: All permissions granted for legacy user, no dialogs to show")
                return@launch
            }

            // Wizard completed path

            // ONE-TIME MIGRATION: Reset all WorkManager flags
            val migrationV1Done = getPreferenceUseCase(
                "workmanager_migration_v1_completed", false
            ).first()
            // Runs once, guarded by the stored flag, which is written last. If the process dies
            // midway, the whole migration runs again next time. Resetting the scheduled flag lets
            // initializeBackupScheduling schedule WorkManager again.
            if (!migrationV1Done) {
                Timber.e("HomeViewModel: MIGRATION v1 - Running one-time WorkManager migration")
                backupPermissionManager.markBatteryOptDialogShown(false)
                backupPermissionManager.markExactAlarmDialogShown(false)
                backupPermissionManager.markHibernationDialogShown(false)
                backupPermissionManager.markFirstRunCompleted()
                backupPermissionManager.resetWorkManagerScheduledFlag()
                setPreferenceUseCase("workmanager_migration_v1_completed", true)
                Timber.e("HomeViewModel: MIGRATION v1 complete - WorkManager unblocked and will be rescheduled")
            }

            // Check if this is the first session after wizard
            val isFirstSessionAfterWizard = getPreferenceUseCase(
                "first_session_after_wizard", false
            ).first()

            // The flag is cleared first, so exactly one session skips the dialogs. This branch
            // returns before checkAndInitializeBackupScheduling because enableDefaultBackup
            // already calls it.
            if (isFirstSessionAfterWizard) {
                // FIRST SESSION AFTER WIZARD: Skip dialogs for now (defer to next run)
                Timber.d("HomeViewModel: First session after wizard, not showing dialogs yet.")

                // Clear the flag for next session
                setPreferenceUseCase("first_session_after_wizard", false)

                // Enable smart backup immediately
                enableDefaultBackup()
                return@launch
            }

            // SUBSEQUENT SESSIONS AFTER WIZARD: reset the "this run" flags, then work out which
            // dialogs are needed (Notification → Battery → Exact Alarm + Hibernation)
            // This path reads only the permanent flags. The legacy path is the only reader of
            // these "this run" flags, so resetting them clears its dismissals.
            coroutineScope { PermissionDialogPrefsLauncher(this@HomeViewModel)(this) }
            Timber.d("HomeViewModel: Reset all 'this run' flags for returning wizard user.")
            // Every call rebuilds the queue from live permission state and the permanent flags. A
            // dialog dismissed with "Not Now" is therefore queued again on the next call, for
            // example from refreshPermissionChecks. Hibernation's need comes from
            // backupPermissionManager alone, with no preference read here.
            coroutineScope {
                val notificationDontShow = async {
                    getPreferenceUseCase("home_notification_permission_dont_show_again", false).first()
                }
                val batteryOptDontShow = async {
                    getPreferenceUseCase("home_battery_opt_dont_show_again", false).first()
                }
                val exactAlarmDontShow = async {
                    getPreferenceUseCase("home_exact_alarm_dont_show_again", false).first()
                }
                val hibernationMissing = async { backupPermissionManager.isHibernationPreventionMissing() }

                needsNotificationDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED &&
                    !notificationDontShow.await()
                needsBatteryOptDialog = !BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context) &&
                    !batteryOptDontShow.await()
                needsExactAlarmDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    !AlarmPermissionHelper.canScheduleExactAlarms(context) &&
                    !exactAlarmDontShow.await()
                needsHibernationDialog = hibernationMissing.await()
            }

            Timber.d("HomeViewModel: Dialogs needed - Notification: $needsNotificationDialog, ExactAlarm: $needsExactAlarmDialog, Battery: $needsBatteryOptDialog, Hibernation: $needsHibernationDialog")

            // If no dialogs needed, enable backup
            if (!needsNotificationDialog && !needsExactAlarmDialog && !needsBatteryOptDialog && !needsHibernationDialog) {
                enableDefaultBackup()
            } else {
                // Built permission queue - show first dialog
                showNextPermissionDialog()
            }

            // Check and initialize backup scheduling
            checkAndInitializeBackupScheduling()
        }
    }

    /**
     * Enable default backup mode - Smart Backup as the primary default
     * when no backup mode is enabled yet.
     */
    private fun enableDefaultBackup() {
        // Fills in Smart Backup only when no mode is enabled, so an existing choice such as
        // scheduled backup is kept. Failures are logged and dropped. Several handlers may call
        // this in quick succession, and the isNoBackupEnabled check keeps repeated calls from
        // changing an already enabled mode.
        viewModelScope.launch {
            try {
                // Check if any backup is already enabled
                val isNoBackup = backupPreferenceSyncManager.isNoBackupEnabled()
                Timber.d("HomeViewModel: Checking backup state - No backup enabled: $isNoBackup")

                if (isNoBackup) {
                    Timber.d("HomeViewModel: All permissions granted and no backup mode enabled, atomically enabling Smart Backup as default")

                    val updatedState = backupPreferenceSyncManager.enableSmartBackup()

                    Timber.d("HomeViewModel: ✅ Smart backup enabled atomically - Smart: ${updatedState.smartBackupEnabled}, Scheduled: ${updatedState.scheduledBackupEnabled}")
                } else {
                    // Log current state for debugging
                    val currentState = backupPreferenceSyncManager.getBackupState()
                    Timber.d("HomeViewModel: Backup already configured - Smart: ${currentState.smartBackupEnabled}, Scheduled: ${currentState.scheduledBackupEnabled}")
                }

                // Initialize backup scheduling (will schedule smart backup if now enabled)
                checkAndInitializeBackupScheduling()

            } catch (e: Exception) {
                Timber.e(e, "HomeViewModel: Failed to enable default backup")
            }
        }
    }

    /**
     * On first run, marks the dialogs whose permissions are already granted as shown
     * (and the first run as completed once all dialogs are processed), then initializes
     * backup scheduling.
     */
    private suspend fun checkAndInitializeBackupScheduling() {
        // Get permission state once instead of multiple individual checks
        val permissionState = backupPermissionManager.getPermissionState()

        // On first run, dialogs whose permission is already granted are marked as shown so they
        // count as processed. The first run is completed only once allDialogsProcessed is true.
        // initializeBackupScheduling launches its own coroutine, so this returns before scheduling
        // has happened.
        if (permissionState.isFirstRun) {

            if (permissionState.hasExactAlarmPermission) {
                backupPermissionManager.markExactAlarmDialogShown()
            }

            if (permissionState.hasBatteryOptimization) {
                backupPermissionManager.markBatteryOptDialogShown()
            }

            if (permissionState.allDialogsProcessed) {
                backupPermissionManager.markFirstRunCompleted()
            }
        }

        // Initialize backup scheduling
        initializeBackupScheduling()
    }

    /**
     * "Not Now" records a dismissal for this run only; the permanent flag is left untouched.
     */
    fun onBatteryOptimizationNotNowClicked() {
        Timber.d("HomeViewModel: Battery optimization 'Not Now' clicked")
        _shouldShowBatteryOptimization.value = false
        isShowingPermissionDialog = false
        viewModelScope.launch {
            setPreferenceUseCase("home_battery_opt_dont_show_again_this_run", true)
            backupPermissionManager.markBatteryOptDialogShown(dontAskAgain = false)
            checkAndInitializeBackupScheduling()
            // ✅ Show next permission dialog in queue
            showNextPermissionDialog()
        }
    }

    fun onBatteryOptimizationSettingsOpened() {
        Timber.d("HomeViewModel: Battery optimization settings opened")
        _shouldShowBatteryOptimization.value = false
        isShowingPermissionDialog = false
        viewModelScope.launch {
            backupPermissionManager.markBatteryOptDialogShown(dontAskAgain = false)
            setPreferenceUseCase("home_battery_opt_dont_show_again_this_run", true)
            // Start loading shimmer while checking permission
            _isCheckingPermission.value = true
            // _isCheckingPermission stays true for the whole polling window of six checks 500 ms
            // apart, about 3 s.
            var permissionGranted = false
            // Check for permission on a schedule
            for (attempt in 1..6) {
                kotlinx.coroutines.delay(500)
                val isGranted = BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)
                if (isGranted) {
                    Timber.d("HomeViewModel: Battery optimization permission granted on attempt $attempt")
                    permissionGranted = true
                    // Clear the exact alarm dialog flag if alarm scheduling now works as well
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        if (AlarmPermissionHelper.verifyAlarmSchedulingCapability(context)) {
                            Timber.d("HomeViewModel: Battery optimization ALSO enabled exact alarm scheduling!")
                            // Battery exemption can also make exact alarms work; clearing the flag
                            // drops that dialog from the queue.
                            needsExactAlarmDialog = false
                        }
                    }
                    // Enable backup as soon as permission is granted
                    enableDefaultBackup()
                    checkAndInitializeBackupScheduling()
                }
            }
            _isCheckingPermission.value = false
            if (!permissionGranted) {
                Timber.d("HomeViewModel: Battery optimization permission not granted after settings visit")
                // ✅ Show next permission dialog in queue
                showNextPermissionDialog()
            } else {
                checkAndInitializeBackupScheduling()
                // ✅ Show next permission dialog in queue
                showNextPermissionDialog()
            }
        }
    }

    fun onBatteryOptimizationDontShowAgainClicked() {
        Timber.d("HomeViewModel: Battery optimization 'Don't show again' clicked")
        _shouldShowBatteryOptimization.value = false
        isShowingPermissionDialog = false
        viewModelScope.launch {
            setPreferenceUseCase("home_battery_opt_dont_show_again", true)
            backupPermissionManager.markBatteryOptDialogShown(dontAskAgain = true)
            checkAndInitializeBackupScheduling()
            // ✅ Show next permission dialog in queue
            showNextPermissionDialog()
        }
    }

    /**
     * Handle "Not Now" click for exact alarm dialog for THIS RUN only (checkbox NOT checked).
     *
     * Flow:
     * - Sets DONT_SHOW_AGAIN_THIS_RUN flag so the dialog doesn't reappear this run
     * - Marks the dialog as shown in BackupPermissionManager
     * - Calls showNextPermissionDialog() to show next dialog in queue or enable smart backup
     */
    fun onExactAlarmPermissionNotNowClicked() {
        Timber.d("HomeViewModel: EXACT ALARM NOT NOW - User clicked 'Not Now' (no checkbox)")
        _shouldShowExactAlarmPermission.value = false
        isShowingPermissionDialog = false
        viewModelScope.launch {
            setPreferenceUseCase("home_exact_alarm_dont_show_again_this_run", true)
            backupPermissionManager.markExactAlarmDialogShown(dontAskAgain = false)
            Timber.d("HomeViewModel: EXACT ALARM NOT NOW - Marked dialog as shown, dontAskAgain = false")
            // Show next permission dialog in queue
            showNextPermissionDialog()
        }
    }

    fun onExactAlarmPermissionSettingsOpened() {
        Timber.d("HomeViewModel: Exact alarm permission settings opened")
        _shouldShowExactAlarmPermission.value = false
        isShowingPermissionDialog = false
        viewModelScope.launch {
            backupPermissionManager.markExactAlarmDialogShown(dontAskAgain = false)
            setPreferenceUseCase("home_exact_alarm_dont_show_again_this_run", true)
            // Start loading shimmer while checking permission
            _isCheckingPermission.value = true
            // Same 3 s window as the battery check. Whether or not access was granted, the queue
            // moves on afterwards.
            var permissionGranted = false
            // Check for permission on a schedule
            for (attempt in 1..6) {
                kotlinx.coroutines.delay(500)
                val isGranted = AlarmPermissionHelper.canScheduleExactAlarms(context)
                if (isGranted) {
                    Timber.d("HomeViewModel: Exact alarm permission granted on attempt $attempt")
                    permissionGranted = true
                    // Enable smart backup now that permission is granted
                    enableDefaultBackup()
                    checkAndInitializeBackupScheduling()
                }
            }
            _isCheckingPermission.value = false
            if (!permissionGranted) {
                Timber.d("HomeViewModel: Exact alarm permission not granted after settings visit")
            }
            // Show next permission dialog in queue after settings visit
            showNextPermissionDialog()
        }
    }

    /**
     * Handle "Don't Allow" click for exact alarm dialog WITH checkbox CHECKED.
     * Permanently marks dialog as shown - will not appear again.
     *
     * Flow:
     * - Sets permanent DONT_SHOW_AGAIN = true flag in DataStore
     * - Marks permission as shown in BackupPermissionManager (never shows again)
     * - Calls showNextPermissionDialog() to show next dialog in queue or enable smart backup
     */
    fun onExactAlarmPermissionDontShowAgainClicked() {
        Timber.d("HomeViewModel: EXACT ALARM DONT SHOW AGAIN - User clicked 'Don't Allow' (with checkbox checked)")
        _shouldShowExactAlarmPermission.value = false
        isShowingPermissionDialog = false
        viewModelScope.launch {
            setPreferenceUseCase("home_exact_alarm_dont_show_again", true)
            Timber.d("HomeViewModel: EXACT ALARM DONT SHOW AGAIN - Set DONT_SHOW_AGAIN = true (permanent)")
            backupPermissionManager.markExactAlarmDialogShown(dontAskAgain = true)
            Timber.d("HomeViewModel: EXACT ALARM DONT SHOW AGAIN - Called backupPermissionManager.markExactAlarmDialogShown(true)")
            // Permission not granted - check if we should enable backup anyway
            checkAndInitializeBackupScheduling()
            // ✅ Show next permission dialog in queue
            showNextPermissionDialog()
        }
    }

    /**
     * Handle "Skip for Now" button click - user skips the notification permission request for this run.
     *
     * Flow:
     * - Sets DONT_SHOW_AGAIN_THIS_RUN flag to prevent reappearing in this session
     * - Clears local dialog flag
     * - Shows the next dialog in queue
     */
    fun onNotificationPermissionDialogDismissed() {
        Timber.d("HomeViewModel: NOTIFICATION DIALOG DISMISSED - User clicked 'Skip for Now' (no checkbox)")
        _shouldShowNotificationPermission.value = false
        isShowingPermissionDialog = false

        viewModelScope.launch {
            // Mark that we dismissed for this run only
            setPreferenceUseCase("home_notification_permission_dont_show_again_this_run", true)
            Timber.d("HomeViewModel: NOTIFICATION DIALOG DISMISSED - Set DONT_SHOW_AGAIN_THIS_RUN = true")

            // Show next permission dialog in queue
            showNextPermissionDialog()
        }
    }

    /**
     * Handle notification permission granted.
     *
     * Flow:
     * - Clears local dialog flag
     * - Remembers that the permission was asked
     * - Shows the next dialog in queue
     */
    fun onNotificationPermissionGranted() {
        Timber.d("HomeViewModel: Notification permission granted")
        _shouldShowNotificationPermission.value = false
        isShowingPermissionDialog = false
        notificationPermissionAsked = true  // Mark that we've asked for permission
        viewModelScope.launch {
            // ✅ Show next permission dialog in queue
            showNextPermissionDialog()
        }
    }

    /**
     * Handle "Don't Allow" click for notification dialog WITH checkbox CHECKED.
     * Permanently marks dialog as shown - will not appear again even on next app restart.
     *
     * Flow:
     * - Sets permanent DONT_SHOW_AGAIN = true flag in DataStore
     * - Clears local dialog flag
     * - Calls showNextPermissionDialog() to show next dialog in queue
     */
    fun onNotificationPermissionDontShowAgainClicked() {
        Timber.d("HomeViewModel: NOTIFICATION DONT SHOW AGAIN - User clicked 'Don't Allow' (with checkbox checked)")
        _shouldShowNotificationPermission.value = false
        isShowingPermissionDialog = false

        viewModelScope.launch {
            // Mark that we permanently dismissed - will never show again
            setPreferenceUseCase("home_notification_permission_dont_show_again", true)
            Timber.d("HomeViewModel: NOTIFICATION DONT SHOW AGAIN - Set DONT_SHOW_AGAIN = true (permanent)")

            // ✅ Show next permission dialog in queue
            showNextPermissionDialog()
        }
    }

    /**
     * Handle "Not Now" click for hibernation dialog.
     *
     * Flow:
     * - Marks the dialog as shown in BackupPermissionManager (dontAskAgain = false)
     * - Shows the next dialog in queue
     */
    fun onHibernationDialogNotNowClicked() {
        Timber.d("HomeViewModel: Hibernation dialog 'Not Now' clicked")
        _shouldShowHibernationDialog.value = false
        isShowingPermissionDialog = false
        viewModelScope.launch {
            backupPermissionManager.markHibernationDialogShown(dontAskAgain = false)
            // ✅ Show next permission dialog in queue
            showNextPermissionDialog()
        }
    }

    /**
     * Handle "Open Settings" click for hibernation dialog.
     *
     * Flow:
     * - Clears local dialog flag
     * - Polls for up to 10 seconds whether hibernation prevention has been granted
     * - Shows the next dialog in queue either way
     */
    fun onHibernationDialogSettingsOpened() {
        Timber.d("HomeViewModel: Hibernation dialog settings opened")
        _shouldShowHibernationDialog.value = false
        isShowingPermissionDialog = false
        viewModelScope.launch {
            // Start loading shimmer while checking permission
            _isCheckingPermission.value = true
            // Up to 20 checks 500 ms apart, about 10 s, returning as soon as the grant is seen. On
            // this path the dialog is marked as shown only after a grant, not on timeout.
            var permissionGranted = false
            // Check for permission on a schedule
            for (attempt in 1..20) {
                kotlinx.coroutines.delay(500)
                val missing = backupPermissionManager.isHibernationPreventionMissing()
                if (!missing) {
                    Timber.d("HomeViewModel: Hibernation prevention granted during check")
                    permissionGranted = true
                    _isCheckingPermission.value = false
                    backupPermissionManager.markHibernationDialogShown(dontAskAgain = false)
                    // ✅ Show next permission dialog in queue
                    showNextPermissionDialog()
                    return@launch
                }
            }
            _isCheckingPermission.value = false

            if (!permissionGranted) {
                Timber.d("HomeViewModel: Hibernation prevention not granted after timeout")
                // ✅ Show next permission dialog in queue even if hibernation not fixed
                showNextPermissionDialog()
            }
        }
    }

    /**
     * Handle "Don't show again" click for hibernation dialog.
     * Permanently marks dialog as shown - will not appear again.
     *
     * Flow:
     * - Marks permission as shown in BackupPermissionManager (never shows again)
     * - Shows the next dialog in queue
     */
    fun onHibernationDialogDontShowAgainClicked() {
        Timber.d("HomeViewModel: Hibernation dialog 'Don't show again' clicked")
        _shouldShowHibernationDialog.value = false
        isShowingPermissionDialog = false
        viewModelScope.launch {
            backupPermissionManager.markHibernationDialogShown(dontAskAgain = true)
            Timber.d("HomeViewModel: HIBERNATION DONT SHOW AGAIN - Called backupPermissionManager.markHibernationDialogShown(true)")
            // ✅ Show next permission dialog in queue
            showNextPermissionDialog()
        }
    }

    /**
     * **Permission Queue Manager**
     *
     * Shows one permission dialog at a time; the next one is shown after the user
     * has responded to the current dialog.
     */
    private fun showNextPermissionDialog() {
        // Runs from viewModelScope on the main dispatcher. All four flows are reset
        // first, so a single dialog is visible afterwards. The order is fixed: notification,
        // battery, exact alarm, hibernation. An empty queue enables the default backup, which is
        // how the legacy path reaches it after a dialog.
        Timber.d("HomeViewModel: showNextPermissionDialog - Notification: $needsNotificationDialog, Battery: $needsBatteryOptDialog, ExactAlarm: $needsExactAlarmDialog, Hibernation: $needsHibernationDialog")

        // Reset flag so we can show the next dialog
        isShowingPermissionDialog = false

        // Clear all dialog flags before showing next one
        _shouldShowBatteryOptimization.value = false
        _shouldShowExactAlarmPermission.value = false
        _shouldShowNotificationPermission.value = false
        _shouldShowHibernationDialog.value = false

        // Priority order: Notification → Battery → Exact Alarm → Hibernation

        when {
            // 1. FIRST: Notification permission dialog
            needsNotificationDialog -> {
                Timber.d("HomeViewModel: Showing notification permission dialog")
                _shouldShowNotificationPermission.value = true
                isShowingPermissionDialog = true  // Mark that we're showing a dialog
                needsNotificationDialog = false
            }

            // 2. SECOND: Battery optimization dialog
            needsBatteryOptDialog -> {
                Timber.d("HomeViewModel: Showing battery optimization dialog")
                _shouldShowBatteryOptimization.value = true
                isShowingPermissionDialog = true  // Mark that we're showing a dialog
                needsBatteryOptDialog = false
            }

            // 3. THIRD: Exact alarm permission dialog
            needsExactAlarmDialog -> {
                // On Android 12+, skip the dialog if exact alarm scheduling already works
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S &&
                    AlarmPermissionHelper.verifyAlarmSchedulingCapability(context)
                ) {
                    // A queued exact-alarm dialog is skipped when scheduling already works. The
                    // flag is cleared before the recursive call, so the recursion stops after the
                    // hibernation step at most.
                    Timber.d("HomeViewModel: Exact alarm verified as working (possibly via battery optimization), skipping dialog")
                    needsExactAlarmDialog = false
                    // Skip and move to next dialog
                    showNextPermissionDialog()
                    return
                }

                Timber.d("HomeViewModel: Showing exact alarm permission dialog")
                _shouldShowExactAlarmPermission.value = true
                isShowingPermissionDialog = true
                needsExactAlarmDialog = false
            }

            // 4. FOURTH: Hibernation prevention dialog
            needsHibernationDialog -> {
                Timber.d("HomeViewModel: Showing hibernation prevention dialog")
                _shouldShowHibernationDialog.value = true
                isShowingPermissionDialog = true  // Mark that we're showing a dialog
                needsHibernationDialog = false
            }

            // No more dialogs - enable smart backup
            else -> {
                Timber.d("HomeViewModel: No more permission dialogs to show")
                // All permission dialogs completed, enable backup now
                enableDefaultBackup()
            }
        }
    }

    /**
     * Refresh permission states after OnResume.
     * The 500ms delay gives the system time to update the permission state.
     *
     * Also enables backup when battery optimization was granted from outside the app
     * (direct settings), not through the dialog flow.
     */
    fun refreshPermissionChecks() {
        Timber.d("HomeViewModel: Refreshing permission checks - notificationPermissionAsked: $notificationPermissionAsked")
        // Neither enableDefaultBackup nor checkPermissionsAndDialogs is awaited, because both
        // launch their own coroutines, so this call returns at once.
        viewModelScope.launch {
            // Small delay to ensure system has updated permission state
            kotlinx.coroutines.delay(500)

            // Immediately enable backup if battery optimization permission is now granted
            if (BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)) {
                Timber.d("HomeViewModel: Battery optimization permission granted during refresh, enabling default backup")
                enableDefaultBackup()
            }

            // Check if we need to show ANY dialogs or can enable smart backup
            checkPermissionsAndDialogs()
        }
    }

    /**
     * Initialize backup scheduling once permissions allow WorkManager scheduling.
     */
    fun initializeBackupScheduling() {
        viewModelScope.launch {
            try {
                Timber.e("HomeViewModel: initializeBackupScheduling() called")

                // Get permission state once
                val permissionState = backupPermissionManager.getPermissionState()
                // Nothing is scheduled until canScheduleWorkManager is true. The battery and
                // exact-alarm handlers reach this again through
                // checkAndInitializeBackupScheduling.
                backupPermissionManager.logPermissionStatus()

                // Don't schedule unless canScheduleWorkManager is true
                if (!permissionState.canScheduleWorkManager) {
                    Timber.e("HomeViewModel: Cannot schedule WorkManager yet - waiting for permission dialogs")
                    return@launch
                }

                // Check if already scheduled to prevent duplicate scheduling
                Timber.e("HomeViewModel: canScheduleWorkManager=true, checking if already scheduled...")
                // The stored flag makes the initial scheduling happen once. In this class only the
                // migration's resetWorkManagerScheduledFlag clears it.
                val alreadyScheduled = backupPermissionManager.isInitialWorkManagerScheduled()
                Timber.e("HomeViewModel: isInitialWorkManagerScheduled=$alreadyScheduled")
                if (alreadyScheduled) {
                    Timber.e("HomeViewModel: WorkManager already scheduled, skipping initialization")
                    return@launch
                }

                Timber.e("HomeViewModel: Proceeding to schedule WorkManager...")
                val isExemptFromBatteryOptimization = permissionState.hasBatteryOptimization
                val hasExplicitExactAlarmPermission = permissionState.hasExactAlarmPermission

                // Log current permission state for debugging
                Timber.d("HomeViewModel: Initializing backup scheduling")
                Timber.d("HomeViewModel: Battery optimization exempted: $isExemptFromBatteryOptimization")
                Timber.d("HomeViewModel: Exact alarm permission: $hasExplicitExactAlarmPermission")

                // Schedule with HybridBackupScheduler according to the enabled backup type
                val backupState = backupPreferenceSyncManager.getBackupState()

                // Smart backup wins when both modes are on; scheduled backup is used only when
                // smart is off.
                when {
                    backupState.smartBackupEnabled -> {
                        // Smart backup mode
                        hybridBackupScheduler.scheduleSmartBackup(true)
                        Timber.d("HomeViewModel: Smart backup enabled with HybridBackupScheduler (WorkManager)")
                    }
                    backupState.scheduledBackupEnabled -> {
                        // Scheduled backup mode
                        val hour = backupState.scheduledHour
                        val minute = backupState.scheduledMinute
                        hybridBackupScheduler.scheduleUserDefinedBackup(hour, minute, true)
                        // For example, hour 7 and minute 5 are logged as "7:05".
                        Timber.d("HomeViewModel: Scheduled backup enabled for $hour:${"%02d".format(minute)} with HybridBackupScheduler")
                    }
                    else -> {
                        // Nothing is scheduled here, so the flag below stays unset and a later
                        // call tries again.
                        Timber.d("HomeViewModel: No backup mode enabled, skipping scheduling")
                        return@launch
                    }
                }

                // Mark initial WorkManager as scheduled to prevent duplicates on OnResume
                backupPermissionManager.markInitialWorkManagerScheduled()

            } catch (e: Exception) {
                // The fallback retries only smart backup, so a scheduled-only setup is not retried
                // here. When nothing is scheduled, the flag stays unset and the next call tries
                // again.
                Timber.e(e, "HomeViewModel: Failed to initialize backup scheduling")

                // Fallback: schedule smart backup directly if it is enabled
                try {
                    val currentState = backupPreferenceSyncManager.getBackupState()
                    if (currentState.smartBackupEnabled) {
                        hybridBackupScheduler.scheduleSmartBackup(true)
                        backupPermissionManager.markInitialWorkManagerScheduled()
                    }
                } catch (fallbackError: Exception) {
                    Timber.e(fallbackError, "HomeViewModel: Fallback scheduling also failed")
                }
            }
        }
    }

    /**
     * Load notification count and update both _notificationCount and _uiState.
     */
    private fun loadNotificationCount() {
        // In this class only refreshNotificationCount calls this; init does not load the count.
        viewModelScope.launch {
            val count = getNotificationsCountUseCase().toInt()

            Timber.d("HomeViewModel: Received count from server: $count")

            // Update both independent and combined state
            _notificationCount.emit(count)
            // copy(count, false) is positional, so it depends on the order of the first two
            // parameters of HomeUiState's constructor.
            _uiState.update { it.copy(count, false) }
        }
    }

    /**
     * Refresh notification count after viewing NotificationScreen
     * so the bottom nav badge updates.
     */
    fun refreshNotificationCount() {
        Timber.d("HomeViewModel: Refreshing notification count")
        loadNotificationCount()
    }

}
