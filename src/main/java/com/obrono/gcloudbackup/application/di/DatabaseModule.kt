/*
 * Builds the app's single Room database and exposes each of its DAOs as a separate injectable
 * singleton. Every DAO provider depends on the AppDatabase provider, so the first DAO request
 * builds the database once, and all DAOs come from that same instance. Other providers, such as
 * the earn cache manager and the backup validation helper, inject these DAOs directly.
 */
package com.obrono.gcloudbackup.application.di

import android.content.Context
import androidx.room.Room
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
import com.obrono.gcloudbackup.data.local.database.AppDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase {
        // Opens the database file gcloud.db. The listed migrations form consecutive steps from
        // schema 6 through 19, and Room runs the needed sequence when an older file is opened. For
        // example, a version 9 file passes through 9_10, 10_11 and so on up to 18_19. A version
        // with no path through these steps, such as one below 6, triggers
        // fallbackToDestructiveMigration, which drops and recreates the tables and loses local
        // data.
        return Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            "gcloud.db"
        )
            .addMigrations(
                AppDatabase.MIGRATION_6_7,
                AppDatabase.MIGRATION_7_8,
                AppDatabase.MIGRATION_8_9,
                AppDatabase.MIGRATION_9_10,
                AppDatabase.MIGRATION_10_11,
                AppDatabase.MIGRATION_11_12,
                AppDatabase.MIGRATION_12_13,
                AppDatabase.MIGRATION_13_14,
                AppDatabase.MIGRATION_14_15,
                AppDatabase.MIGRATION_15_16,
                AppDatabase.MIGRATION_16_17,
                AppDatabase.MIGRATION_17_18,
                AppDatabase.MIGRATION_18_19
            )
            .fallbackToDestructiveMigration()
            .build()
    }

    @Provides
    @Singleton
    fun provideUserFileDao(database: AppDatabase): UserFileDao {
        // Each DAO provider asks the singleton database for its DAO, and @Singleton caches the
        // returned object so later injections do not call the accessor again.
        return database.userFileDao()
    }

    @Provides
    @Singleton
    fun provideUserDeviceDao(database: AppDatabase): UserDevicesDao {
        return database.userDeviceDao()
    }

    @Provides
    @Singleton
    fun provideDataSelectionDao(database: AppDatabase): DataSelectionDao {
        return database.dataSelectionDao()
    }

    @Provides
    @Singleton
    fun provideEarnDataCacheDao(database: AppDatabase): EarnDataCacheDao {
        // This is the DAO that CacheModule passes into EarnFreeSpaceCacheManager.
        return database.earnDataCacheDao()
    }

    // ========== MEDIA ORGANIZER DAOs ==========

    @Provides
    @Singleton
    fun provideAlbumDao(database: AppDatabase): AlbumDao {
        // The album, album item and album change DAOs all come from the same database instance, so
        // writes through one are visible to queries through the others.
        return database.albumDao()
    }

    @Provides
    @Singleton
    fun provideAlbumItemDao(database: AppDatabase): AlbumItemDao {
        return database.albumItemDao()
    }

    @Provides
    @Singleton
    fun provideAlbumChangeDao(database: AppDatabase): AlbumChangeDao {
        return database.albumChangeDao()
    }

    // ========== PENDING PURCHASE DAO ==========

    @Provides
    @Singleton
    fun providePendingPurchaseDao(database: AppDatabase): PendingPurchaseDao {
        return database.pendingPurchaseDao()
    }
    
    // ========== AI RECOGNITION DAOs ==========
    
    @Provides
    @Singleton
    fun provideAIModelDao(database: AppDatabase): AIModelDao {
        // The AI model and chat message DAOs share the database and migration chain above, so
        // their tables are also recreated if a destructive fallback happens.
        return database.aiModelDao()
    }

    @Provides
    @Singleton
    fun provideAIChatMessageDao(database: AppDatabase): AIChatMessageDao {
        return database.aiChatMessageDao()
    }

    // ========== SHARING DAOs ==========

    @Provides
    @Singleton
    fun provideSharedItemDao(database: AppDatabase): SharedItemDao {
        // The sharing DAOs follow the same pattern, one accessor call on the shared database,
        // cached per application.
        return database.sharedItemDao()
    }

    @Provides
    @Singleton
    fun provideOpenedSharedItemDao(database: AppDatabase): OpenedSharedItemDao {
        return database.openedSharedItemDao()
    }
}
