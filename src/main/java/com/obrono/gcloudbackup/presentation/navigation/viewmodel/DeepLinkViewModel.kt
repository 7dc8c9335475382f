/*
 * Holds incoming deep link URLs and a pending family plan referral code so that navigation code
 * can observe them. `handleDeepLink` publishes each URL to a shared flow that replays only the
 * newest one, so a collector that subscribes late still gets the latest link. The referral code
 * sits in a state flow. Storing a new code overwrites the old one, and
 * `getPendingReferralCodeAndClear` returns it and resets the state to null.
 */
package com.obrono.gcloudbackup.presentation.navigation.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.util.LogHelper
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class DeepLinkViewModel @Inject constructor(
    private val logHelper: LogHelper
) : ViewModel() {

    // SharedFlow to emit deep link events - will replay the last emitted value
    private val _deepLinkEvents = MutableSharedFlow<String>(
        replay = 1, // Cache the last emitted value
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val deepLinkEvents: SharedFlow<String> = _deepLinkEvents.asSharedFlow()

    // Family plan referral code waiting to be consumed, null when none is pending
    private val _pendingFamilyPlanReferralCode: MutableStateFlow<String?> = MutableStateFlow(null)
    val pendingFamilyPlanReferralCode: StateFlow<String?> = _pendingFamilyPlanReferralCode.asStateFlow()

    fun handleDeepLink(deepLinkUrl: String) {
        Log.d("DeepLinkViewModel", "Handling deep link: $deepLinkUrl")
        viewModelScope.launch {
            // Because of `DROP_OLDEST`, this emit does not wait for slow collectors.
            _deepLinkEvents.emit(deepLinkUrl)
            Log.d("DeepLinkViewModel", "Deep link event emitted successfully: $deepLinkUrl")
        }
    }

    fun storePendingFamilyPlanReferralCode(referralCode: String) {
        Log.d("DeepLinkViewModel", "Storing pending family plan referral code: $referralCode")
        _pendingFamilyPlanReferralCode.value = referralCode
    }

    /**
     * Returns null and leaves the state untouched when nothing is pending.
     */
    fun getPendingReferralCodeAndClear(): String? {
        val code = _pendingFamilyPlanReferralCode.value
        if (code != null) {
            Log.d("DeepLinkViewModel", "Retrieved pending referral code: $code, clearing from state")
            _pendingFamilyPlanReferralCode.value = null
        }
        return code
    }

    /**
     * This only checks, unlike `getPendingReferralCodeAndClear`, which also clears.
     */
    fun hasPendingFamilyPlanInvite(): Boolean {
        return _pendingFamilyPlanReferralCode.value != null
    }
}
