/*
 * Clears any account error currently held by the given AccountErrorManager.
 */
package com.obrono.gcloudbackup.presentation.navigation

import com.obrono.gcloudbackup.util.AccountErrorManager

@Suppress("ktlint:standard:function-naming")
suspend fun ClearAccountErrorEffect(accountErrorManager: AccountErrorManager) {
    accountErrorManager.clearAccountError()
}
