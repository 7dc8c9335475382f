/*
 * Collects the account-expired preference, default false, into view model state; suspends while
 * collecting.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

internal suspend fun HomeTabViewModel.observeAccountExpired() {
    getPreferenceUseCase<Boolean>("settings_is_account_expired", false)
        .collect(AccountExpiredCollector(this))
}
