package com.obrono.gcloudbackup

import android.util.Log

/**
 * Store family plan referral code
 */
suspend fun MainActivity.storeFamilyReferralCode(familyCode: String) {
    // Store in DeepLinkViewModel
    deepLinkViewModel.storePendingFamilyPlanReferralCode(familyCode)
    // Logged unconditionally; the code is passed on unchecked, even if empty.
    Log.i("MainActivity", "✅ Family referral code stored in DeepLinkViewModel")
}
