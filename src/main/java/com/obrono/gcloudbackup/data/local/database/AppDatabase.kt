/*
 * Defines the Room database: its entity tables, its schema version, one DAO accessor per data
 * area, its file name, and the hand-written SQL migrations that move an installed database from
 * version 6 up to 19. Each Migration object covers one version step and runs raw SQL through
 * SupportSQLiteDatabase. Room chains consecutive steps, so a database at version 12 runs 12→13,
 * then 13→14, and so on through 18→19. Several later steps repeat earlier CREATE statements with
 * IF NOT EXISTS, so they still work on databases where an earlier step's tables are missing.
 * Tables that lose a column are rebuilt by create, copy, drop and rename, and their indices are
 * then recreated.
 */
package com.obrono.gcloudbackup.data.local.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.obrono.gcloudbackup.data.local.dao.AIChatMessageDao
import com.obrono.gcloudbackup.data.local.dao.AIModelDao
import com.obrono.gcloudbackup.data.local.dao.AlbumChangeDao
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.AlbumItemDao
import com.obrono.gcloudbackup.data.local.dao.DataSelectionDao
import com.obrono.gcloudbackup.data.local.dao.EarnDataCacheDao
import com.obrono.gcloudbackup.data.local.dao.OpenedSharedItemDao
import com.obrono.gcloudbackup.data.local.dao.PendingPurchaseDao
import com.obrono.gcloudbackup.data.local.dao.SharedItemDao
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.AIModelEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity
import com.obrono.gcloudbackup.data.local.entity.EarnDataCacheEntity
import com.obrono.gcloudbackup.data.local.entity.PendingPurchaseEntity
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity

/**
 * The version here must equal the end version of the last migration (18→19 gives 19). Room checks
 * the migrated tables against these entities when it opens the database, so every migration's SQL
 * has to produce exactly the columns, nullability, defaults and indices the entities declare. With
 * exportSchema set to false, no schema JSON is written to compare versions against.
 */
@Database(
    entities = [UserFileEntity::class, 
        UserDeviceEntity::class, 
        EarnDataCacheEntity::class,
        AlbumEntity::class,
        AlbumItemEntity::class,
        AlbumChangeEntity::class,
        PendingPurchaseEntity::class,
        AIModelEntity::class,
        com.obrono.gcloudbackup.data.local.entity.AIChatMessageEntity::class,
        com.obrono.gcloudbackup.data.local.entity.SharedItemEntity::class,
        com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity::class
    ],
    version = 19,
    exportSchema = false
)
/**
 * Declaring the converter at database level makes Room apply DataTypeConverter to every entity and
 * DAO in this database, not just one class.
 */
