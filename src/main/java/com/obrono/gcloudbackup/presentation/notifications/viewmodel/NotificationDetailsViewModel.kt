/*
 * Tracks how much time a notification's dynamic offer has left and publishes it to the screen as
 * NotificationDetailsUiState through a read-only StateFlow. All times are Unix seconds: each
 * helper reads System.currentTimeMillis() divided by 1000 and compares it with the offer's
 * validityPeriod, which is treated as the expiry instant. startCountdownTimer runs a coroutine
 * that calls updateTimerState once a second and then asks isOfferExpired whether to stop.
 * countdownJob is the one shared handle to that coroutine, so a restart or onCleared cancels the
 * previous loop. The private test and debug methods build DynamicOffer values and pass them
 * through updateTimerState, logging the arithmetic.
 */
package com.obrono.gcloudbackup.presentation.notifications.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.usecase.notification.GetNotificationsUseCase
import com.obrono.gcloudbackup.presentation.notifications.model.DynamicOffer
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NotificationDetailsViewModel @Inject constructor(
    private val getNotificationsUseCase: GetNotificationsUseCase,
) : ViewModel() {

    /**
     * Every state change goes through update with copy, so fields the timer does not touch, such
     * as notification and error, keep their values.
     */
    private val _uiState = MutableStateFlow(NotificationDetailsUiState())
    val uiState: StateFlow<NotificationDetailsUiState> = _uiState.asStateFlow()

    /**
     * Null until a countdown starts; at most one countdown coroutine is meant to run, and this
     * handle lets it be replaced or stopped.
     */
    private var countdownJob: Job? = null

    /**
     * A missing offer counts as expired, so the countdown loop stops instead of ticking with
     * nothing to count down.
     */
    private fun isOfferExpired(dynamicOffer: DynamicOffer?): Boolean {
        if (dynamicOffer == null) {
            Log.d("NotificationDetails", "isOfferExpired: No dynamic offer - returning true")
            return true
        }

        // Integer division drops the milliseconds; validityPeriod must be in seconds, or every
        // comparison below is off by a factor of 1000.
        val currentTimestamp = System.currentTimeMillis() / 1000
        val endTimestamp = dynamicOffer.validityPeriod

        Log.d("NotificationDetails", "=== isOfferExpired CHECK ===")
        Log.d("NotificationDetails", "Current timestamp: $currentTimestamp")
        Log.d("NotificationDetails", "Validity period (expiry timestamp): $endTimestamp")

        // Equality counts as expired: with expiry 1000 and now 1000 the result is true, matching
        // the remainingSeconds <= 0 rule in updateTimerState.
        val isExpired = endTimestamp <= currentTimestamp
        val remainingSeconds = endTimestamp - currentTimestamp

        Log.d("NotificationDetails", "Remaining time: $remainingSeconds seconds")
        Log.d("NotificationDetails", "Is expired: $isExpired")

        return isExpired
    }

    /**
     * Builds the same wording as updateTimerState from a bare timestamp, without touching the UI
     * state.
     */
    private fun getExpiryTimeText(expiryTimestamp: Long): String {
        // A zero timestamp means no expiry and yields an empty text, not "Expired".
        if (expiryTimestamp == 0L) return ""

        val currentTimestamp = System.currentTimeMillis() / 1000
        // Strictly greater, so at the exact expiry second this falls through and reports 0
        // minutes.
        if (currentTimestamp > expiryTimestamp) return "Expired"

        val remainingSeconds = expiryTimestamp - currentTimestamp

        // Integer division floors: 3600 seconds gives 60 minutes, 3599 gives 59, and 5400 gives 1
        // hour, not 1.5.
        return if (remainingSeconds <= 3600) { // 1 hour or less
            val minutes = remainingSeconds / 60
            "Offer expires in $minutes minutes"
        } else {
            val hours = remainingSeconds / 3600
            "Offer expires in $hours hours"
        }
    }

    /**
     * Recomputes everything from the clock on each call, so repeated ticks never accumulate drift;
     * the result is written to _uiState and then read back for logging.
     */
    private fun updateTimerState(dynamicOffer: DynamicOffer) {
        Log.d("NotificationDetails", "=== updateTimerState CALLED ===")

        val currentTimestamp = System.currentTimeMillis() / 1000  // ✅ Calculate fresh timestamp each call
        val expiryTimestamp = dynamicOffer.validityPeriod

        Log.d("NotificationDetails", "Fresh current timestamp: $currentTimestamp")
        Log.d("NotificationDetails", "Validity period (expiry timestamp): $expiryTimestamp")
        Log.d("NotificationDetails", "Current time readable: ${Date(currentTimestamp * 1000)}")
        Log.d("NotificationDetails", "Expiry time readable: ${Date(expiryTimestamp * 1000)}")

        // ✅ Calculate remaining time in seconds
        val remainingSeconds = expiryTimestamp - currentTimestamp
        // Zero or negative remaining time selects the expired branch, which also zeroes the
        // counters and hides the timer.
        val isExpired = remainingSeconds <= 0

        Log.d("NotificationDetails", "=== EXACT CALCULATION ===")
        Log.d("NotificationDetails", "Calculation: $expiryTimestamp - $currentTimestamp = $remainingSeconds seconds")
        Log.d("NotificationDetails", "Remaining time: $remainingSeconds seconds")

        // ✅ Time calculations (all in seconds first)
        val remainingMinutes = remainingSeconds / 60
        // These are totals, not clock parts: 5400 seconds gives 90 minutes and 1 hour, and the
        // branch below picks which one the text uses.
        val remainingHours = remainingSeconds / 3600  // ✅ 3600 seconds = 1 hour
        val remainingDays = remainingSeconds / 86400  // ✅ 86400 seconds = 1 day

        Log.d("NotificationDetails", "Precise calculations:")
        Log.d("NotificationDetails", "  Total minutes: $remainingMinutes")
        Log.d("NotificationDetails", "  Total hours (exact): ${remainingSeconds / 3600.0}")
        Log.d("NotificationDetails", "  Total hours (rounded): $remainingHours")
        Log.d("NotificationDetails", "  Days: $remainingDays")
        Log.d("NotificationDetails", "Is expired: $isExpired")

        // Both branches set all five timer fields, so no value from an earlier tick is left
        // behind.
        if (isExpired) {
            Log.d("NotificationDetails", "=== SETTING EXPIRED STATE ===")
            _uiState.update {
                it.copy(
                    isExpired = true,
                    remainingTimeText = "Expired",
                    showCountdownTimer = false,
                    remainingMinutes = 0L,
                    remainingHours = 0L,
                    isInMinutes = false
                )
            }
        } else {
            // The one-hour boundary uses minutes: 3600 seconds shows "60 minutes", 3601 shows "1
            // hours"; under a minute shows "0 minutes".
            val isInMinutes = remainingSeconds <= 3600

            Log.d("NotificationDetails", "=== SETTING ACTIVE STATE ===")
            Log.d("NotificationDetails", "isInMinutes check: $remainingSeconds <= 3600 = $isInMinutes")
            Log.d("NotificationDetails", "Minutes calculation: $remainingSeconds / 60 = $remainingMinutes")
            Log.d("NotificationDetails", "Hours calculation: $remainingSeconds / 3600 = $remainingHours")

            // Text is built from the same values stored in remainingMinutes and remainingHours, so
            // the string and the numeric fields agree.
            val timerText = if (isInMinutes) {
                "Offer expires in $remainingMinutes minutes"
            } else {
                "Offer expires in $remainingHours hours"
            }

            Log.d("NotificationDetails", "Selected timer text: '$timerText'")

            _uiState.update {
                it.copy(
                    isExpired = false,
                    remainingTimeText = timerText,
                    showCountdownTimer = true,
                    remainingMinutes = remainingMinutes,
                    remainingHours = remainingHours,
                    isInMinutes = isInMinutes
                )
            }

            Log.d("NotificationDetails", "=== UI STATE UPDATE COMPLETED ===")
            Log.d("NotificationDetails", "Set remainingMinutes: $remainingMinutes")
            Log.d("NotificationDetails", "Set remainingHours: $remainingHours")
            Log.d("NotificationDetails", "Set isInMinutes: $isInMinutes")
            Log.d("NotificationDetails", "Set isExpired: false")
            Log.d("NotificationDetails", "Set remainingTimeText: '$timerText'")
        }

        // ✅ Log the final state after update
        val currentState = _uiState.value
        // The value read back comes from the same StateFlow just updated, so these lines log what
        // collectors will see.
        Log.d("NotificationDetails", "=== FINAL STATE VERIFICATION ===")
        Log.d("NotificationDetails", "Final isExpired: ${currentState.isExpired}")
        Log.d("NotificationDetails", "Final remainingHours: ${currentState.remainingHours}")
        Log.d("NotificationDetails", "Final remainingMinutes: ${currentState.remainingMinutes}")
        Log.d("NotificationDetails", "Final isInMinutes: ${currentState.isInMinutes}")
        Log.d("NotificationDetails", "Final remainingTimeText: '${currentState.remainingTimeText}'")
    }

    /**
     * The offer is captured once; later ticks use its validityPeriod and only the current time
     * changes.
     */
    private fun startCountdownTimer(dynamicOffer: DynamicOffer) {
        Log.d("NotificationDetails", "=== STARTING COUNTDOWN TIMER ===")

        // Cancelling first stops an older loop from writing to the same state alongside the new
        // one.
        countdownJob?.cancel()
        // Runs in viewModelScope, so the loop also ends when the ViewModel is cleared, even
        // without the explicit cancel.
        countdownJob = viewModelScope.launch {
            while (true) {
                Log.d("NotificationDetails", "Timer tick - updating timer state...")
                updateTimerState(dynamicOffer)

                // Stop timer if expired
                if (isOfferExpired(dynamicOffer)) {
                    Log.d("NotificationDetails", "Offer expired - stopping countdown timer")
                    break
                }

                // delay suspends without blocking and is a cancellation point, so cancel() takes
                // effect here between ticks.
                delay(1000) // Update every second
            }
        }
    }

    // ✅ Cleanup when ViewModel is destroyed
    override fun onCleared() {
        // Cancels the loop directly, on top of the viewModelScope cancellation.
        super.onCleared()
        countdownJob?.cancel()
    }

    /**
     * Builds an offer 86400 seconds ahead, so updateTimerState takes the active branch with about
     * 24 hours and 1440 minutes left.
     */
    private fun testTimestampCalculation() {
        Log.d("NotificationDetails", "=== TESTING TIMESTAMP CALCULATION ===")

        // ✅ Test with a known timestamp
        val currentTimestamp = System.currentTimeMillis() / 1000
        Log.d("NotificationDetails", "Current timestamp: $currentTimestamp")

        // ✅ Create future timestamp (24 hours from now = 86400 seconds)
        val futureTimestamp = currentTimestamp + 86400 // Add 24 hours
        Log.d("NotificationDetails", "Test future timestamp (24h): $futureTimestamp")

        // Only validityPeriod affects the timer; the title and description are carried along only
        // for the log output.
        val testDynamicOffer = DynamicOffer(
            offerTitle = "Test Offer",
            offerDescription = "Test Description",
            validityPeriod = futureTimestamp
        )

        Log.d("NotificationDetails", "Testing with DynamicOffer: $testDynamicOffer")
        updateTimerState(testDynamicOffer)
    }

    // ✅ Test 2: Test with expired notification
    private fun testExpiredNotification() {
        // Puts expiry 86400 seconds in the past, so remainingSeconds is about -86400 and the
        // expired branch runs.
        Log.d("NotificationDetails", "=== TESTING EXPIRED NOTIFICATION ===")

        val currentTimestamp = System.currentTimeMillis() / 1000
        Log.d("NotificationDetails", "Current timestamp: $currentTimestamp")

        // ✅ Create past timestamp (24 hours ago = -86400 seconds)
        val pastTimestamp = currentTimestamp - 86400 // Subtract 24 hours
        Log.d("NotificationDetails", "Test past timestamp (24h): $pastTimestamp")

        val testDynamicOffer = DynamicOffer(
            offerTitle = "Expired Offer",
            offerDescription = "This offer has expired.",
            validityPeriod = pastTimestamp
        )

        Log.d("NotificationDetails", "Testing with expired DynamicOffer: $testDynamicOffer")
        updateTimerState(testDynamicOffer)
    }

    /**
     * Compares a fixed pair of timestamps with the live clock, then runs the real state update on
     * the fixed expiry.
     */
    private fun debugSimpleTimerLogic() {
        Log.d("NotificationDetails", "=== SIMPLE TIMER DEBUG ===")

        // Real current timestamp
        val currentTimestamp = System.currentTimeMillis() / 1000
        Log.d("NotificationDetails", "Real current timestamp: $currentTimestamp")

        // Example timestamps
        Log.d("NotificationDetails", "=== USER'S EXAMPLE VALUES ===")
        Log.d("NotificationDetails", "User current: 1752660193")
        Log.d("NotificationDetails", "User validity: 1752762042")

        // Simple calculation
        val userRemainingSeconds = 1752762042L - 1752660193L
        // 1752762042 - 1752660193 is 101849 seconds; dividing by 3600 floors to 28 hours, while
        // the exact value logged below is about 28.29.
        val userRemainingHours = userRemainingSeconds / 3600

        Log.d("NotificationDetails", "User calculation:")
        Log.d("NotificationDetails", "  1752762042 - 1752660193 = $userRemainingSeconds seconds")
        Log.d("NotificationDetails", "  $userRemainingSeconds / 3600 = $userRemainingHours hours (integer)")
        Log.d("NotificationDetails", "  Exact hours: ${userRemainingSeconds / 3600.0}")
        Log.d("NotificationDetails", "  Should show: $userRemainingHours hours")

        // Test with real timestamp
        val realRemainingSeconds = 1752762042L - currentTimestamp
        // This uses the live clock, so the result shrinks as time passes and turns negative once
        // the clock is past the fixed expiry.
        val realRemainingHours = realRemainingSeconds / 3600

        Log.d("NotificationDetails", "=== REAL TIMESTAMP CALCULATION ===")
        Log.d("NotificationDetails", "Real calculation:")
        Log.d("NotificationDetails", "  1752762042 - $currentTimestamp = $realRemainingSeconds seconds")
        Log.d("NotificationDetails", "  $realRemainingSeconds / 3600 = $realRemainingHours hours (integer)")
        Log.d("NotificationDetails", "  Exact hours: ${realRemainingSeconds / 3600.0}")

        // Now test the actual updateTimerState method
        val testDynamicOffer = DynamicOffer(
            offerTitle = "Debug Test",
            offerDescription = "Testing timer calculation",
            validityPeriod = 1752762042L
        )

        Log.d("NotificationDetails", "=== TESTING WITH REAL UPDATETIMERSTATE ===")
        // With the fixed expiry, the state this writes depends on the current time: the active
        // text before that second, the expired state after it.
        updateTimerState(testDynamicOffer)
    }
}
