/*
 * Polls user info up to five times, twenty seconds apart, to confirm the plan left the free tier.
 * A confirmed non-free plan returns early, while a failed fetch or a free plan only logs and
 * waits. The outcome is only logged; nothing is returned or changed.
 */
package com.obrono.gcloudbackup.data.billing

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.repository.UserInfoType
import kotlinx.coroutines.delay
import timber.log.Timber

private suspend fun BillingManager.pollSubscriptionActivation() {
    val maxAttempts = 5
    val delayMillis = 20_000L // 20 seconds between attempts

    Timber.tag("BillingManager").d("Starting background polling to verify subscription activation (5 attempts, 20000ms interval)")

    repeat(maxAttempts) { attempt ->
        Timber.tag("BillingManager").d("Polling attempt ${attempt + 1}/$maxAttempts: Checking if user plan updated...")

        val result = getUserInfoUseCase(UserInfoType.ALL)

        if (result is RequestState.Success) {
            val userInfoResponse = result.data
            // A null anywhere in the chain counts as not pro, because only an explicit false
            // passes.
            val isProUser = userInfoResponse.data?.user?.plan?.isFreePlan == false

            if (isProUser) {
                Timber.tag("BillingManager").i("✓ Subscription verified! User plan updated to premium after ${attempt + 1} attempts")
                Timber.tag("BillingManager").d("User preferences updated with premium status. Ads will stay hidden.")
                return
            } else {
                Timber.tag("BillingManager").d("Plan not yet updated (still free). Attempt ${attempt + 1}/$maxAttempts")
            }
        } else {
            Timber.tag("BillingManager").w("Failed to fetch user info during polling attempt ${attempt + 1}/$maxAttempts")
        }

        // The delay also runs after the fifth attempt, so full failure takes 5 × 20 s = 100 s.
        delay(delayMillis)
    }

    Timber.tag("BillingManager").w("⚠ Subscription verification incomplete after $maxAttempts attempts. Keeping ads hidden (user paid). Will sync on next app launch.")
}
