/*
 * Starts a full foreground load of products and user info when nothing is cached.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel

internal fun StoreViewModel.loadCompleteDataWithoutCache() {
    loadCompleteProducts(hasCache = false)
    loadUserInfo(isBackgroundRefresh = false)
}
