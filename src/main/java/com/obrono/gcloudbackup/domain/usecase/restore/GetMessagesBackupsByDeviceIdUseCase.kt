/*
 * Passes a device id straight to the restore repository and returns its Flow of messages restore
 * items unchanged, adding no filtering or mapping here.
 */
package com.obrono.gcloudbackup.domain.usecase.restore

import com.obrono.gcloudbackup.domain.repository.RestoreRepository
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetMessagesBackupsByDeviceIdUseCase @Inject constructor(
    private val repository: RestoreRepository
) {
    operator fun invoke(deviceId: Int): Flow<List<RestoreItem>> {
        return repository.getMessagesBackupsByDeviceId(deviceId)
    }
}
