package com.obrono.gcloudbackup.presentation.auth.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.scheduler.BackupPermissionManager
import com.obrono.gcloudbackup.util.AlarmPermissionHelper
import com.obrono.gcloudbackup.util.BatteryOptimizationHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

open class PermissionWizardViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val backupPermissionManager: BackupPermissionManager,

    ) : ViewModel() {

    /**
     * Step index kept in 0..5: 1 notification, 2 exact alarm, 3 battery optimization, 4
     * hibernation, 5 completion.
     */
    private val _currentStep = MutableStateFlow(0)
    val currentStep: StateFlow<Int> = _currentStep.asStateFlow()

    // Simple checking state for UI feedback only
    private val _isCheckingPermission = MutableStateFlow(false)
    val isCheckingPermission: StateFlow<Boolean> = _isCheckingPermission.asStateFlow()

    // Track permission results locally
    private val _permissionResults = MutableStateFlow(PermissionResults())
    val permissionResults: StateFlow<PermissionResults> = _permissionResults.asStateFlow()

    /**
     * Flags start false and become true only after a check saw the grant or the platform does not
     * require it; tryScheduleTestAlarm is the only place that sets one back to false.
     */
    data class PermissionResults(
        val notificationGranted: Boolean = false,
        val exactAlarmGranted: Boolean = false,
        val batteryOptimizationDisabled: Boolean = false,
        val hibernationPrevented: Boolean = false
    )

    init {
        Timber.d("PermissionWizardViewModel: Initialized")

        // Mark app as launched
        viewModelScope.launch {
            // Runs on every creation of this view model, not only the first.
            setPreferenceUseCase("is_first_launch", false)
        }
    }

    fun nextStep() {
        val current = _currentStep.value
        val nextStep = getNextValidStep(current)
        _currentStep.value = nextStep
        Timber.d("PermissionWizardViewModel: Moving from step $current to step $nextStep")
    }

    private fun getNextValidStep(currentStep: Int): Int {
        // Skip logic: determine the next valid step based on current step and permission states
        return when (currentStep) {
            0 -> {
                // Step 1/5 -> Step 2/5: Skip notification permission step (API < 33)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // Recurses once with step 1, which always yields 2, so on API 32 and below the
                    // wizard goes straight from 0 to 2.
                    getNextValidStep(1) // Continue to next step
                } else {
                    1 // Go to notification permission step
                }
            }

            1 -> {
                // Step 2/5 -> Step 3/5: Always go to exact alarm step (user controlled)
                2 // Always go to exact alarm permission step
            }

            2 -> {
                // Step 3/5 -> check if exact alarm was just granted via battery optimization
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val context = this.context
                    val alarmManager =
                        context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
                    // A grant made on this exact-alarm step also makes this true, so step 3 is
                    // skipped whenever exact alarms are allowed by the time nextStep runs, not
                    // only after a battery exemption.
                    if (alarmManager.canScheduleExactAlarms()) {
                        // Exact alarm already granted (possibly via battery optimization exemption)
                        // Skip to hibernation prevention step
                        Timber.d("PermissionWizardViewModel: Exact alarm already granted (possibly via battery optimization), skipping to hibernation")
                        4
                    } else {
                        // Go to battery optimization
                        3
                    }
                } else {
                    // Below API 31 there is no exact-alarm grant to check, so the battery
                    // optimization step 3 is always skipped here.
                    4 // Go to hibernation prevention for older Android versions
                }
            }

            3 -> 4 // Battery optimization -> Hibernation prevention
            // Any step of 5 or more maps to 5, so nextStep on the completion step leaves it there.
            4 -> 5 // Hibernation prevention -> Completion
            else -> 5 // Completion
        }
    }

    fun previousStep() {
        // Steps back one at a time without the skip rules of getNextValidStep, so it can land on a
        // step nextStep passed over, such as step 1 below API 33.
        if (_currentStep.value > 0) {
            _currentStep.value = _currentStep.value - 1
        }
    }

    /**
     * Request notification permission with simple launcher and verification
     */
    fun requestNotificationPermission(onRequestPermission: () -> Unit) {
        Timber.d("PermissionWizardViewModel: Requesting notification permission")

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Timber.d("PermissionWizardViewModel: Android version < 13, notification permission not needed")
            // Below API 33 POST_NOTIFICATIONS is not a runtime permission, so it counts as
            // granted.
            _permissionResults.value =
                _permissionResults.value.copy(notificationGranted = true)
            nextStep()
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Let the launcher handle the permission request directly in the Composable
            onRequestPermission()

            viewModelScope.launch {
                _isCheckingPermission.value = true

                // Give some time for the permission dialog to be processed
                delay(500)

                // Check if permission was granted
                var attempts = 0
                val maxAttempts = 10

                // With the 500 ms lead-in this polls for about 5.5 s at most: 500 + 10 × 500 ms.
                while (attempts < maxAttempts) {
                    val granted = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED

                    if (granted) {
                        Timber.d("PermissionWizardViewModel: Notification permission granted")
                        _permissionResults.value =
                            _permissionResults.value.copy(notificationGranted = true)
                        // Cleared before the 500 ms pause so the indicator stops while the granted
                        // state shows; the clear after the loop covers the timeout path.
                        _isCheckingPermission.value = false

                        // Shorter delay for permission grant to reduce waiting time
                        delay(500)
                        break
                    }

                    // Wait before next check
                    delay(500)
                    attempts++
                }

                _isCheckingPermission.value = false

                // A grant breaks out with attempts below maxAttempts, so this test alone tells a
                // timeout from a grant. On timeout the step is left unchanged and the user must
                // request again or skip.
                if (attempts >= maxAttempts) {
                    Timber.d("PermissionWizardViewModel: Notification permission not granted")
                    return@launch
                }

                nextStep()
            }
        } else {
            _permissionResults.value =
                _permissionResults.value.copy(notificationGranted = true)
            nextStep()
        }
    }

    /**
     * Request exact alarm permission with proper delay and verification
     */
    fun requestExactAlarmPermission(context: Context, onOpenSettings: () -> Unit) {
        Timber.d("PermissionWizardViewModel: Requesting exact alarm permission")

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Timber.d("PermissionWizardViewModel: Android version < 12, exact alarm permission not needed")
            // Below API 31 there is no exact-alarm grant to ask for, so it counts as granted.
            _permissionResults.value = _permissionResults.value.copy(exactAlarmGranted = true)
            nextStep()
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Uses the caller's context parameter, which shadows the injected application context.
            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
            if (!alarmManager.canScheduleExactAlarms()) {
                // Open settings
                onOpenSettings()

                // Start checking with proper delay
                viewModelScope.launch {
                    _isCheckingPermission.value = true

                    // Give user time to reach the settings screen
                    delay(1000)

                    // Wait for user to potentially grant permission - check multiple times
                    var attempts = 0
                    val maxAttempts = 20
                    val delayBetweenAttempts = 500L  // 500ms between attempts

                    // Total wait is up to 11 s: 1000 ms lead-in plus 20 × 500 ms.
                    while (attempts < maxAttempts) {
                        val granted = AlarmPermissionHelper.canScheduleExactAlarms(context)

                        if (granted) {
                            Timber.d("PermissionWizardViewModel: Exact alarm permission granted")
                            _permissionResults.value =
                                _permissionResults.value.copy(exactAlarmGranted = true)
                            _isCheckingPermission.value = false

                            // Give user feedback before continuing
                            delay(500)
                            break
                        }

                        // Wait before next check
                        delay(delayBetweenAttempts)
                        attempts++
                    }

                    _isCheckingPermission.value = false

                    if (attempts >= maxAttempts) {
                        Timber.d("PermissionWizardViewModel: Exact alarm permission not granted")
                        return@launch
                    }

                    // After a successful check, automatically move to next step
                    nextStep()
                }
            } else {
                _permissionResults.value = _permissionResults.value.copy(exactAlarmGranted = true)
                nextStep()
            }
        } else {
            _permissionResults.value = _permissionResults.value.copy(exactAlarmGranted = true)
            nextStep()
        }
    }

    /**
     * Simple check for battery optimization settings - matches other permission patterns
     */
    fun requestBatteryOptimization(context: Context, onOpenSettings: () -> Unit) {
        Timber.d("PermissionWizardViewModel: Requesting battery optimization exemption")

        val powerManager =
            context.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
        if (!powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
            // Open settings
            onOpenSettings()

            // Start checking with simple logic like other permissions
            viewModelScope.launch {
                _isCheckingPermission.value = true

                // Give user time to reach the settings screen
                delay(1000)

                // Wait for user to potentially change settings - simple loop like other permissions
                var attempts = 0
                val maxAttempts = 20  // Same as other permissions
                val delayBetweenAttempts = 500L  // Same as other permissions

                // Same 11 s bound as the exact-alarm poll. batteryOptimizationDisabled is recorded
                // only when this loop sees the exemption.
                while (attempts < maxAttempts) {
                    // Simple check: just use the existing helper
                    val isDisabled =
                        BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)

                    if (isDisabled) {
                        // User successfully disabled battery optimization
                        Timber.d("PermissionWizardViewModel: Battery optimization disabled")
                        // The exemption is recorded first, then
                        // testAlarmCapabilityAfterBatteryOptimization may also set
                        // exactAlarmGranted, both before nextStep runs.
                        _permissionResults.value =
                            _permissionResults.value.copy(batteryOptimizationDisabled = true)

                        // Test if this enables exact alarm scheduling - consolidated logic
                        testAlarmCapabilityAfterBatteryOptimization()

                        _isCheckingPermission.value = false

                        // Give user feedback before moving on
                        delay(500)
                        break
                    }

                    // Wait before next check
                    delay(delayBetweenAttempts)
                    attempts++
                }

                _isCheckingPermission.value = false

                if (attempts >= maxAttempts) {
                    Timber.d("PermissionWizardViewModel: Battery optimization not disabled")
                    return@launch
                }

                // Automatically move to next step
                nextStep()
            }
        } else {
            // Already disabled, check alarm capability
            _permissionResults.value = _permissionResults.value.copy(batteryOptimizationDisabled = true)
            // Runs before nextStep so exactAlarmGranted is already updated if the exemption made
            // exact alarms available.
            testAlarmCapabilityAfterBatteryOptimization()
            nextStep()
        }
    }

    /**
     * Complete wizard and reset dialog flags
     */
    suspend fun completeWizard() {
        Timber.d("PermissionWizardViewModel: Starting wizard completion")

        // Read once, so result changes made after this point are not seen by the rest of
        // completion.
        val results = _permissionResults.value

        // Reset dialog flags for permissions that were granted
        if (results.exactAlarmGranted) {
            // The same markExactAlarmDialogShown(false) call is made when this step is skipped.
            backupPermissionManager.markExactAlarmDialogShown(false)
        }

        if (results.batteryOptimizationDisabled) {
            backupPermissionManager.markBatteryOptDialogShown(false)
        }

        // Mark first run as completed
        backupPermissionManager.markFirstRunCompleted()

        // Mark the wizard as completed
        setPreferenceUseCase("permission_wizard_completed", true)
        Timber.d("PermissionWizardViewModel: Set PERMISSION_WIZARD_COMPLETED = true")

        // Set the persistent flag for the first session after wizard completion
        setPreferenceUseCase("first_session_after_wizard", true)
        Timber.d("PermissionWizardViewModel: Set FIRST_SESSION_AFTER_WIZARD = true")

        // Reset hibernation prevention dialog flag if it was granted
        if (results.hibernationPrevented) {
            backupPermissionManager.markHibernationDialogShown(false)
        }

        // If all critical permissions granted, enable smart backup
        val allCriticalPermissionsGranted = results.notificationGranted &&
                results.exactAlarmGranted &&
                results.batteryOptimizationDisabled &&
                results.hibernationPrevented

        // Each flag is set only by a request path that saw the grant; the skip functions never set
        // one, so skipping any step leaves smart_backup_enabled unwritten here.
        if (allCriticalPermissionsGranted) {
            Timber.d("PermissionWizardViewModel: All permissions granted, enabling smart backup")
            setPreferenceUseCase(
                "smart_backup_enabled",
                true
            )
        } else {
            Timber.d("PermissionWizardViewModel: Some permissions missing - Notification: ${results.notificationGranted}, ExactAlarm: ${results.exactAlarmGranted}, BatteryOpt: ${results.batteryOptimizationDisabled}, Hibernation: ${results.hibernationPrevented}")
        }

        Timber.d("PermissionWizardViewModel: Wizard completion finished")
    }

    /**
     * Skip notification permission and mark as skipped
     */
    fun skipNotificationPermission() {
        Timber.d("PermissionWizardViewModel: Skipping notification permission")
        viewModelScope.launch {
            // Set the session flag for the home notification prompt
            setPreferenceUseCase("home_notification_permission_dont_show_again_this_run", true)
            Timber.d("PermissionWizardViewModel: Set HOME_NOTIFICATION_PERMISSION_DONT_SHOW_AGAIN_THIS_RUN = true")
            // The step advances only after the preference write has completed.
            nextStep()
        }
    }

    /**
     * Skip exact alarm permission and mark as shown in session
     */
    fun skipExactAlarmPermission() {
        Timber.d("PermissionWizardViewModel: Skipping exact alarm permission")
        viewModelScope.launch {
            // nextStep runs only after this call returns inside the coroutine, so the step changes
            // after the flag write.
            backupPermissionManager.markExactAlarmDialogShown(false)
            nextStep()
        }
    }

    /**
     * Skip battery optimization and mark as shown in session
     */
    fun skipBatteryOptimization() {
        Timber.d("PermissionWizardViewModel: Skipping battery optimization")
        viewModelScope.launch {
            backupPermissionManager.markBatteryOptDialogShown(false)
            nextStep()
        }
    }

    /**
     * Request hibernation prevention permission with proper verification
     */
    fun requestHibernationPrevention(context: Context, onOpenSettings: () -> Unit) {
        Timber.d("PermissionWizardViewModel: Requesting hibernation prevention")

        viewModelScope.launch {
            // Check if hibernation prevention is already granted
            val isMissing = backupPermissionManager.isHibernationPreventionMissing()

            // When prevention is already in place, settings are never opened and the step advances
            // at once.
            if (!isMissing) {
                Timber.d("PermissionWizardViewModel: Hibernation already prevented")
                _permissionResults.value = _permissionResults.value.copy(hibernationPrevented = true)
                nextStep()
                return@launch
            }

            // Open hibernation prevention settings
            Timber.d("PermissionWizardViewModel: Opening hibernation settings for user interaction")
            onOpenSettings()

            _isCheckingPermission.value = true

            // Give user time to interact with settings
            delay(1000)

            // Wait for user to potentially grant permission - check periodically for longer
            _isCheckingPermission.value = true

            // Give user time to interact with settings
            delay(1000)

            var attempts = 0
            val maxAttempts = 20  // 10 seconds
            val delayBetweenAttempts = 500L

            // Settings are opened, then two 1000 ms waits pass before the first check, so the
            // bound here is 2 s + 20 × 500 ms = 12 s.
            while (attempts < maxAttempts) {
                val isMissing = backupPermissionManager.isHibernationPreventionMissing()
                if (!isMissing) {
                    Timber.d("PermissionWizardViewModel: Hibernation prevention granted")
                    _permissionResults.value = _permissionResults.value.copy(hibernationPrevented = true)
                    _isCheckingPermission.value = false

                    // Give user feedback before moving to next step
                    delay(500)
                    break
                }

                delay(delayBetweenAttempts)
                attempts++
            }

            _isCheckingPermission.value = false

            if (attempts >= maxAttempts) {
                Timber.d("PermissionWizardViewModel: Hibernation prevention not granted")
                return@launch
            }

            // Move to next step after a successful check
            nextStep()
        }
    }

    /**
     * Skip hibernation prevention and mark as skipped
     */
    fun skipHibernationPrevention() {
        Timber.d("PermissionWizardViewModel: Skipping hibernation prevention")
        viewModelScope.launch {
            backupPermissionManager.markHibernationDialogShown(false)
            nextStep()
        }
    }

    /**
     * Test if exact alarm scheduling is possible after battery optimization changes
     * Only called when specifically checking after battery optimization changes
     */
    private fun testAlarmCapabilityAfterBatteryOptimization() {
        // Below API 31 nothing is checked and exactAlarmGranted keeps its value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager

            // Check whether exact alarm scheduling is allowed
            val canScheduleExact = alarmManager.canScheduleExactAlarms()

            Timber.d("PermissionWizardViewModel: Testing alarm capability after battery optimization - canScheduleExactAlarms: $canScheduleExact")

            if (canScheduleExact) {
                _permissionResults.value = _permissionResults.value.copy(exactAlarmGranted = true)
                Timber.d("PermissionWizardViewModel: Battery optimization enabled exact alarm scheduling!")

                // Additional test: Try scheduling an actual test alarm
                tryScheduleTestAlarm()
            }
        }
    }

    /**
     * Try to schedule an actual test alarm to verify exact alarm scheduling works
     */
    private fun tryScheduleTestAlarm() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val alarmManager =
                    context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
                val testIntent = android.content.Intent(context, PermissionWizardViewModel::class.java).apply {
                    action = "TEST_ALARM_PERMISSION"
                }
                // The fixed request code 999999 with the same Intent yields a matching
                // PendingIntent, which lets the cancel below remove this alarm. FLAG_IMMUTABLE is
                // needed because API 31 and up require a mutability flag.
                val testPendingIntent = android.app.PendingIntent.getBroadcast(
                    context,
                    999999, // Use a unique test ID
                    testIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
                )

                // Try to schedule an exact alarm 1 hour in the future (test only)
                alarmManager.setExactAndAllowWhileIdle(
                    android.app.AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + (60 * 60 * 1000),
                    // 1 hour from now
                    testPendingIntent
                )

                // Immediately cancel the test alarm
                alarmManager.cancel(testPendingIntent)

                Timber.d("PermissionWizardViewModel: Test alarm scheduled and cancelled successfully - permission is working")
            }
        } catch (e: SecurityException) {
            // On API 31 and up setExactAndAllowWhileIdle throws SecurityException when exact
            // alarms are not allowed, so this path clears exactAlarmGranted even though
            // canScheduleExactAlarms reported true.
            Timber.e(
                e,
                "PermissionWizardViewModel: Failed to schedule test alarm - permission not actually working"
            )
            _permissionResults.value = _permissionResults.value.copy(exactAlarmGranted = false)
        } catch (e: Exception) {
            // Any other failure is only logged and leaves exactAlarmGranted as it was.
            Timber.e(e, "PermissionWizardViewModel: Unexpected error testing alarm permission")
        }
    }
}
