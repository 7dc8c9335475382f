/*
 * Invokes the optional refresh callback, doing nothing when it is null.
 */
package com.obrono.gcloudbackup.data.billing

private suspend fun BillingManager.notifyUserInfoRefreshed() {
    onUserInfoRefreshed?.invoke()
}
