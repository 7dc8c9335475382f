/*
 * Declares the concrete Room database for twelve tables, handing out one DAO object per DAO type
 * and supplying the schema hooks Room runs when it opens the file. Room first calls
 * createOpenDelegate, whose delegate builds every table and index on a fresh database, or drops
 * them for a destructive rebuild. It turns on foreign-key enforcement and the invalidation tracker
 * on every open, and compares each live table with the expected layout before the database is
 * used. The same table list appears in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so adding or renaming a table means changing all
 * five.
 */
package com.obrono.gcloudbackup.data.local.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.obrono.gcloudbackup.data.local.dao.AIChatMessageDao
import com.obrono.gcloudbackup.data.local.dao.AIChatMessageDao_Impl
import com.obrono.gcloudbackup.data.local.dao.AIModelDao
import com.obrono.gcloudbackup.data.local.dao.AIModelDao_Impl
import com.obrono.gcloudbackup.data.local.dao.AlbumChangeDao
import com.obrono.gcloudbackup.data.local.dao.AlbumChangeDao_Impl
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.AlbumDao_Impl
import com.obrono.gcloudbackup.data.local.dao.AlbumItemDao
import com.obrono.gcloudbackup.data.local.dao.AlbumItemDao_Impl
import com.obrono.gcloudbackup.data.local.dao.DataSelectionDao
import com.obrono.gcloudbackup.data.local.dao.DataSelectionDao_Impl
import com.obrono.gcloudbackup.data.local.dao.EarnDataCacheDao
import com.obrono.gcloudbackup.data.local.dao.EarnDataCacheDao_Impl
import com.obrono.gcloudbackup.data.local.dao.OpenedSharedItemDao
import com.obrono.gcloudbackup.data.local.dao.OpenedSharedItemDao_Impl
import com.obrono.gcloudbackup.data.local.dao.PendingPurchaseDao
import com.obrono.gcloudbackup.data.local.dao.PendingPurchaseDao_Impl
import com.obrono.gcloudbackup.data.local.dao.SharedItemDao
import com.obrono.gcloudbackup.data.local.dao.SharedItemDao_Impl
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao_Impl
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.dao.UserFileDao_Impl

import kotlin.reflect.KClass

