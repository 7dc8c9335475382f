/*
 * Returns the restore repository's Flow of messages restore items as is, taking no device id and
 * adding no filtering, mapping or collection of its own.
 */
package com.obrono.gcloudbackup.domain.usecase.restore

import com.obrono.gcloudbackup.domain.repository.RestoreRepository
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * Use case for getting messages backups
 */
class GetMessagesBackupsUseCase @Inject constructor(
    private val repository: RestoreRepository
) {
    operator fun invoke(): Flow<List<RestoreItem>> {
        return repository.getMessagesBackups()
    }
}
