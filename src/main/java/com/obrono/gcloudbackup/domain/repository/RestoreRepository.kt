/*
 * Declares restorable backup item streams for call logs, contacts, messages, music and documents.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import kotlinx.coroutines.flow.Flow

interface RestoreRepository {
    /**
     * Each data kind has two variants: one filtered by an Int device id and one without a filter,
     * both returning a Flow of RestoreItem lists.
     */
    fun getCallLogsBackupsByDeviceId(deviceId: Int): Flow<List<RestoreItem>>
    fun getCallLogsBackups(): Flow<List<RestoreItem>>
    fun getContactsBackupsByDeviceId(deviceId: Int): Flow<List<RestoreItem>>
    fun getContactsBackups(): Flow<List<RestoreItem>>
    fun getMessagesBackupsByDeviceId(deviceId: Int): Flow<List<RestoreItem>>
    fun getMessagesBackups(): Flow<List<RestoreItem>>
    fun getMusicBackupsByDeviceId(deviceId: Int): Flow<List<RestoreItem>>
    fun getMusicBackups(): Flow<List<RestoreItem>>
    fun getDocumentsBackupsByDeviceId(deviceId: Int): Flow<List<RestoreItem>>
    fun getDocumentsBackups(): Flow<List<RestoreItem>>
}
