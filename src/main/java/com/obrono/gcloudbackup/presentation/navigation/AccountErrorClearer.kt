/*
 * Lets callers clear the account error by calling an instance like a suspend function, which hands
 * off to AccountErrorManager.
 */
package com.obrono.gcloudbackup.presentation.navigation

import com.obrono.gcloudbackup.util.AccountErrorManager

/**
 * Clears the account error state.
 */
internal class AccountErrorClearer(
    private val accountErrorManager: AccountErrorManager,
) {
    suspend operator fun invoke() {
        accountErrorManager.clearAccountError()
    }
}