/**
 * The suppressed warnings concern casts, projections and deprecated APIs; suppressing them has no
 * effect at run time.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's lazy defaults to synchronized mode, so concurrent first calls to userFileDao() still
   * build a single UserFileDao_Impl. Passing this binds the DAO to this database instance for
   * running its statements.
   */
  private val _userFileDao: Lazy<UserFileDao> = lazy {
    UserFileDao_Impl(this)
  }

  /**
   * Built on the first userDeviceDao() call; the accessor name is singular while the type and
   * field are plural, so searches for one name miss the other.
   */
  private val _userDevicesDao: Lazy<UserDevicesDao> = lazy {
    UserDevicesDao_Impl(this)
  }

  /**
   * Created only when dataSelectionDao() is first called, so a process that never touches that DAO
   * never builds it.
   */
  private val _dataSelectionDao: Lazy<DataSelectionDao> = lazy {
    DataSelectionDao_Impl(this)
  }

  /**
   * Same lazy, single-instance pattern as the other DAO fields; the instance lives as long as this
   * database object.
   */
  private val _earnDataCacheDao: Lazy<EarnDataCacheDao> = lazy {
    EarnDataCacheDao_Impl(this)
  }

  /**
   * Lazily built for albumDao(); like every DAO here it shares this database, and with it the same
   * connections and invalidation tracker.
   */
  private val _albumDao: Lazy<AlbumDao> = lazy {
    AlbumDao_Impl(this)
  }

  /**
   * Lazily built for albumItemDao(); once created, the same object is returned for the life of
   * this database.
   */
  private val _albumItemDao: Lazy<AlbumItemDao> = lazy {
    AlbumItemDao_Impl(this)
  }

  /**
   * Lazily built for albumChangeDao() on first use.
   */
  private val _albumChangeDao: Lazy<AlbumChangeDao> = lazy {
    AlbumChangeDao_Impl(this)
  }

  /**
   * Lazily built for pendingPurchaseDao() on first use.
   */
  private val _pendingPurchaseDao: Lazy<PendingPurchaseDao> = lazy {
    PendingPurchaseDao_Impl(this)
  }

  private val _aIModelDao: Lazy<AIModelDao> = lazy {
    AIModelDao_Impl(this)
  }

  /**
   * Lazily built for aiChatMessageDao(); later calls reuse the same instance.
   */
  private val _aIChatMessageDao: Lazy<AIChatMessageDao> = lazy {
    AIChatMessageDao_Impl(this)
  }

  /**
   * Lazily built for sharedItemDao() on first use.
   */
  private val _sharedItemDao: Lazy<SharedItemDao> = lazy {
    SharedItemDao_Impl(this)
  }

  /**
   * Lazily built for openedSharedItemDao(); this is the last of the twelve DAO fields, one for
   * each accessor at the end of the class.
   */
  private val _openedSharedItemDao: Lazy<OpenedSharedItemDao> = lazy {
    OpenedSharedItemDao_Impl(this)
  }

  /**
   * Room asks for this delegate while opening the database and calls its hooks in turn: table
   * creation for a new file, schema validation for an existing or migrated one, then onOpen on
   * every open.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version, 19. The first hash string must equal the value
    // written into room_master_table in createAllTables; Room compares the stored hash with these
    // strings to tell whether the file's schema matches this code.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(19,
        "f38f6e339e2644537b20ad0cfa73fc75", "5e1bfb17d110c3f4844673a94dc4f2c4") {
      // Runs only on a database that has no schema yet. Every statement uses IF NOT EXISTS, so
      // running it again over existing tables leaves them and their rows untouched.
      public override fun createAllTables(connection: SQLiteConnection) {
        // The id column is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so callers supply
        // ids. Only id and isDeleted are NOT NULL; every other column accepts null, and each
        // declared type must stay identical to the matching Column entry in onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `UserFileEntity` (`id` INTEGER NOT NULL, `userID` INTEGER, `deviceID` INTEGER, `name` TEXT, `parentPath` TEXT, `devicePath` TEXT, `size` INTEGER, `type` INTEGER, `fileType` INTEGER, `fileFlags` INTEGER, `s3Key` TEXT, `filePath` TEXT, `userBackupPath` TEXT, `localFilePath` TEXT, `extension` TEXT, `flag` INTEGER, `creationDate` INTEGER, `formattedCreationDate` TEXT, `modificationDate` INTEGER, `formattedModificationDate` TEXT, `year` INTEGER, `month` INTEGER, `day` INTEGER, `smallThumb` TEXT, `largeThumb` TEXT, `videoThumb` TEXT, `isColdStorage` INTEGER, `isFavourite` INTEGER, `isUploaded` INTEGER, `lastUploadedChunkIndex` INTEGER, `contentUri` TEXT, `isDeleted` INTEGER NOT NULL, `width` INTEGER, `height` INTEGER, `make` TEXT, `model` TEXT, `dateTaken` TEXT, `gpsLatitude` REAL, `gpsLongitude` REAL, `location` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_id` ON `UserFileEntity` (`id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_formattedModificationDate` ON `UserFileEntity` (`formattedModificationDate`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_creationDate` ON `UserFileEntity` (`creationDate`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_size` ON `UserFileEntity` (`size`)")
        // This is the only uniqueness rule on files beyond the key. SQLite treats NULLs as
        // distinct in a unique index, so two rows with deviceID 5 and filePath "/a" conflict, but
        // two rows with a null deviceID and the same path do not.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_UserFileEntity_deviceID_filePath` ON `UserFileEntity` (`deviceID`, `filePath`)")
        // A second, non-unique index on filePath alone serves lookups by path without a device,
        // because the unique index above leads with deviceID.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_filePath_lookup` ON `UserFileEntity` (`filePath`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_modificationDate` ON `UserFileEntity` (`modificationDate`)")
        // SQLite can use this composite index only from its leftmost columns. A filter on type, or
        // on type and fileType, can use it; a filter on isUploaded or isDeleted alone cannot.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_type_fileType_isUploaded_isDeleted` ON `UserFileEntity` (`type`, `fileType`, `isUploaded`, `isDeleted`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_localFilePath` ON `UserFileEntity` (`localFilePath`)")
        // Latitude leads, so a range on gpsLatitude can narrow rows through this index, while a
        // condition on gpsLongitude alone gains nothing from it.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_gpsLatitude_gpsLongitude` ON `UserFileEntity` (`gpsLatitude`, `gpsLongitude`)")
        // Device rows have no secondary indexes and no foreign keys, and no other table references
        // deviceID, so device rows can be deleted without touching file rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `UserDeviceEntity` (`deviceID` INTEGER NOT NULL, `sn` TEXT, `displayName` TEXT, `lastActionDateTime` TEXT, `isCurrentDevice` INTEGER NOT NULL, `isBackUp` INTEGER, `isSelected` INTEGER, `usedSpace` INTEGER, PRIMARY KEY(`deviceID`))")
        // Both folderType and isSelected are NOT NULL, while onlyFromCamera may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `data_selection` (`id` INTEGER NOT NULL, `folderType` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `onlyFromCamera` INTEGER, PRIMARY KEY(`id`))")
        // The six rewardsX columns are nullable integers; rewardSpaceMap and collectedRewards are
        // stored as TEXT, so any structure in them is serialized by code outside this schema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `earn_data_cache` (`id` INTEGER NOT NULL, `referralCode` TEXT NOT NULL, `userName` TEXT NOT NULL, `rewardsX0` INTEGER, `rewardsX1` INTEGER, `rewardsX2` INTEGER, `rewardsX3` INTEGER, `rewardsX4` INTEGER, `rewardsX5` INTEGER, `collectedRewards` TEXT, `rewardSpaceMap` TEXT NOT NULL, `lastUpdateTime` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Deleting a file that is an album's cover sets that album's coverFileId to null and keeps
        // the album: with file 7 as the cover of album 3, deleting file 7 leaves album 3 with no
        // cover. This only happens while foreign keys are enforced, which onOpen turns on.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `albums` (`id` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `deviceId` INTEGER, `name` TEXT NOT NULL, `description` TEXT, `coverFileId` INTEGER, `photosCount` INTEGER NOT NULL, `videosCount` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `createdDate` INTEGER NOT NULL, `lastModifiedDate` INTEGER NOT NULL, `isShared` INTEGER NOT NULL, `shareToken` TEXT, `shareCreatedAt` INTEGER, `lastItemsMarker` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`coverFileId`) REFERENCES `UserFileEntity`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_albums_userId_createdDate` ON `albums` (`userId`, `createdDate`)")
        // The unique rule applies only to non-null tokens, so any number of unshared albums may
        // keep shareToken null, while two albums with the same token are rejected.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_albums_shareToken` ON `albums` (`shareToken`)")
        // The ON DELETE SET NULL rule must find the albums that point at a deleted file; this
        // index lets SQLite find them without scanning every album.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_albums_coverFileId` ON `albums` (`coverFileId`)")
        // Each of the userId-led indexes serves per-user queries filtered or ordered by the second
        // column: shared state here, then name and last-modified date below.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_albums_userId_isShared` ON `albums` (`userId`, `isShared`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_albums_userId_name` ON `albums` (`userId`, `name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_albums_userId_lastModifiedDate` ON `albums` (`userId`, `lastModifiedDate`)")
        // The composite key lets a file appear in many albums, but only once in each. Both foreign
        // keys cascade: deleting album 3 removes all of its item rows, and deleting file 7 removes
        // it from every album.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `album_items` (`albumId` INTEGER NOT NULL, `fileId` INTEGER NOT NULL, `addedDate` INTEGER NOT NULL, PRIMARY KEY(`albumId`, `fileId`), FOREIGN KEY(`albumId`) REFERENCES `albums`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`fileId`) REFERENCES `UserFileEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_album_items_albumId` ON `album_items` (`albumId`)")
        // The primary key leads with albumId, so this separate fileId index is what lets the
        // cascade from UserFileEntity find a file's memberships quickly.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_album_items_fileId` ON `album_items` (`fileId`)")
        // AUTOINCREMENT makes ids strictly increasing and never reused, even after rows are
        // deleted, so id order is insertion order. There is no foreign key to albums, so change
        // rows remain after their album is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `album_changes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `albumId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `action` INTEGER NOT NULL, `createDate` INTEGER NOT NULL, `fileIds` TEXT)")
        // Pairing userId and albumId with id lets a query read one user's or one album's changes
        // in insertion order, for example all rows after a known id.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_album_changes_userId_id` ON `album_changes` (`userId`, `id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_album_changes_albumId_id` ON `album_changes` (`albumId`, `id`)")
        // The purchase token is the text primary key, so storing the same token again collides
        // with the existing row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_purchases` (`purchaseToken` TEXT NOT NULL, `productId` TEXT NOT NULL, `orderId` TEXT, `purchaseTime` INTEGER NOT NULL, `purchaseType` INTEGER NOT NULL, `originalJson` TEXT NOT NULL, `retryCount` INTEGER NOT NULL, `lastRetryTime` INTEGER NOT NULL, `errorType` TEXT, `errorMessage` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`purchaseToken`))")
        // Indexed so that rows can be selected or ordered by how often they have been retried.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_purchases_retryCount` ON `pending_purchases` (`retryCount`)")
        // modelId is supplied by the caller, not generated. Status and modelType are stored as
        // TEXT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ai_models` (`modelId` INTEGER NOT NULL, `modelType` TEXT NOT NULL, `name` TEXT NOT NULL, `version` INTEGER NOT NULL, `localPath` TEXT, `status` TEXT NOT NULL, `downloadUrl` TEXT, `fileSize` INTEGER, `checksum` TEXT, `downloadProgress` INTEGER NOT NULL, `lastCheckTimestamp` INTEGER NOT NULL, `downloadedAt` INTEGER, `errorMessage` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`modelId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ai_models_modelType` ON `ai_models` (`modelType`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ai_models_status` ON `ai_models` (`status`)")
        // Model names must be unique across all rows, independently of modelId, so two rows with
        // different ids but the same name cannot both be stored.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ai_models_name` ON `ai_models` (`name`)")
        // Message ids are TEXT primary keys chosen by the caller; the timestamp index below
        // supports reading messages in time order.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ai_chat_messages` (`id` TEXT NOT NULL, `content` TEXT NOT NULL, `isUser` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `type` TEXT NOT NULL, `searchResultJson` TEXT, `helpLinksJson` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ai_chat_messages_timestamp` ON `ai_chat_messages` (`timestamp`)")
        // createdAt and lastAccessedAt are TEXT here, unlike the INTEGER dates in other tables, so
        // the (userId, createdAt) index orders by string comparison. That matches time order only
        // for formats whose text sorts chronologically.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shared_items` (`id` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `shareToken` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `filesCount` INTEGER NOT NULL, `accessCount` INTEGER NOT NULL, `lastAccessedAt` TEXT, `metadata` TEXT, `previewFiles` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_shared_items_userId_createdAt` ON `shared_items` (`userId`, `createdAt`)")
        // Unlike albums.shareToken, this token is NOT NULL, so every shared row must carry a token
        // distinct from all others.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_shared_items_shareToken` ON `shared_items` (`shareToken`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_shared_items_type` ON `shared_items` (`type`)")
        // Keyed by shareToken alone, so each token has at most one opened row; there are no
        // further indexes or foreign keys.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `opened_shared_items` (`shareToken` TEXT NOT NULL, `type` INTEGER NOT NULL, `firstOpenedAt` INTEGER NOT NULL, `ownerName` TEXT, `filesCount` INTEGER NOT NULL, `previewFiles` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`shareToken`))")
        // Room's own bookkeeping table, holding the identity hash that is checked on later opens.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row under the fixed id, overwriting any earlier hash.
        // The string must stay identical to the first hash passed to the delegate's constructor.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f38f6e339e2644537b20ad0cfa73fc75')")
      }

      // Drops the twelve entity tables for a destructive rebuild, after which createAllTables
      // recreates them. room_master_table is not dropped; its row is overwritten when the tables
      // are recreated.
      public override fun dropAllTables(connection: SQLiteConnection) {
        // UserFileEntity goes first. With foreign keys on, dropping a referenced table first
        // deletes its rows, which fires the cascade and set-null actions in album_items and albums
        // before those tables are dropped too.
        connection.execSQL("DROP TABLE IF EXISTS `UserFileEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `UserDeviceEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `data_selection`")
        connection.execSQL("DROP TABLE IF EXISTS `earn_data_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `albums`")
        connection.execSQL("DROP TABLE IF EXISTS `album_items`")
        connection.execSQL("DROP TABLE IF EXISTS `album_changes`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_purchases`")
        connection.execSQL("DROP TABLE IF EXISTS `ai_models`")
        connection.execSQL("DROP TABLE IF EXISTS `ai_chat_messages`")
        connection.execSQL("DROP TABLE IF EXISTS `shared_items`")
        connection.execSQL("DROP TABLE IF EXISTS `opened_shared_items`")
      }

      // Left empty: creating a new database needs nothing beyond what createAllTables already
      // does.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open, after creation or migration.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Prepares change tracking for the tables named in createInvalidationTracker, so that
        // observable queries are told when those tables are written.
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step. dropFtsSyncTriggers removes Room's full-text sync triggers
      // so that migrations can alter tables freely; the empty shadow-table map below shows this
      // schema declares no full-text tables.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Left empty: nothing needs to happen after a migration finishes.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Compares each table's expected layout with what the file holds and stops at the first
      // mismatch. The tables are checked in the same order they are created; returning false makes
      // the open fail with the returned message, and later tables are not checked.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // The map is keyed by column name and holds one Column per column declared in the CREATE
        // TABLE statement above.
        val _columnsUserFileEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Column arguments are name, type affinity, notNull, primary-key position (0 means not
        // part of the key), default value, and origin. Here id is NOT NULL and the first and only
        // key column.
        _columnsUserFileEntity.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("userID", Column("userID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("deviceID", Column("deviceID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("name", Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("parentPath", Column("parentPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("devicePath", Column("devicePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("size", Column("size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("type", Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("fileType", Column("fileType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("fileFlags", Column("fileFlags", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("s3Key", Column("s3Key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("filePath", Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("userBackupPath", Column("userBackupPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("localFilePath", Column("localFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("extension", Column("extension", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("flag", Column("flag", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("creationDate", Column("creationDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("formattedCreationDate", Column("formattedCreationDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("modificationDate", Column("modificationDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("formattedModificationDate", Column("formattedModificationDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("year", Column("year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("month", Column("month", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("day", Column("day", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("smallThumb", Column("smallThumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("largeThumb", Column("largeThumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("videoThumb", Column("videoThumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("isColdStorage", Column("isColdStorage", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("isFavourite", Column("isFavourite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("isUploaded", Column("isUploaded", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("lastUploadedChunkIndex", Column("lastUploadedChunkIndex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("contentUri", Column("contentUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // isDeleted is the only NOT NULL column besides id. Changing its nullability in the CREATE
        // statement without changing this true, or the reverse, fails validation.
        _columnsUserFileEntity.put("isDeleted", Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("width", Column("width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("height", Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("make", Column("make", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("model", Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("dateTaken", Column("dateTaken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("gpsLatitude", Column("gpsLatitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("gpsLongitude", Column("gpsLongitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserFileEntity.put("location", Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // UserFileEntity itself references nothing, so its foreign-key set stays empty even though
        // albums and album_items point at it.
        val _foreignKeysUserFileEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesUserFileEntity: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        // Index arguments are name, unique flag, column list and sort orders. All ten entries must
        // match the ten CREATE INDEX statements for UserFileEntity by name, columns and
        // uniqueness.
        _indicesUserFileEntity.add(TableInfo.Index("index_UserFileEntity_id", false, listOf<String>("id"), listOf<String>("ASC")))
        _indicesUserFileEntity.add(TableInfo.Index("index_UserFileEntity_formattedModificationDate", false, listOf<String>("formattedModificationDate"), listOf<String>("ASC")))
        _indicesUserFileEntity.add(TableInfo.Index("index_UserFileEntity_creationDate", false, listOf<String>("creationDate"), listOf<String>("ASC")))
        _indicesUserFileEntity.add(TableInfo.Index("index_UserFileEntity_size", false, listOf<String>("size"), listOf<String>("ASC")))
        // The only index here flagged unique, matching the CREATE UNIQUE INDEX on (deviceID,
        // filePath).
        _indicesUserFileEntity.add(TableInfo.Index("index_UserFileEntity_deviceID_filePath", true, listOf<String>("deviceID", "filePath"), listOf<String>("ASC", "ASC")))
        _indicesUserFileEntity.add(TableInfo.Index("index_UserFileEntity_filePath_lookup", false, listOf<String>("filePath"), listOf<String>("ASC")))
        _indicesUserFileEntity.add(TableInfo.Index("index_UserFileEntity_modificationDate", false, listOf<String>("modificationDate"), listOf<String>("ASC")))
        _indicesUserFileEntity.add(TableInfo.Index("index_UserFileEntity_type_fileType_isUploaded_isDeleted", false, listOf<String>("type", "fileType", "isUploaded", "isDeleted"), listOf<String>("ASC", "ASC", "ASC", "ASC")))
        _indicesUserFileEntity.add(TableInfo.Index("index_UserFileEntity_localFilePath", false, listOf<String>("localFilePath"), listOf<String>("ASC")))
        _indicesUserFileEntity.add(TableInfo.Index("index_UserFileEntity_gpsLatitude_gpsLongitude", false, listOf<String>("gpsLatitude", "gpsLongitude"), listOf<String>("ASC", "ASC")))
        // Bundles the expected columns, foreign keys and indexes under the table name that read
        // uses below.
        val _infoUserFileEntity: TableInfo = TableInfo("UserFileEntity", _columnsUserFileEntity, _foreignKeysUserFileEntity, _indicesUserFileEntity)
        // Reads the live table's columns, foreign keys and indexes from the open connection so
        // they can be compared with the expected layout.
        val _existingUserFileEntity: TableInfo = read(connection, "UserFileEntity")
        // Uses TableInfo equality, which compares the full structure; one extra index, a changed
        // type affinity or a flipped NOT NULL makes the tables unequal.
        if (!_infoUserFileEntity.equals(_existingUserFileEntity)) {
          // The message names the table and its entity class, then prints expected and found
          // layouts so the two can be compared.
          return ValidationResult(false, "UserFileEntity(com.obrono.gcloudbackup.data.local.entity.UserFileEntity).\n Expected:\n" + _infoUserFileEntity + "\n Found:\n" + _existingUserFileEntity)
        }
        // Device table check: eight columns, no foreign keys, no indexes, so any index added on
        // the live table would cause a mismatch.
        val _columnsUserDeviceEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsUserDeviceEntity.put("deviceID", Column("deviceID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserDeviceEntity.put("sn", Column("sn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserDeviceEntity.put("displayName", Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserDeviceEntity.put("lastActionDateTime", Column("lastActionDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // isCurrentDevice is NOT NULL, matching the DDL; the other flags in this table are
        // nullable.
        _columnsUserDeviceEntity.put("isCurrentDevice", Column("isCurrentDevice", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserDeviceEntity.put("isBackUp", Column("isBackUp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserDeviceEntity.put("isSelected", Column("isSelected", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserDeviceEntity.put("usedSpace", Column("usedSpace", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserDeviceEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesUserDeviceEntity: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoUserDeviceEntity: TableInfo = TableInfo("UserDeviceEntity", _columnsUserDeviceEntity, _foreignKeysUserDeviceEntity, _indicesUserDeviceEntity)
        val _existingUserDeviceEntity: TableInfo = read(connection, "UserDeviceEntity")
        if (!_infoUserDeviceEntity.equals(_existingUserDeviceEntity)) {
          return ValidationResult(false, "UserDeviceEntity(com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity).\n Expected:\n" + _infoUserDeviceEntity + "\n Found:\n" + _existingUserDeviceEntity)
        }
        // The entity is named DataSelectionEntity but the table is data_selection; read and the
        // message both use the table name.
        val _columnsDataSelectionEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDataSelectionEntity.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDataSelectionEntity.put("folderType", Column("folderType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDataSelectionEntity.put("isSelected", Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDataSelectionEntity.put("onlyFromCamera", Column("onlyFromCamera", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDataSelectionEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesDataSelectionEntity: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoDataSelectionEntity: TableInfo = TableInfo("data_selection", _columnsDataSelectionEntity, _foreignKeysDataSelectionEntity, _indicesDataSelectionEntity)
        val _existingDataSelectionEntity: TableInfo = read(connection, "data_selection")
        if (!_infoDataSelectionEntity.equals(_existingDataSelectionEntity)) {
          return ValidationResult(false, "data_selection(com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity).\n Expected:\n" + _infoDataSelectionEntity + "\n Found:\n" + _existingDataSelectionEntity)
        }
        // Twelve columns, of which id, referralCode, userName, rewardSpaceMap and lastUpdateTime
        // are NOT NULL.
        val _columnsEarnDataCacheEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsEarnDataCacheEntity.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnDataCacheEntity.put("referralCode", Column("referralCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnDataCacheEntity.put("userName", Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnDataCacheEntity.put("rewardsX0", Column("rewardsX0", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnDataCacheEntity.put("rewardsX1", Column("rewardsX1", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnDataCacheEntity.put("rewardsX2", Column("rewardsX2", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnDataCacheEntity.put("rewardsX3", Column("rewardsX3", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnDataCacheEntity.put("rewardsX4", Column("rewardsX4", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnDataCacheEntity.put("rewardsX5", Column("rewardsX5", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnDataCacheEntity.put("collectedRewards", Column("collectedRewards", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnDataCacheEntity.put("rewardSpaceMap", Column("rewardSpaceMap", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnDataCacheEntity.put("lastUpdateTime", Column("lastUpdateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEarnDataCacheEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesEarnDataCacheEntity: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoEarnDataCacheEntity: TableInfo = TableInfo("earn_data_cache", _columnsEarnDataCacheEntity, _foreignKeysEarnDataCacheEntity, _indicesEarnDataCacheEntity)
        val _existingEarnDataCacheEntity: TableInfo = read(connection, "earn_data_cache")
        if (!_infoEarnDataCacheEntity.equals(_existingEarnDataCacheEntity)) {
          return ValidationResult(false, "earn_data_cache(com.obrono.gcloudbackup.data.local.entity.EarnDataCacheEntity).\n Expected:\n" + _infoEarnDataCacheEntity + "\n Found:\n" + _existingEarnDataCacheEntity)
        }
        // Fifteen columns, with one foreign key and six indexes to match the albums DDL.
        val _columnsAlbumEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAlbumEntity.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("userId", Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("deviceId", Column("deviceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("name", Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("description", Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("coverFileId", Column("coverFileId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("photosCount", Column("photosCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("videosCount", Column("videosCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("totalSize", Column("totalSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("createdDate", Column("createdDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("lastModifiedDate", Column("lastModifiedDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("isShared", Column("isShared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("shareToken", Column("shareToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("shareCreatedAt", Column("shareCreatedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumEntity.put("lastItemsMarker", Column("lastItemsMarker", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAlbumEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        // ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, local
        // columns and referenced columns, mirroring ON DELETE SET NULL and ON UPDATE NO ACTION in
        // the DDL.
        _foreignKeysAlbumEntity.add(TableInfo.ForeignKey("UserFileEntity", "SET NULL", "NO ACTION", listOf<String>("coverFileId"), listOf<String>("id")))
        val _indicesAlbumEntity: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        _indicesAlbumEntity.add(TableInfo.Index("index_albums_userId_createdDate", false, listOf<String>("userId", "createdDate"), listOf<String>("ASC", "ASC")))
        // Unique, matching CREATE UNIQUE INDEX on shareToken; the other five album indexes are
        // non-unique.
        _indicesAlbumEntity.add(TableInfo.Index("index_albums_shareToken", true, listOf<String>("shareToken"), listOf<String>("ASC")))
        _indicesAlbumEntity.add(TableInfo.Index("index_albums_coverFileId", false, listOf<String>("coverFileId"), listOf<String>("ASC")))
        _indicesAlbumEntity.add(TableInfo.Index("index_albums_userId_isShared", false, listOf<String>("userId", "isShared"), listOf<String>("ASC", "ASC")))
        _indicesAlbumEntity.add(TableInfo.Index("index_albums_userId_name", false, listOf<String>("userId", "name"), listOf<String>("ASC", "ASC")))
        _indicesAlbumEntity.add(TableInfo.Index("index_albums_userId_lastModifiedDate", false, listOf<String>("userId", "lastModifiedDate"), listOf<String>("ASC", "ASC")))
        val _infoAlbumEntity: TableInfo = TableInfo("albums", _columnsAlbumEntity, _foreignKeysAlbumEntity, _indicesAlbumEntity)
        val _existingAlbumEntity: TableInfo = read(connection, "albums")
        if (!_infoAlbumEntity.equals(_existingAlbumEntity)) {
          return ValidationResult(false, "albums(com.obrono.gcloudbackup.data.local.entity.AlbumEntity).\n Expected:\n" + _infoAlbumEntity + "\n Found:\n" + _existingAlbumEntity)
        }
        // Three columns, two cascading foreign keys and two indexes.
        val _columnsAlbumItemEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAlbumItemEntity.put("albumId", Column("albumId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Key position 2 records that fileId is the second column of PRIMARY KEY(albumId, fileId);
        // swapping the key order in the DDL would change these positions.
        _columnsAlbumItemEntity.put("fileId", Column("fileId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumItemEntity.put("addedDate", Column("addedDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAlbumItemEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        // Both entries declare CASCADE on delete, one toward albums and one toward UserFileEntity.
        _foreignKeysAlbumItemEntity.add(TableInfo.ForeignKey("albums", "CASCADE", "NO ACTION", listOf<String>("albumId"), listOf<String>("id")))
        _foreignKeysAlbumItemEntity.add(TableInfo.ForeignKey("UserFileEntity", "CASCADE", "NO ACTION", listOf<String>("fileId"), listOf<String>("id")))
        val _indicesAlbumItemEntity: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        _indicesAlbumItemEntity.add(TableInfo.Index("index_album_items_albumId", false, listOf<String>("albumId"), listOf<String>("ASC")))
        _indicesAlbumItemEntity.add(TableInfo.Index("index_album_items_fileId", false, listOf<String>("fileId"), listOf<String>("ASC")))
        val _infoAlbumItemEntity: TableInfo = TableInfo("album_items", _columnsAlbumItemEntity, _foreignKeysAlbumItemEntity, _indicesAlbumItemEntity)
        val _existingAlbumItemEntity: TableInfo = read(connection, "album_items")
        if (!_infoAlbumItemEntity.equals(_existingAlbumItemEntity)) {
          return ValidationResult(false, "album_items(com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity).\n Expected:\n" + _infoAlbumItemEntity + "\n Found:\n" + _existingAlbumItemEntity)
        }
        // The change log has no foreign keys, so an album's deletion does not reach these rows.
        val _columnsAlbumChangeEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAlbumChangeEntity.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumChangeEntity.put("albumId", Column("albumId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumChangeEntity.put("userId", Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumChangeEntity.put("action", Column("action", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumChangeEntity.put("createDate", Column("createDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumChangeEntity.put("fileIds", Column("fileIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAlbumChangeEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesAlbumChangeEntity: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        _indicesAlbumChangeEntity.add(TableInfo.Index("index_album_changes_userId_id", false, listOf<String>("userId", "id"), listOf<String>("ASC", "ASC")))
        _indicesAlbumChangeEntity.add(TableInfo.Index("index_album_changes_albumId_id", false, listOf<String>("albumId", "id"), listOf<String>("ASC", "ASC")))
        val _infoAlbumChangeEntity: TableInfo = TableInfo("album_changes", _columnsAlbumChangeEntity, _foreignKeysAlbumChangeEntity, _indicesAlbumChangeEntity)
        val _existingAlbumChangeEntity: TableInfo = read(connection, "album_changes")
        if (!_infoAlbumChangeEntity.equals(_existingAlbumChangeEntity)) {
          return ValidationResult(false, "album_changes(com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity).\n Expected:\n" + _infoAlbumChangeEntity + "\n Found:\n" + _existingAlbumChangeEntity)
        }
        // Unlike most tables here, the primary key is a TEXT column.
        val _columnsPendingPurchaseEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPendingPurchaseEntity.put("purchaseToken", Column("purchaseToken", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPurchaseEntity.put("productId", Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPurchaseEntity.put("orderId", Column("orderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPurchaseEntity.put("purchaseTime", Column("purchaseTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPurchaseEntity.put("purchaseType", Column("purchaseType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPurchaseEntity.put("originalJson", Column("originalJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPurchaseEntity.put("retryCount", Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPurchaseEntity.put("lastRetryTime", Column("lastRetryTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPurchaseEntity.put("errorType", Column("errorType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPurchaseEntity.put("errorMessage", Column("errorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPurchaseEntity.put("createdAt", Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPurchaseEntity.put("updatedAt", Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingPurchaseEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesPendingPurchaseEntity: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        _indicesPendingPurchaseEntity.add(TableInfo.Index("index_pending_purchases_retryCount", false, listOf<String>("retryCount"), listOf<String>("ASC")))
        val _infoPendingPurchaseEntity: TableInfo = TableInfo("pending_purchases", _columnsPendingPurchaseEntity, _foreignKeysPendingPurchaseEntity, _indicesPendingPurchaseEntity)
        val _existingPendingPurchaseEntity: TableInfo = read(connection, "pending_purchases")
        if (!_infoPendingPurchaseEntity.equals(_existingPendingPurchaseEntity)) {
          return ValidationResult(false, "pending_purchases(com.obrono.gcloudbackup.data.local.entity.PendingPurchaseEntity).\n Expected:\n" + _infoPendingPurchaseEntity + "\n Found:\n" + _existingPendingPurchaseEntity)
        }
        // Fifteen columns and three indexes, one of them unique.
        val _columnsAIModelEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAIModelEntity.put("modelId", Column("modelId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("modelType", Column("modelType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("name", Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("version", Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("localPath", Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("status", Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("downloadUrl", Column("downloadUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("fileSize", Column("fileSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("checksum", Column("checksum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("downloadProgress", Column("downloadProgress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("lastCheckTimestamp", Column("lastCheckTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("downloadedAt", Column("downloadedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("errorMessage", Column("errorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("createdAt", Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIModelEntity.put("updatedAt", Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAIModelEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesAIModelEntity: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        _indicesAIModelEntity.add(TableInfo.Index("index_ai_models_modelType", false, listOf<String>("modelType"), listOf<String>("ASC")))
        _indicesAIModelEntity.add(TableInfo.Index("index_ai_models_status", false, listOf<String>("status"), listOf<String>("ASC")))
        // Unique name index; both modelType and status indexes are non-unique.
        _indicesAIModelEntity.add(TableInfo.Index("index_ai_models_name", true, listOf<String>("name"), listOf<String>("ASC")))
        val _infoAIModelEntity: TableInfo = TableInfo("ai_models", _columnsAIModelEntity, _foreignKeysAIModelEntity, _indicesAIModelEntity)
        val _existingAIModelEntity: TableInfo = read(connection, "ai_models")
        if (!_infoAIModelEntity.equals(_existingAIModelEntity)) {
          return ValidationResult(false, "ai_models(com.obrono.gcloudbackup.data.local.entity.AIModelEntity).\n Expected:\n" + _infoAIModelEntity + "\n Found:\n" + _existingAIModelEntity)
        }
        // The id column here is TEXT, so the key column's type affinity is TEXT rather than
        // INTEGER.
        val _columnsAIChatMessageEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAIChatMessageEntity.put("id", Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIChatMessageEntity.put("content", Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIChatMessageEntity.put("isUser", Column("isUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIChatMessageEntity.put("timestamp", Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIChatMessageEntity.put("type", Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIChatMessageEntity.put("searchResultJson", Column("searchResultJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAIChatMessageEntity.put("helpLinksJson", Column("helpLinksJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAIChatMessageEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesAIChatMessageEntity: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        _indicesAIChatMessageEntity.add(TableInfo.Index("index_ai_chat_messages_timestamp", false, listOf<String>("timestamp"), listOf<String>("ASC")))
        val _infoAIChatMessageEntity: TableInfo = TableInfo("ai_chat_messages", _columnsAIChatMessageEntity, _foreignKeysAIChatMessageEntity, _indicesAIChatMessageEntity)
        val _existingAIChatMessageEntity: TableInfo = read(connection, "ai_chat_messages")
        if (!_infoAIChatMessageEntity.equals(_existingAIChatMessageEntity)) {
          return ValidationResult(false, "ai_chat_messages(com.obrono.gcloudbackup.data.local.entity.AIChatMessageEntity).\n Expected:\n" + _infoAIChatMessageEntity + "\n Found:\n" + _existingAIChatMessageEntity)
        }
        // createdAt and lastAccessedAt are expected as TEXT, matching the shared_items DDL.
        val _columnsSharedItemEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSharedItemEntity.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSharedItemEntity.put("userId", Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSharedItemEntity.put("type", Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSharedItemEntity.put("shareToken", Column("shareToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSharedItemEntity.put("isActive", Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSharedItemEntity.put("createdAt", Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSharedItemEntity.put("filesCount", Column("filesCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSharedItemEntity.put("accessCount", Column("accessCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSharedItemEntity.put("lastAccessedAt", Column("lastAccessedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSharedItemEntity.put("metadata", Column("metadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSharedItemEntity.put("previewFiles", Column("previewFiles", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSharedItemEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesSharedItemEntity: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        _indicesSharedItemEntity.add(TableInfo.Index("index_shared_items_userId_createdAt", false, listOf<String>("userId", "createdAt"), listOf<String>("ASC", "ASC")))
        // The unique token index, which must stay unique here as in the DDL.
        _indicesSharedItemEntity.add(TableInfo.Index("index_shared_items_shareToken", true, listOf<String>("shareToken"), listOf<String>("ASC")))
        _indicesSharedItemEntity.add(TableInfo.Index("index_shared_items_type", false, listOf<String>("type"), listOf<String>("ASC")))
        val _infoSharedItemEntity: TableInfo = TableInfo("shared_items", _columnsSharedItemEntity, _foreignKeysSharedItemEntity, _indicesSharedItemEntity)
        val _existingSharedItemEntity: TableInfo = read(connection, "shared_items")
        if (!_infoSharedItemEntity.equals(_existingSharedItemEntity)) {
          return ValidationResult(false, "shared_items(com.obrono.gcloudbackup.data.local.entity.SharedItemEntity).\n Expected:\n" + _infoSharedItemEntity + "\n Found:\n" + _existingSharedItemEntity)
        }
        // Last table checked: seven columns keyed by shareToken, with no foreign keys or indexes.
        val _columnsOpenedSharedItemEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsOpenedSharedItemEntity.put("shareToken", Column("shareToken", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOpenedSharedItemEntity.put("type", Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOpenedSharedItemEntity.put("firstOpenedAt", Column("firstOpenedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOpenedSharedItemEntity.put("ownerName", Column("ownerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOpenedSharedItemEntity.put("filesCount", Column("filesCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOpenedSharedItemEntity.put("previewFiles", Column("previewFiles", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOpenedSharedItemEntity.put("name", Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOpenedSharedItemEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesOpenedSharedItemEntity: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoOpenedSharedItemEntity: TableInfo = TableInfo("opened_shared_items", _columnsOpenedSharedItemEntity, _foreignKeysOpenedSharedItemEntity, _indicesOpenedSharedItemEntity)
        val _existingOpenedSharedItemEntity: TableInfo = read(connection, "opened_shared_items")
        if (!_infoOpenedSharedItemEntity.equals(_existingOpenedSharedItemEntity)) {
          return ValidationResult(false, "opened_shared_items(com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity).\n Expected:\n" + _infoOpenedSharedItemEntity + "\n Found:\n" + _existingOpenedSharedItemEntity)
        }
        // Reached only when all twelve tables matched their expected layout.
        return ValidationResult(true, null)
      }
    }
    // Room keeps this delegate and calls its hooks as the database is created, migrated and
    // opened.
    return _openDelegate
  }

  /**
   * The tracker watches exactly the tables listed here; a table left out would never notify
   * observers of writes to it.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Empty because the schema declares no full-text tables with shadow content tables.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    // Empty because the schema declares no views that would need mapping onto their base tables.
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // These twelve names must match the table names created in createAllTables.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserFileEntity",
        "UserDeviceEntity", "data_selection", "earn_data_cache", "albums", "album_items",
        "album_changes", "pending_purchases", "ai_models", "ai_chat_messages", "shared_items",
        "opened_shared_items")
  }

  /**
   * Deletes every row from the twelve tables but keeps the tables, indexes and room_master_table.
   */
  public override fun clearAllTables() {
    // The true flag tells Room the schema has foreign keys, so it defers their checks until the
    // clearing transaction commits; emptying UserFileEntity before albums and album_items
    // therefore cannot leave a dangling-reference error.
    super.performClear(true, "UserFileEntity", "UserDeviceEntity", "data_selection",
        "earn_data_cache", "albums", "album_items", "album_changes", "pending_purchases",
        "ai_models", "ai_chat_messages", "shared_items", "opened_shared_items")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, so Room can check
   * that every required converter was supplied when the database was built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Each DAO implementation reports its own list; one map entry is added per DAO, twelve in all.
    _typeConvertersMap.put(UserFileDao::class, UserFileDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserDevicesDao::class, UserDevicesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DataSelectionDao::class, DataSelectionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EarnDataCacheDao::class, EarnDataCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AlbumDao::class, AlbumDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AlbumItemDao::class, AlbumItemDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AlbumChangeDao::class, AlbumChangeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PendingPurchaseDao::class, PendingPurchaseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AIModelDao::class, AIModelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AIChatMessageDao::class, AIChatMessageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SharedItemDao::class, SharedItemDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OpenedSharedItemDao::class, OpenedSharedItemDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set: no automatic-migration spec classes are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so Room gets no automatic migrations from this class when upgrading to
   * version 19.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily created instance; every call after the first returns that same object.
   */
  public override fun userFileDao(): UserFileDao = _userFileDao.value

  /**
   * The accessor is named userDeviceDao while its field and type use UserDevices; both refer to
   * the same lazy instance.
   */
  public override fun userDeviceDao(): UserDevicesDao = _userDevicesDao.value

  public override fun dataSelectionDao(): DataSelectionDao = _dataSelectionDao.value

  public override fun earnDataCacheDao(): EarnDataCacheDao = _earnDataCacheDao.value

  public override fun albumDao(): AlbumDao = _albumDao.value

  public override fun albumItemDao(): AlbumItemDao = _albumItemDao.value

  public override fun albumChangeDao(): AlbumChangeDao = _albumChangeDao.value

  public override fun pendingPurchaseDao(): PendingPurchaseDao = _pendingPurchaseDao.value

  /**
   * Returns the lazy _aIModelDao field; the accessor name uses lowercase "ai" while the field name
   * does not.
   */
  public override fun aiModelDao(): AIModelDao = _aIModelDao.value

  public override fun aiChatMessageDao(): AIChatMessageDao = _aIChatMessageDao.value

  public override fun sharedItemDao(): SharedItemDao = _sharedItemDao.value

  /**
   * The last of the twelve accessors. Like the others, it creates its DAO on first call and reuses
   * it afterwards.
   */
  public override fun openedSharedItemDao(): OpenedSharedItemDao = _openedSharedItemDao.value
}
