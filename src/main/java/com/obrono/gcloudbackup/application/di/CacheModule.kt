/*
 * Registers cache-related bindings. An abstract @Binds maps the UserInfoCacheRepository interface
 * to UserInfoCacheRepositoryImpl, and a companion object holds the @Provides factories for the
 * statistics and earn-free-space cache managers. The split is needed because Dagger requires
 * @Binds methods to be abstract while @Provides methods need a body, and an abstract module has no
 * instance to call them on.
 */
package com.obrono.gcloudbackup.application.di

import com.obrono.gcloudbackup.data.cache.EarnFreeSpaceCacheManager
import com.obrono.gcloudbackup.data.cache.StatisticsCacheManager
import com.obrono.gcloudbackup.data.local.dao.EarnDataCacheDao
import com.obrono.gcloudbackup.data.repository.UserInfoCacheRepositoryImpl
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class CacheModule {

    @Binds
    @Singleton
    abstract fun bindUserInfoCacheRepository(
        userInfoCacheRepositoryImpl: UserInfoCacheRepositoryImpl
    ): UserInfoCacheRepository

    companion object {
        // Cache Managers (companion for @Provides only)
        @Provides
        @Singleton
        fun provideStatisticsCacheManager(
            getPreferenceUseCase: GetPreferenceUseCase,
            setPreferenceUseCase: SetPreferenceUseCase
        ): StatisticsCacheManager {
            // The statistics cache is built over the preference use cases, while the earn cache
            // below is backed by a Room DAO instead.
            return StatisticsCacheManager(getPreferenceUseCase, setPreferenceUseCase)
        }

        @Provides
        @Singleton
        fun provideEarnFreeSpaceCacheManager(
            earnDataCacheDao: EarnDataCacheDao
        ): EarnFreeSpaceCacheManager {
            return EarnFreeSpaceCacheManager(earnDataCacheDao)
        }
    }
}
