/*
 * Room access to the users_devices table, where isCurrentDevice marks this device's row and
 * IS_BACK_UP marks whether it backs up. clearTable drops the flag from every row, and
 * updateCurrentDeviceToBackup sets it again only on rows whose deviceID matches the users row with
 * id 1. Calling them in that order moves the current-device mark.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDevicesDao {

    @Query("SELECT * FROM users_devices")
    suspend fun getUserDevices(): List<UserDeviceEntity>

    /**
     * Returns rows only when the current device also has IS_BACK_UP set, so an empty list covers
     * both "no current device" and "not a backup device".
     */
    @Query("Select * from users_devices where isCurrentDevice = 1 AND IS_BACK_UP = 1")
    suspend fun getBackupDevices(): List<UserDeviceEntity>

    @Query("Select * from users_devices where isCurrentDevice = 1")
    fun getCurrentDeviceFlow(): Flow<UserDeviceEntity?>

    @Query("Select * from users_devices where isCurrentDevice = 1")
    suspend fun getCurrentDevice(): UserDeviceEntity?

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDeviceEntities(devices: List<UserDeviceEntity>)

    @Query("UPDATE users_devices SET disconnected = 0 WHERE deviceID = :deviceID")
    suspend fun connectDevice(deviceID: Int)

    @Query("UPDATE users_devices SET disconnected = 1 WHERE deviceID = :deviceID")
    suspend fun disconnectDevice(deviceID: Int)

    /**
     * Deletes nothing: rows stay and only lose the current-device flag.
     */
    @Query("UPDATE users_devices SET isCurrentDevice = 0")
    suspend fun clearTable()

    @Query("UPDATE users_devices SET isCurrentDevice = 1, IS_BACK_UP = :isBackUpDevice WHERE deviceID = (SELECT deviceID FROM users WHERE id = 1)")
    suspend fun updateCurrentDeviceToBackup(isBackUpDevice: Boolean)

    @Transaction
    @Update
    suspend fun updateDevice(device: UserDeviceEntity)

    @Query("DELETE FROM users_devices WHERE deviceID = :deviceID")
    suspend fun deleteDeviceById(deviceID: Int)

    @Query("DELETE FROM users_devices")
    suspend fun deleteAll()
}
