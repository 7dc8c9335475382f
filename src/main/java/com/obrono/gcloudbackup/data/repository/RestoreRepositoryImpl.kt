/*
 * Turns backup records read through UserFileDao into RestoreItem lists for the restore screens,
 * with one stream per category and an optional device-id variant for each. Each public method
 * takes the DAO's Flow and maps every emitted list element by element, so the output keeps the
 * DAO's order and re-emits whenever the DAO flow does. Contacts, call logs and messages go through
 * mapToRestoreItem, which labels each item with its formatted modification date. Documents and
 * music go through mapToRestoreItemWithName, which labels items with the stored file name. Both
 * helpers fall back to a category-specific string resource, resolved from the application context,
 * when the label source is missing.
 */
package com.obrono.gcloudbackup.data.repository

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.ContactPage
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Message
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.repository.RestoreRepository
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.util.DateTimeHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Holds no mutable state. The application context is used only to resolve fallback strings, and
 * the DAO's flows back every method.
 */
@Singleton
class RestoreRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userFileDao: UserFileDao,
) : RestoreRepository {
    
    override fun getContactsBackups(): Flow<List<RestoreItem>> {
        // The outer map transforms each emission of the DAO flow and the inner map converts each
        // entity, so an empty list from the DAO yields an empty list rather than a placeholder
        // item.
        return userFileDao.getUserContacts().map { entities ->
            entities.map { entity ->
                mapToRestoreItem(entity, Icons.Default.ContactPage, R.string.restore_unknown_contacts)
            }
        }
    }
    
    /**
     * Same mapping as getContactsBackups; deviceId is passed straight to the DAO, which does any
     * filtering.
     */
    override fun getContactsBackupsByDeviceId(deviceId: Int): Flow<List<RestoreItem>> {
        return userFileDao.getUserContactsByDeviceId(deviceId).map { entities ->
            entities.map { entity ->
                mapToRestoreItem(entity, Icons.Default.ContactPage, R.string.restore_unknown_contacts)
            }
        }
    }
    
    override fun getCallLogsBackups(): Flow<List<RestoreItem>> {
        return userFileDao.getUserCallLog().map { entities ->
            entities.map { entity ->
                mapToRestoreItem(entity, Icons.Default.Call, R.string.restore_unknown_call_logs)
            }
        }
    }
    
    override fun getMessagesBackups(): Flow<List<RestoreItem>> {
        return userFileDao.getUserSms().map { entities ->
            entities.map { entity ->
                mapToRestoreItem(entity, Icons.Default.Message, R.string.restore_unknown_messages)
            }
        }
    }
    
    /**
     * Documents are labelled by entity name rather than by date, so they use
     * mapToRestoreItemWithName.
     */
    override fun getDocumentsBackups(): Flow<List<RestoreItem>> {
        return userFileDao.getUserDocuments().map { entities ->
            entities.map { entity ->
                mapToRestoreItemWithName(entity, Icons.Default.Description, R.string.restore_unknown_documents)
            }
        }
    }
    
    override fun getMusicBackups(): Flow<List<RestoreItem>> {
        return userFileDao.getUserMusics().map { entities ->
            entities.map { entity ->
                mapToRestoreItemWithName(entity, Icons.Default.LibraryMusic, R.string.restore_unknown_music)
            }
        }
    }
    
    override fun getCallLogsBackupsByDeviceId(deviceId: Int): Flow<List<RestoreItem>> {
        return userFileDao.getUserCallLogByDeviceId(deviceId).map { entities ->
            entities.map { entity ->
                mapToRestoreItem(entity, Icons.Default.Call, R.string.restore_unknown_call_logs)
            }
        }
    }
    
    override fun getMessagesBackupsByDeviceId(deviceId: Int): Flow<List<RestoreItem>> {
        return userFileDao.getUserSmsByDeviceId(deviceId).map { entities ->
            entities.map { entity ->
                mapToRestoreItem(entity, Icons.Default.Message, R.string.restore_unknown_messages)
            }
        }
    }
    
    override fun getDocumentsBackupsByDeviceId(deviceId: Int): Flow<List<RestoreItem>> {
        return userFileDao.getUserDocumentsByDeviceId(deviceId).map { entities ->
            entities.map { entity ->
                mapToRestoreItemWithName(entity, Icons.Default.Description, R.string.restore_unknown_documents)
            }
        }
    }
    
    override fun getMusicBackupsByDeviceId(deviceId: Int): Flow<List<RestoreItem>> {
        return userFileDao.getUserMusicsByDeviceId(deviceId).map { entities ->
            entities.map { entity ->
                mapToRestoreItemWithName(entity, Icons.Default.LibraryMusic, R.string.restore_unknown_music)
            }
        }
    }
    
    /**
     * Builds an item whose display name is the formatted modification date, not the entity's name.
     */
    private fun mapToRestoreItem(
        entity: UserFileEntity,
        icon: ImageVector,
        defaultNameResId: Int
    ): RestoreItem {
        // Format date from timestamp
        val dateString = entity.modificationDate?.let { timestamp ->
            if (timestamp != 0L) {
                // A non-null, non-zero timestamp is formatted by
                // DateTimeHelper.formatLocalizedDate, and that text becomes the item's name.
                DateTimeHelper.formatLocalizedDate(timestamp)
            } else {
                // A zero timestamp is treated like a missing one: both give the category
                // placeholder, for example restore_unknown_call_logs for call logs, instead of a
                // date derived from 0.
                context.getString(defaultNameResId)
            }
        } ?: context.getString(defaultNameResId)
        
        // The id is the entity id as a string. A null size and a null modificationDate both become
        // 0L, so downstream a missing date looks the same as a zero date.
        return RestoreItem(
            id = entity.id.toString(),
            name = dateString,
            size = entity.size ?: 0L,
            modificationDate = entity.modificationDate ?: 0L,
            icon = icon
        )
    }
    
    /**
     * Builds an item labelled by the stored file name; the modification date is carried through
     * unformatted.
     */
    private fun mapToRestoreItemWithName(
        entity: UserFileEntity,
        icon: ImageVector,
        defaultNameResId: Int
    ): RestoreItem {
        // Only a null name falls back to the placeholder resource; size and date default to 0L as
        // in mapToRestoreItem.
        return RestoreItem(
            id = entity.id.toString(),
            name = entity.name ?: context.getString(defaultNameResId),
            size = entity.size ?: 0L,
            modificationDate = entity.modificationDate ?: 0L,
            icon = icon
        )
    }
}
