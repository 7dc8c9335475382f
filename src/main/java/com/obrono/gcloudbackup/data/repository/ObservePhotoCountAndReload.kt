/*
 * Turns each photo-count value emitted by the DAO into a reload signal, for as long as collection
 * continues.
 */
package com.obrono.gcloudbackup.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

import timber.log.Timber

internal suspend fun CoroutineScope.observePhotoCountAndReload(
    impl: FileRepositoryImpl,
    reloadRequests: Channel<Unit>,
) {
    impl.userFileDao.observePhotoCount().collect { photoCount ->
        Timber.d("FileRepositoryImpl: Photo count is $photoCount, requesting reload")
        // trySend never suspends; if the channel cannot accept it, this signal is dropped.
        reloadRequests.trySend(Unit)
    }
}