@TypeConverters(DataTypeConverter::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates the bodies of these abstract accessors. Callers get DAOs only through the
     * built AppDatabase instance, never by constructing them.
     */
    abstract fun userFileDao(): UserFileDao
    abstract fun userDeviceDao(): UserDevicesDao
    abstract fun dataSelectionDao(): DataSelectionDao
    abstract fun earnDataCacheDao(): EarnDataCacheDao
    abstract fun albumDao(): AlbumDao
    abstract fun albumItemDao(): AlbumItemDao
    abstract fun albumChangeDao(): AlbumChangeDao
    abstract fun pendingPurchaseDao(): PendingPurchaseDao
    abstract fun aiModelDao(): com.obrono.gcloudbackup.data.local.dao.AIModelDao
    abstract fun aiChatMessageDao(): com.obrono.gcloudbackup.data.local.dao.AIChatMessageDao
    abstract fun sharedItemDao(): com.obrono.gcloudbackup.data.local.dao.SharedItemDao
    abstract fun openedSharedItemDao(): com.obrono.gcloudbackup.data.local.dao.OpenedSharedItemDao

    companion object {
        /**
         * The on-disk file name used when the database is built. Changing it would open a fresh,
         * empty file rather than migrating the existing one.
         */
        const val DATABASE_NAME = "gcloud.db"

        /**
         * Migration from version 6 to 7: Add EarnDataCache table
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            // Creates the table with a plain INTEGER primary key on id, without AUTOINCREMENT, so
            // the caller chooses the id. The reward columns and collectedRewards are nullable,
            // while rewardSpaceMap and lastUpdateTime must always be supplied.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create earn_data_cache table
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `earn_data_cache` (
                        `id` INTEGER NOT NULL,
                        `referralCode` TEXT NOT NULL,
                        `userName` TEXT NOT NULL,
                        `rewardsX0` INTEGER,
                        `rewardsX1` INTEGER,
                        `rewardsX2` INTEGER,
                        `rewardsX3` INTEGER,
                        `rewardsX4` INTEGER,
                        `rewardsX5` INTEGER,
                        `collectedRewards` TEXT,
                        `rewardSpaceMap` TEXT NOT NULL,
                        `lastUpdateTime` INTEGER NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                """)
            }
        }
        
        /**
         * Migration from version 7 to 8: Add Album tables
         */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            // Adds three album tables in one step. Albums keep a nullable cover file link to
            // UserFileEntity with ON DELETE SET NULL: deleting the cover file clears coverFileId
            // and leaves the album in place. Album items use ON DELETE CASCADE on both parents, so
            // removing an album or a file removes its membership rows. The (albumId, fileId)
            // primary key stops the same file from being added to one album twice.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create albums table
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `albums` (
                        `id` INTEGER NOT NULL,
                        `userId` INTEGER NOT NULL,
                        `deviceId` INTEGER,
                        `name` TEXT NOT NULL,
                        `description` TEXT,
                        `coverFileId` INTEGER,
                        `photosCount` INTEGER NOT NULL,
                        `videosCount` INTEGER NOT NULL,
                        `totalSize` INTEGER NOT NULL,
                        `createdDate` INTEGER NOT NULL,
                        `lastModifiedDate` INTEGER NOT NULL,
                        `isShared` INTEGER NOT NULL,
                        `shareToken` TEXT,
                        `shareCreatedAt` INTEGER,
                        PRIMARY KEY(`id`),
                        FOREIGN KEY(`coverFileId`) REFERENCES `UserFileEntity`(`id`) ON DELETE SET NULL
                    )
                """)
                
                // Create indices for albums table
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_albums_userId_createdDate` ON `albums` (`userId`, `createdDate`)")
                // The unique index makes each non-null shareToken belong to at most one album.
                // SQLite treats NULLs as distinct in unique indices, so any number of unshared
                // albums with a NULL token can coexist.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_albums_shareToken` ON `albums` (`shareToken`)")
                // Indexes the child column of the cover foreign key, so deleting a UserFileEntity
                // row can find the albums whose coverFileId must be set to NULL without scanning
                // the whole table.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_albums_coverFileId` ON `albums` (`coverFileId`)")
                
                // Create album_items table
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `album_items` (
                        `albumId` INTEGER NOT NULL,
                        `fileId` INTEGER NOT NULL,
                        `addedDate` INTEGER NOT NULL,
                        PRIMARY KEY(`albumId`, `fileId`),
                        FOREIGN KEY(`albumId`) REFERENCES `albums`(`id`) ON DELETE CASCADE,
                        FOREIGN KEY(`fileId`) REFERENCES `UserFileEntity`(`id`) ON DELETE CASCADE
                    )
                """)
                
                // Create indices for album_items table
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_album_items_albumId` ON `album_items` (`albumId`)")
                // The composite primary key already leads with albumId. This fileId index serves
                // lookups and cascade deletes that start from a file, which the primary key cannot
                // answer in order.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_album_items_fileId` ON `album_items` (`fileId`)")
                
                // Create album_changes table
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `album_changes` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `albumId` INTEGER NOT NULL,
                        `userId` INTEGER NOT NULL,
                        `action` INTEGER NOT NULL,
                        `deviceId` INTEGER,
                        `createDate` INTEGER NOT NULL,
                        `fileIds` TEXT
                    )
                """)

                // Create indices for album_changes table
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_album_changes_userId_id` ON `album_changes` (`userId`, `id`)")
                // The album_changes id uses AUTOINCREMENT, so SQLite never reuses the id of a
                // deleted row and ids only grow. With that, these (userId, id) and (albumId, id)
                // indices let a reader fetch a user's or an album's changes in insertion order, or
                // only those after a known id.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_album_changes_albumId_id` ON `album_changes` (`albumId`, `id`)")
            }
        }
        
        /**
         * Migration from version 8 to 9: Add indices for album queries
         */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            // Only adds indices to albums, with no column or data change. Each pairs userId with a
            // filter or sort column, so per-user queries by shared state, name or modification
            // date can use an index.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Composite index on userId and isShared
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_albums_userId_isShared` ON `albums` (`userId`, `isShared`)")
                
                // Composite index on userId and name
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_albums_userId_name` ON `albums` (`userId`, `name`)")
                
                // Composite index on userId and lastModifiedDate
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_albums_userId_lastModifiedDate` ON `albums` (`userId`, `lastModifiedDate`)")
            }
        }

        /**
        * Migration from version 9 to 10: Add usedSpace to device entity
        */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            // A single column addition on the existing device table, with no rebuild.
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column has no NOT NULL, so it stays nullable. DEFAULT 0 fills every existing
                // row with 0 instead of NULL, and later inserts that omit it also get 0.
                database.execSQL("ALTER TABLE UserDeviceEntity ADD COLUMN usedSpace INTEGER DEFAULT 0")
            }
        }

        /**
         * Migration from version 10 to 11: Add PendingPurchaseEntity table
         */
        val MIGRATION_10_11 = object : Migration(10, 11) {
            // Uses purchaseToken as the primary key, so one purchase can be stored only once.
            // retryCount and lastRetryTime default to 0 for new rows, and the retryCount index
            // supports queries that pick rows by how many retries they have had.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create pending_purchases table
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `pending_purchases` (
                        `purchaseToken` TEXT NOT NULL,
                        `productId` TEXT NOT NULL,
                        `orderId` TEXT,
                        `purchaseTime` INTEGER NOT NULL,
                        `purchaseType` INTEGER NOT NULL,
                        `originalJson` TEXT NOT NULL,
                        `retryCount` INTEGER NOT NULL DEFAULT 0,
                        `lastRetryTime` INTEGER NOT NULL DEFAULT 0,
                        `errorType` TEXT,
                        `errorMessage` TEXT,
                        `createdAt` INTEGER NOT NULL,
                        `updatedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`purchaseToken`)
                    )
                """)
                
                // Create index for retry count queries
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_purchases_retryCount` ON `pending_purchases` (`retryCount`)")
            }
        }

        /**
         * Migration from version 11 to 12: Add ai_models table and share_links table
         * (share_links is replaced by shared_items in v17), plus UserFileEntity indices
         */
        val MIGRATION_11_12 = object : Migration(11, 12) {
            // Creates ai_models and share_links and adds two UserFileEntity indices. On ai_models,
            // status defaults to 'NOT_DOWNLOADED' and downloadProgress and lastCheckTimestamp
            // default to 0, so a row inserted with only its identity and timestamps starts in that
            // state. The modelId primary key is not AUTOINCREMENT, so ids are supplied by the
            // caller.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create ai_models table
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `ai_models` (
                        `modelId` INTEGER NOT NULL,
                        `modelType` TEXT NOT NULL,
                        `name` TEXT NOT NULL,
                        `version` INTEGER NOT NULL,
                        `localPath` TEXT,
                        `status` TEXT NOT NULL DEFAULT 'NOT_DOWNLOADED',
                        `downloadUrl` TEXT,
                        `fileSize` INTEGER,
                        `checksum` TEXT,
                        `downloadProgress` INTEGER NOT NULL DEFAULT 0,
                        `lastCheckTimestamp` INTEGER NOT NULL DEFAULT 0,
                        `downloadedAt` INTEGER,
                        `errorMessage` TEXT,
                        `createdAt` INTEGER NOT NULL,
                        `updatedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`modelId`)
                    )
                """)

                // Create indices for ai_models table
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_ai_models_modelType` ON `ai_models` (`modelType`)")
                // A non-unique index, because many models can share a status or a type.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_ai_models_status` ON `ai_models` (`status`)")
                // The unique index on name means two models cannot share a name even with
                // different modelIds. Inserting a second row with an existing name violates this
                // constraint.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ai_models_name` ON `ai_models` (`name`)")

                // Create share_links table (replaced by shared_items in v17)
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `share_links` (
                        `id` INTEGER PRIMARY KEY NOT NULL,
                        `userId` INTEGER NOT NULL,
                        `shareToken` TEXT NOT NULL,
                        `isActive` INTEGER NOT NULL,
                        `createdAt` TEXT NOT NULL,
                        `filesCount` INTEGER NOT NULL,
                        `accessCount` INTEGER NOT NULL,
                        `lastAccessedAt` TEXT,
                        `shareUrl` TEXT NOT NULL
                    )
                """)

                // Create indices for share_links table
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_share_links_userId_createdAt` ON `share_links` (`userId`, `createdAt`)")
                // Each shareToken can belong to at most one share_links row. Since shareToken is
                // NOT NULL here, unlike on albums, every row takes part in the uniqueness check.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_share_links_shareToken` ON `share_links` (`shareToken`)")

                // Create index on modificationDate for sorting
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_modificationDate` ON `UserFileEntity` (`modificationDate`)")

                // Create composite index for type, fileType, isUploaded, isDeleted
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_type_fileType_isUploaded_isDeleted` ON `UserFileEntity` (`type`, `fileType`, `isUploaded`, `isDeleted`)")
            }
        }

        /**
         * Migration from version 12 to 13: No schema changes
         */
        val MIGRATION_12_13 = object : Migration(12, 13) {
            // Has no SQL at all. Its presence still gives Room a migration path from 12 to 13, so
            // databases at 12 can upgrade through this step while their data is kept as it is.
            override fun migrate(database: SupportSQLiteDatabase) {
            }
        }

        /**
         * Migration from version 13 to 14: Add AIChatMessageEntity table for persistent chat history
         */
        val MIGRATION_13_14 = object : Migration(13, 14) {
            // Message ids are TEXT and form the primary key, so the caller must supply a unique
            // string per message. The timestamp index supports reading the history in time order.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create ai_chat_messages table for AI chat history persistence
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `ai_chat_messages` (
                        `id` TEXT NOT NULL,
                        `content` TEXT NOT NULL,
                        `isUser` INTEGER NOT NULL,
                        `timestamp` INTEGER NOT NULL,
                        `type` TEXT NOT NULL,
                        `searchResultJson` TEXT,
                        `helpLinksJson` TEXT,
                        PRIMARY KEY(`id`)
                    )
                """)
                
                // Create index for efficient retrieval by timestamp
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_ai_chat_messages_timestamp` ON `ai_chat_messages` (`timestamp`)")
            }
        }

        /**
         * Migration from version 14 to 15: Rebuild share_links table without the shareUrl column
         */
        val MIGRATION_14_15 = object : Migration(14, 15) {
            // Removes shareUrl by rebuilding the table instead of ALTER TABLE DROP COLUMN,
            // following the create, copy, drop, rename pattern used elsewhere in this class. The
            // first CREATE IF NOT EXISTS guarantees share_links exists, so the later SELECT cannot
            // fail on a missing table. Its column order differs from the 11→12 definition, which
            // does not matter because the copy names its columns.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Make sure share_links exists before copying from it
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `share_links` (
                        `id` INTEGER PRIMARY KEY NOT NULL,
                        `userId` INTEGER NOT NULL,
                        `shareToken` TEXT NOT NULL,
                        `shareUrl` TEXT NOT NULL,
                        `isActive` INTEGER NOT NULL,
                        `createdAt` TEXT NOT NULL,
                        `filesCount` INTEGER NOT NULL,
                        `accessCount` INTEGER NOT NULL,
                        `lastAccessedAt` TEXT
                    )
                """)
                // The target table holds every old column except shareUrl. It gets a temporary
                // name because SQLite cannot hold two tables called share_links at once.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `share_links_new` (
                        `id` INTEGER PRIMARY KEY NOT NULL,
                        `userId` INTEGER NOT NULL,
                        `shareToken` TEXT NOT NULL,
                        `isActive` INTEGER NOT NULL,
                        `createdAt` TEXT NOT NULL,
                        `filesCount` INTEGER NOT NULL,
                        `accessCount` INTEGER NOT NULL,
                        `lastAccessedAt` TEXT
                    )
                """)
                // Copies by explicit column list, so every row keeps its id and values while
                // shareUrl is left behind. If share_links was only just created by the guard
                // above, no rows are copied.
                database.execSQL("""
                    INSERT INTO `share_links_new` (`id`, `userId`, `shareToken`, `isActive`, `createdAt`, `filesCount`, `accessCount`, `lastAccessedAt`)
                    SELECT `id`, `userId`, `shareToken`, `isActive`, `createdAt`, `filesCount`, `accessCount`, `lastAccessedAt`
                    FROM `share_links`
                """)
                // Dropping the old table also drops its indices, which is why they are created
                // again after the rename.
                database.execSQL("DROP TABLE `share_links`")
                // After the rename, the rebuilt table takes over the name the entity code queries.
                database.execSQL("ALTER TABLE `share_links_new` RENAME TO `share_links`")
                // Restores the per-user, time-ordered index that the drop removed.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_share_links_userId_createdAt` ON `share_links` (`userId`, `createdAt`)")
                // Restores the uniqueness of shareToken on the rebuilt table. Rows copied from the
                // old table already obeyed it, so creating the index cannot fail on them.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_share_links_shareToken` ON `share_links` (`shareToken`)")
            }
        }

        /**
         * Migration from version 15 to 16: Add opened_share_links table
         */
        val MIGRATION_15_16 = object : Migration(15, 16) {
            // Keys opened links by shareToken, so each token is recorded once. openCount starts at
            // 1 and filesCount at 0 when an insert omits them.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `opened_share_links` (
                        `shareToken` TEXT NOT NULL PRIMARY KEY,
                        `firstOpenedAt` INTEGER NOT NULL,
                        `openCount` INTEGER NOT NULL DEFAULT 1,
                        `filesCount` INTEGER NOT NULL DEFAULT 0
                    )
                """)
            }
        }

        /**
         * Migration from version 16 to 17: Expand share links to support folders and albums.
         * Creates shared_items table (replacing share_links) and opened_shared_items (replacing opened_share_links).
         */
        val MIGRATION_16_17 = object : Migration(16, 17) {
            // Replaces share_links and opened_share_links with shared_items and
            // opened_shared_items, and adds an albums column and a UserFileEntity index. Old
            // share_links rows are dropped without being copied, so shared_items starts empty
            // unless it already exists. Opened links are carried over as rows of type 1.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Add localFilePath index for faster file queries
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_localFilePath` ON `UserFileEntity` (`localFilePath`)")
                
                // Add lastItemsMarker column to albums table if it doesn't exist
                // Check if column exists before adding
                val hasColumn = database.query("PRAGMA table_info(`albums`)").use { cursor ->
                    var found = false
                    val nameIndex = cursor.getColumnIndex("name")

                    // Stops at the first match. If albums has no lastItemsMarker column, the loop
                    // reads every row and found stays false.
                    while (cursor.moveToNext()) {
                        if (cursor.getString(nameIndex) == "lastItemsMarker") {
                            found = true
                            break
                        }
                    }
                    // The last expression of the use block becomes hasColumn, and use closes the
                    // cursor whether or not the loop finished early.
                    found
                }
                
                // ALTER TABLE ADD COLUMN raises an error if the column already exists, so the
                // check lets this step run on databases that already have lastItemsMarker.
                if (!hasColumn) {
                    // Existing albums get NULL for the new nullable column.
                    database.execSQL("ALTER TABLE albums ADD COLUMN lastItemsMarker TEXT DEFAULT NULL")
                }
                // Drop the old share_links table
                database.execSQL("DROP TABLE IF EXISTS `share_links`")

                // Create shared_items table (replaces share_links)
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `shared_items` (
                        `id` INTEGER PRIMARY KEY NOT NULL,
                        `userId` INTEGER NOT NULL,
                        `type` INTEGER NOT NULL,
                        `shareToken` TEXT NOT NULL,
                        `isActive` INTEGER NOT NULL,
                        `createdAt` TEXT NOT NULL,
                        `filesCount` INTEGER NOT NULL,
                        `accessCount` INTEGER NOT NULL,
                        `lastAccessedAt` TEXT,
                        `metadata` TEXT,
                        `previewFiles` TEXT NOT NULL DEFAULT '[]'
                    )
                """)
                // Index for listing a user's shared items ordered by creation time.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_shared_items_userId_createdAt` ON `shared_items` (`userId`, `createdAt`)")
                // Each shareToken maps to at most one shared item, whatever its type.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_shared_items_shareToken` ON `shared_items` (`shareToken`)")
                // Supports filtering shared items by type. The type values themselves are set by
                // code outside this class.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_shared_items_type` ON `shared_items` (`type`)")

                // Create opened_shared_items table (replaces opened_share_links)
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `opened_shared_items` (
                        `shareToken` TEXT NOT NULL PRIMARY KEY,
                        `type` INTEGER NOT NULL,
                        `firstOpenedAt` INTEGER NOT NULL,
                        `ownerName` TEXT,
                        `filesCount` INTEGER NOT NULL,
                        `previewFiles` TEXT NOT NULL,
                        `name` TEXT
                    )
                """)

                // Migrate data from opened_share_links to opened_shared_items (type=1)
                database.execSQL("""
                    INSERT OR IGNORE INTO `opened_shared_items`
                    (`shareToken`, `type`, `firstOpenedAt`, `ownerName`, `filesCount`, `previewFiles`, `name`)
                    SELECT `shareToken`, 1, `firstOpenedAt`, NULL, `filesCount`, '[]', NULL
                    FROM `opened_share_links`
                    WHERE EXISTS (SELECT 1 FROM sqlite_master WHERE type='table' AND name='opened_share_links')
                """)

                // Drop old opened_share_links table
                database.execSQL("DROP TABLE IF EXISTS `opened_share_links`")
            }
        }

        /**
         * Migration from version 17 to 18: Ensure AI tables exist, rebuild album_changes
         * and add media metadata columns to UserFileEntity
         */
        val MIGRATION_17_18 = object : Migration(17, 18) {
            // Re-runs the ai_models and ai_chat_messages definitions from earlier steps with IF
            // NOT EXISTS, so databases that already have these tables are left unchanged and those
            // without them gain them. It then rebuilds album_changes without deviceId and adds
            // nullable media columns and a GPS index to UserFileEntity.
            override fun migrate(database: SupportSQLiteDatabase) {
                // create ai_models table (from 11→12)
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `ai_models` (
                        `modelId` INTEGER NOT NULL,
                        `modelType` TEXT NOT NULL,
                        `name` TEXT NOT NULL,
                        `version` INTEGER NOT NULL,
                        `localPath` TEXT,
                        `status` TEXT NOT NULL DEFAULT 'NOT_DOWNLOADED',
                        `downloadUrl` TEXT,
                        `fileSize` INTEGER,
                        `checksum` TEXT,
                        `downloadProgress` INTEGER NOT NULL DEFAULT 0,
                        `lastCheckTimestamp` INTEGER NOT NULL DEFAULT 0,
                        `downloadedAt` INTEGER,
                        `errorMessage` TEXT,
                        `createdAt` INTEGER NOT NULL,
                        `updatedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`modelId`)
                    )
                """)
                // These index statements must stay identical to the 11→12 ones. Room's check at
                // open compares index names and columns, and IF NOT EXISTS skips any index already
                // present.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_ai_models_modelType` ON `ai_models` (`modelType`)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_ai_models_status` ON `ai_models` (`status`)")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ai_models_name` ON `ai_models` (`name`)")

                // create ai_chat_messages table (from 13→14)
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `ai_chat_messages` (
                        `id` TEXT NOT NULL,
                        `content` TEXT NOT NULL,
                        `isUser` INTEGER NOT NULL,
                        `timestamp` INTEGER NOT NULL,
                        `type` TEXT NOT NULL,
                        `searchResultJson` TEXT,
                        `helpLinksJson` TEXT,
                        PRIMARY KEY(`id`)
                    )
                """)
                // Same timestamp index as in 13→14. It is a no-op when that step already created
                // it.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_ai_chat_messages_timestamp` ON `ai_chat_messages` (`timestamp`)")

                // recreate album_changes table without the deviceId column
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `album_changes_new` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `albumId` INTEGER NOT NULL,
                        `userId` INTEGER NOT NULL,
                        `action` INTEGER NOT NULL,
                        `createDate` INTEGER NOT NULL,
                        `fileIds` TEXT
                    )
                """)
                // Copy data from original table
                database.execSQL("""
                    INSERT INTO `album_changes_new` (`id`, `albumId`, `userId`, `action`, `createDate`, `fileIds`)
                    SELECT `id`, `albumId`, `userId`, `action`, `createDate`, `fileIds`
                    FROM `album_changes`
                """)
                // The copy above keeps each change's id, so ordering by id and any stored id
                // positions still hold after the rebuild. Dropping the old table also drops its
                // two indices.
                database.execSQL("DROP TABLE `album_changes`")
                // Gives the rebuilt table the name the entity expects.
                database.execSQL("ALTER TABLE `album_changes_new` RENAME TO `album_changes`")
                // Recreates the (userId, id) index lost with the dropped table.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_album_changes_userId_id` ON `album_changes` (`userId`, `id`)")
                // Recreates the (albumId, id) index lost with the dropped table.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_album_changes_albumId_id` ON `album_changes` (`albumId`, `id`)")

                // add metadata columns to UserFileEntity
                database.execSQL("ALTER TABLE UserFileEntity ADD COLUMN width INTEGER")
                // The media columns are added one ALTER at a time, as SQLite requires one column
                // per ALTER TABLE. None has NOT NULL or a default, so every existing file row
                // reads NULL for them until updated.
                database.execSQL("ALTER TABLE UserFileEntity ADD COLUMN height INTEGER")
                database.execSQL("ALTER TABLE UserFileEntity ADD COLUMN make TEXT")
                database.execSQL("ALTER TABLE UserFileEntity ADD COLUMN model TEXT")
                database.execSQL("ALTER TABLE UserFileEntity ADD COLUMN dateTaken TEXT")
                database.execSQL("ALTER TABLE UserFileEntity ADD COLUMN gpsLatitude REAL")
                database.execSQL("ALTER TABLE UserFileEntity ADD COLUMN gpsLongitude REAL")
                database.execSQL("ALTER TABLE UserFileEntity ADD COLUMN location TEXT")
                // A composite index on latitude then longitude. It serves queries that filter on
                // latitude, or on both coordinates, such as a bounding-box search.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_gpsLatitude_gpsLongitude` ON `UserFileEntity` (`gpsLatitude`, `gpsLongitude`)")
            }
        }

        /**
         * Migration from version 18 to 19: Make filePath unique per device instead of globally
         */
        val MIGRATION_18_19 = object : Migration(18, 19) {
            // Replaces the single-column unique index on filePath with one on (deviceID,
            // filePath).
            override fun migrate(database: SupportSQLiteDatabase) {
                // The old unique index is dropped first. For example, the same path stored for
                // device 1 and device 2 is rejected under it but allowed under the new one.
                database.execSQL("DROP INDEX IF EXISTS `index_UserFileEntity_filePath`")
                // The same path may now repeat across devices but not within one device: a second
                // row with device 1 and an existing device-1 path violates the index. Creating the
                // index fails if existing rows already share a (deviceID, filePath) pair.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_UserFileEntity_deviceID_filePath` ON `UserFileEntity` (`deviceID`, `filePath`)")
                // A non-unique filePath index keeps lookups by path alone fast, since the new
                // composite index leads with deviceID and cannot serve them.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_UserFileEntity_filePath_lookup` ON `UserFileEntity` (`filePath`)")
            }
        }
    }
}
