/*
 * Tracks the device's battery and power condition from system broadcasts and publishes it as
 * StateFlows, so callers can decide whether to pause or throttle backup work. initialize registers
 * a receiver and fills the state from the current sticky battery intent. After that, each
 * battery-changed broadcast is turned into a full BatteryState with stop and throttle decisions,
 * while the other broadcasts patch single fields. Plug and unplug events also start a debounce,
 * which publishes a confirmed charging flag only if the charging state still matches when it ends.
 * initialize and cleanup share a mutex and a registration flag, so they can be paired and
 * repeated.
 */
package com.obrono.gcloudbackup.power

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

@Singleton
class BatteryMonitor @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "BatteryMonitor"
        /**
         * The level thresholds are compared with <= in determineThrottleLevel, so a reading
         * exactly on a boundary falls into the heavier band; for example, 15% is treated as low,
         * not medium.
         */
        const val LOW_BATTERY_LEVEL = 15
        const val CRITICAL_BATTERY_LEVEL = 10
        const val MEDIUM_BATTERY_LEVEL = 30
        const val SAFE_BATTERY_LEVEL = 50
        const val CHARGING_STATE_DEBOUNCE_MS = 3_000L // 3 seconds debounce
        const val API_ANDROID_15 = Build.VERSION_CODES.VANILLA_ICE_CREAM
    }

    /**
     * Both system services are looked up when the singleton is constructed, so a missing service
     * fails injection itself instead of failing a later call.
     */
    private val powerManager = ContextCompat.getSystemService(context, PowerManager::class.java)
        ?: throw IllegalStateException("PowerManager not available")
    private val batteryManager = ContextCompat.getSystemService(context, BatteryManager::class.java)
        ?: throw IllegalStateException("BatteryManager not available")

    private val _batteryState = MutableStateFlow(BatteryState())
    val batteryState: StateFlow<BatteryState> = _batteryState

    /**
     * Stays null until initialize runs, so collectors can tell "not yet known" apart from a
     * confirmed false.
     */
    private val _confirmedChargingState = MutableStateFlow<Boolean?>(null)
    val confirmedChargingState: StateFlow<Boolean?> = _confirmedChargingState

    private var batteryReceiver: BroadcastReceiver? = null
    /**
     * Set only after receiver registration and both seeding steps succeed, and read or written
     * only under the mutex in initialize and cleanup.
     */
    private var isReceiverRegistered = false
    private var chargingDebounceJob: Job? = null
    /**
     * The SupervisorJob keeps one cancelled or failed debounce job from cancelling the scope, so
     * later debounces can still launch; cleanup cancels the pending job but not this scope.
     */
    private val debounceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Additional fields for comprehensive monitoring
    private var cachedBatterySaverThreshold: Int? = null
    /**
     * Holds the wall-clock time of the last settings read; a stale or missing cache entry makes
     * getBatterySaverThreshold read the settings again.
     */
    private var lastThresholdCheck: Long = 0
    private val thresholdCacheDuration = 300_000L // 5 minutes

    /**
     * The defaults (level 100, not charging, no stop) are what collectors see before the first
     * battery-changed intent is parsed.
     */
    data class BatteryState(
        val level: Int = 100,
        val isCharging: Boolean = false,
        val isPowerSaveMode: Boolean = false,
        val isLowBattery: Boolean = false,
        val isCriticalBattery: Boolean = false,
        val temperature: Float = 0f,
        val health: Int = BatteryManager.BATTERY_HEALTH_UNKNOWN,
        val voltage: Int = 0,
        val batterySaverThreshold: Int = LOW_BATTERY_LEVEL,
        val shouldStopBackup: Boolean = false,
        val shouldThrottle: Boolean = false,
        val throttleLevel: ThrottleLevel = ThrottleLevel.NONE,
        val batteryCapacityPercent: Int? = null,
        val cycleCount: Int? = null
    )

    /**
     * Declared from lightest to heaviest; determineThrottleLevel raises a level by exactly one
     * step per aggravating condition.
     */
    enum class ThrottleLevel {
        NONE,
        LIGHT,
        MODERATE,
        HEAVY,
        CRITICAL
    }

    /**
     * Calling this again does nothing once registration has succeeded. The order matters:
     * initializeConfirmedChargingState copies isCharging from the state that
     * checkInitialBatteryState has just filled. If registration throws, the flag stays false and
     * the exception reaches the caller.
     */
    suspend fun initialize() {
        mutex.withLock {
            if (!isReceiverRegistered) {
                registerBatteryReceiver()
                checkInitialBatteryState()
                initializeConfirmedChargingState()
                isReceiverRegistered = true
            }
        }
    }

    private fun registerBatteryReceiver() {
        try {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    when (intent.action) {
                        Intent.ACTION_BATTERY_CHANGED -> {
                            updateBatteryState(intent)
                        }
                        Intent.ACTION_BATTERY_LOW -> {
                            handleLowBattery()
                        }
                        Intent.ACTION_BATTERY_OKAY -> {
                            handleBatteryOkay()
                        }
                        Intent.ACTION_POWER_CONNECTED -> {
                            handlePowerConnected()
                        }
                        Intent.ACTION_POWER_DISCONNECTED -> {
                            handlePowerDisconnected()
                        }
                        PowerManager.ACTION_POWER_SAVE_MODE_CHANGED -> {
                            handlePowerSaveModeChanged()
                        }
                    }
                }
            }

            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_BATTERY_CHANGED)
                addAction(Intent.ACTION_BATTERY_LOW)
                addAction(Intent.ACTION_BATTERY_OKAY)
                addAction(Intent.ACTION_POWER_CONNECTED)
                addAction(Intent.ACTION_POWER_DISCONNECTED)
                addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
            }

            // Registered without a handler, so onReceive and every state update it triggers run on
            // the main thread.
            context.registerReceiver(receiver, filter)
            batteryReceiver = receiver
            Timber.d("BatteryMonitor: Battery receiver registered successfully")

        } catch (e: Exception) {
            Timber.e(e, "BatteryMonitor: Failed to register battery receiver")
            throw e
        }
    }

    private fun checkInitialBatteryState() {
        // Passing a null receiver registers nothing and just returns the last sticky
        // battery-changed intent; a null result leaves the state unchanged.
        val batteryIntent = context.registerReceiver(
            null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )
        batteryIntent?.let { updateBatteryState(it) }
    }

    private fun updateBatteryState(intent: Intent) {
        // Battery level
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Level is scaled to a percentage, for example 45 out of a scale of 50 gives 90. A missing
        // level or scale yields 100, which avoids any stop or throttle decision based on absent
        // data.
        val batteryPct = if (level >= 0 && scale > 0) {
            (level * 100) / scale
        } else {
            100
        }

        // Charging status
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // A full battery still on the charger counts as charging.
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL

        // Temperature in Celsius
        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f

        // Voltage in mV
        val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)

        // Battery health
        val health = intent.getIntExtra(
            BatteryManager.EXTRA_HEALTH,
            BatteryManager.BATTERY_HEALTH_UNKNOWN
        )

        // Additional battery info
        val isLowBattery = intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false)
        val isPowerSaveMode = powerManager.isPowerSaveMode

        // Get battery saver threshold (cached for performance)
        val batterySaverThreshold = getBatterySaverThreshold()

        // Critical battery check (more sensitive than low battery)
        val isCriticalBattery = batteryPct <= CRITICAL_BATTERY_LEVEL

        // Get API level 35+ specific battery health data
        val (batteryCapacityPercent, cycleCount) = if (Build.VERSION.SDK_INT >= API_ANDROID_15) {
            // Makes a second sticky-intent read inside getBatteryHealthData, separate from the
            // intent being parsed here.
            getBatteryHealthData()
        } else {
            // Below the version check, both health fields stay null.
            Pair(null, null)
        }

        // Determine throttling level
        val throttleLevel = determineThrottleLevel(
            batteryPct, isCharging, isPowerSaveMode, temperature
        )

        // Battery optimization logic
        val shouldStopBackup = when {
            // Critical battery without charging
            isCriticalBattery && !isCharging -> true
            // Low battery without charging
            batteryPct <= batterySaverThreshold && !isCharging -> true
            // Power saver with low battery
            isPowerSaveMode && batteryPct < LOW_BATTERY_LEVEL -> true
            // High temperature
            temperature > 45f -> true
            // Battery health issues
            health == BatteryManager.BATTERY_HEALTH_DEAD ||
            health == BatteryManager.BATTERY_HEALTH_OVERHEAT -> true
            else -> false
        }

        // Every field is rebuilt from the intent, which also replaces any isLowBattery or
        // isPowerSaveMode values patched earlier by the single-field handlers.
        val newState = BatteryState(
            level = batteryPct,
            isCharging = isCharging,
            isPowerSaveMode = isPowerSaveMode,
            isLowBattery = isLowBattery,
            isCriticalBattery = isCriticalBattery,
            temperature = temperature,
            health = health,
            voltage = voltage,
            batterySaverThreshold = batterySaverThreshold,
            shouldStopBackup = shouldStopBackup,
            shouldThrottle = throttleLevel != ThrottleLevel.NONE,
            throttleLevel = throttleLevel,
            batteryCapacityPercent = batteryCapacityPercent,
            cycleCount = cycleCount
        )

        // The previous value is captured before the overwrite, so only transitions, not every
        // broadcast, are logged below.
        val previousState = _batteryState.value
        _batteryState.value = newState

        // Log significant changes
        if (previousState.shouldStopBackup != newState.shouldStopBackup) {
            Timber.w("BatteryMonitor: Backup should ${if (newState.shouldStopBackup) "STOP" else "CONTINUE"} - " +
                    "Battery: ${newState.level}%, Charging: ${newState.isCharging}, " +
                    "PowerSave: ${newState.isPowerSaveMode}, Temp: ${newState.temperature}°C")
        }

        if (previousState.throttleLevel != newState.throttleLevel) {
            Timber.d("BatteryMonitor: Throttle level changed: ${previousState.throttleLevel} -> ${newState.throttleLevel}")
        }
    }

    /**
     * Computes a base level from the battery percentage, then raises it one step for power save
     * mode and one more for heat. For example, at 25%, not charging, power save on and 42 degrees:
     * MODERATE becomes HEAVY, and the heat step leaves HEAVY unchanged.
     */
    private fun determineThrottleLevel(
        batteryPct: Int,
        isCharging: Boolean,
        isPowerSaveMode: Boolean,
        temperature: Float
    ): ThrottleLevel {
        // Base throttling on battery level
        val baseThrottle = when {
            // Charging softens the two lowest bands by one step; above 15% the charging flag does
            // not change the base.
            batteryPct <= CRITICAL_BATTERY_LEVEL -> if (isCharging) ThrottleLevel.HEAVY else ThrottleLevel.CRITICAL
            batteryPct <= LOW_BATTERY_LEVEL -> if (isCharging) ThrottleLevel.MODERATE else ThrottleLevel.HEAVY
            batteryPct <= MEDIUM_BATTERY_LEVEL -> ThrottleLevel.MODERATE
            batteryPct <= SAFE_BATTERY_LEVEL -> ThrottleLevel.LIGHT
            else -> ThrottleLevel.NONE
        }

        // Charging above the medium level keeps the base throttling
        if (isCharging && batteryPct > MEDIUM_BATTERY_LEVEL) {
            // For example, charging at 40% returns LIGHT here, skipping both power-save and
            // temperature raises. Charging at 12% gives MODERATE and still goes through the raises
            // below.
            return baseThrottle
        }

        // Increase throttling if power save mode is active
        val finalThrottle = if (isPowerSaveMode) {
            // HEAVY and CRITICAL are not raised further by power save mode.
            when(baseThrottle) {
                ThrottleLevel.NONE -> ThrottleLevel.LIGHT
                ThrottleLevel.LIGHT -> ThrottleLevel.MODERATE
                ThrottleLevel.MODERATE -> ThrottleLevel.HEAVY
                else -> baseThrottle
            }
        } else {
            baseThrottle
        }

        // Raise light throttling levels for high temperature
        return if (temperature > 40f) {
            // Heat only lifts NONE and LIGHT; MODERATE and above pass through unchanged.
            when (finalThrottle) {
                ThrottleLevel.NONE -> ThrottleLevel.LIGHT
                ThrottleLevel.LIGHT -> ThrottleLevel.MODERATE
                else -> finalThrottle
            }
        } else {
            finalThrottle
        }
    }

    /**
     * Returns the cached value if it was read less than 300,000 ms ago; otherwise it reads the
     * settings and refreshes both the cache and its timestamp. A read that fails still caches the
     * fallback, so failures are retried at most once per interval.
     */
    private fun getBatterySaverThreshold(): Int {
        val currentTime = System.currentTimeMillis()

        // Return cached value if still valid
        cachedBatterySaverThreshold?.let { cached ->
            if (currentTime - lastThresholdCheck < thresholdCacheDuration) {
                return cached
            }
        }

        // Get threshold from system settings
        val threshold = try {
            val trigger = Settings.Global.getInt(
                context.contentResolver,
                "automatic_power_save_mode",
                0
            )

            // The trigger-level key is consulted only when "automatic_power_save_mode" reads 0,
            // including when it is absent. Any other value uses LOW_BATTERY_LEVEL.
            if (trigger == 0) {
                Settings.Global.getInt(
                    context.contentResolver,
                    "low_power_trigger_level",
                    LOW_BATTERY_LEVEL
                )
            } else {
                LOW_BATTERY_LEVEL
            }
        } catch (e: Exception) {
            Timber.e(e, "BatteryMonitor: Error getting battery saver threshold")
            LOW_BATTERY_LEVEL
        }

        // Cache the result
        cachedBatterySaverThreshold = threshold
        lastThresholdCheck = currentTime

        return threshold
    }

    private fun getBatteryHealthData(): Pair<Int?, Int?> {
        return if (Build.VERSION.SDK_INT >= API_ANDROID_15) {
            try {
                // A capacity of zero or below is reported as null rather than as a percentage.
                val capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                val batteryCapacityPercent = if (capacity > 0) capacity else null

                // The cycle count comes from a fresh sticky battery intent; a missing intent or
                // extra gives -1, which is then mapped to null.
                val cycleCount = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                    ?.getIntExtra(BatteryManager.EXTRA_CYCLE_COUNT, -1) ?: -1
                val cycles = if (cycleCount >= 0) cycleCount else null

                Pair(batteryCapacityPercent, cycles)
            } catch (e: Exception) {
                Timber.e(e, "BatteryMonitor: Error getting battery health data")
                Pair(null, null)
            }
        } else {
            Pair(null, null)
        }
    }

    /**
     * Only the isLowBattery flag changes here; shouldStopBackup and throttleLevel stay as they are
     * until the next battery-changed intent recomputes them.
     */
    private fun handleLowBattery() {
        Timber.w("BatteryMonitor: System reported LOW BATTERY")
        _batteryState.value = _batteryState.value.copy(isLowBattery = true)
    }

    private fun handleBatteryOkay() {
        Timber.d("BatteryMonitor: Battery level OK")
        _batteryState.value = _batteryState.value.copy(isLowBattery = false)
    }

    /**
     * The sticky intent is re-read first, so isCharging in the state already reflects the plug
     * event when the debounce later compares against it.
     */
    private fun handlePowerConnected() {
        Timber.d("BatteryMonitor: Power connected - starting debounce")
        // Update the actual battery state immediately
        checkInitialBatteryState()
        // But require stable connection before confirming
        startChargingDebounce(true)
    }

    private fun handlePowerDisconnected() {
        Timber.d("BatteryMonitor: Power disconnected - starting debounce")
        // Update the actual battery state immediately
        checkInitialBatteryState()
        // But require stable disconnection before confirming
        startChargingDebounce(false)
    }

    /**
     * Cancelling the previous job means only the last plug or unplug event within any 3-second
     * window can confirm. A quick connect then disconnect ends with only the disconnect being
     * checked.
     */
    private fun startChargingDebounce(isCharging: Boolean) {
        // Cancel previous job
        chargingDebounceJob?.cancel()

        Timber.d("BatteryMonitor: Starting charging debounce for state: $isCharging")

        // Start new debounce job
        chargingDebounceJob = debounceScope.launch {
            try {
                delay(CHARGING_STATE_DEBOUNCE_MS)

                // Verify the state is still the same
                val currentState = _batteryState.value.isCharging
                // If a battery-changed intent reports a different charging state during the delay,
                // the confirmed flag keeps its old value.
                if (currentState == isCharging) {
                    Timber.d("BatteryMonitor: ✓ Charging state CONFIRMED after debounce: $isCharging")
                    _confirmedChargingState.value = isCharging
                } else {
                    Timber.d("BatteryMonitor: Charging state changed during debounce, ignoring: expected $isCharging, got $currentState")
                }
            } catch (e: Exception) {
                Timber.d("BatteryMonitor: Charging debounce cancelled")
            }
        }
    }

    /**
     * The first value is published without a delay, so confirmedChargingState is non-null as soon
     * as initialize returns.
     */
    private fun initializeConfirmedChargingState() {
        // Initialize with current state (no debounce for initial state)
        val initialState = _batteryState.value.isCharging
        _confirmedChargingState.value = initialState
        Timber.d("BatteryMonitor: Initialized confirmed charging state: $initialState")
    }

    /**
     * Only the power-save flag is patched; the throttle level and stop decision that depend on it
     * are recomputed on the next battery-changed intent.
     */
    private fun handlePowerSaveModeChanged() {
        val isPowerSave = powerManager.isPowerSaveMode
        Timber.d("BatteryMonitor: Power save mode changed: $isPowerSave")
        _batteryState.value = _batteryState.value.copy(isPowerSaveMode = isPowerSave)
    }

    /**
     * Guards only initialize and cleanup; the broadcast handlers and debounce jobs update the
     * flows without taking it.
     */
    private val mutex = Mutex()

    /**
     * Does nothing to the receiver if initialize never succeeded. The registration fields are
     * cleared even when unregistering throws, so a later initialize registers a fresh receiver.
     * The published state flows keep their last values.
     */
    suspend fun cleanup() {
        mutex.withLock {
            // Cancel any pending debounce jobs
            chargingDebounceJob?.cancel()
            chargingDebounceJob = null

            val receiver = batteryReceiver
            if (isReceiverRegistered && receiver != null) {
                try {
                    context.unregisterReceiver(receiver)
                    batteryReceiver = null
                    isReceiverRegistered = false
                    Timber.d("BatteryMonitor: Battery receiver unregistered successfully")
                } catch (e: Exception) {
                    Timber.e(e, "BatteryMonitor: Error unregistering battery receiver")
                    // Reset state even if unregistration failed
                    isReceiverRegistered = false
                    batteryReceiver = null
                }
            }
        }
    }

    // ========== TEST METHODS ==========

    /**
     * Simulate power connected event (for testing only)
     */
    fun simulatePowerConnected() {
        // Sets isCharging directly, without reading the sticky intent. The next real
        // battery-changed broadcast overwrites it, which can make the pending debounce find a
        // mismatch.
        Timber.d("BatteryMonitor: [TEST] Simulating power connected")
        _batteryState.value = _batteryState.value.copy(isCharging = true)
        startChargingDebounce(true)
    }

    /**
     * Simulate power disconnected event (for testing only)
     */
    fun simulatePowerDisconnected() {
        // Mirrors simulatePowerConnected: the debounce confirms false only if nothing resets
        // isCharging to true within 3 seconds.
        Timber.d("BatteryMonitor: [TEST] Simulating power disconnected")
        _batteryState.value = _batteryState.value.copy(isCharging = false)
        startChargingDebounce(false)
    }
}
