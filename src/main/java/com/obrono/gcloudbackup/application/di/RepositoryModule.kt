/*
 * Maps each domain repository interface to its data-layer implementation for the app-wide Hilt
 * graph. The @Binds methods only tell Dagger which class to build when an interface is requested,
 * so every Impl must itself be injectable. Eighteen of the twenty bindings are singletons;
 * AuthRepository and ScannerRepository are unscoped. Each interface can be bound only once in this
 * component, and a second binding for the same type fails the build.
 */
package com.obrono.gcloudbackup.application.di

import com.obrono.gcloudbackup.data.repository.AIChatRepositoryImpl
import com.obrono.gcloudbackup.data.repository.AIModelRepositoryImpl
import com.obrono.gcloudbackup.data.repository.AlbumRepositoryImpl
import com.obrono.gcloudbackup.data.repository.AuthRepositoryImpl
import com.obrono.gcloudbackup.data.repository.ClearDatabaseRepositoryImpl
import com.obrono.gcloudbackup.data.repository.DataSelectionRepositoryImpl
import com.obrono.gcloudbackup.data.repository.DeleteAccountRepositoryImpl
import com.obrono.gcloudbackup.data.repository.DeviceRepositoryImpl
import com.obrono.gcloudbackup.data.repository.DevicesRepositoryImpl
import com.obrono.gcloudbackup.data.repository.FaceRepositoryImpl
import com.obrono.gcloudbackup.data.repository.FamilyPlanRepositoryImpl
import com.obrono.gcloudbackup.data.repository.FileRepositoryImpl
import com.obrono.gcloudbackup.data.repository.NotificationRepositoryImpl
import com.obrono.gcloudbackup.data.repository.PendingPurchaseRepositoryImpl
import com.obrono.gcloudbackup.data.repository.RestoreRepositoryImpl
import com.obrono.gcloudbackup.data.repository.ScannerRepositoryImpl
import com.obrono.gcloudbackup.data.repository.ShareLinkRepositoryImpl
import com.obrono.gcloudbackup.data.repository.StoreRepositoryImpl
import com.obrono.gcloudbackup.data.repository.UserDataRepositoryImpl
import com.obrono.gcloudbackup.data.repository.VerificationRepositoryImpl
import com.obrono.gcloudbackup.domain.repository.AIChatRepository
import com.obrono.gcloudbackup.domain.repository.AIModelRepository
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.domain.repository.ClearDatabaseRepository
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import com.obrono.gcloudbackup.domain.repository.DeleteAccountRepository
import com.obrono.gcloudbackup.domain.repository.DeviceRepository
import com.obrono.gcloudbackup.domain.repository.DevicesRepository
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import com.obrono.gcloudbackup.domain.repository.FamilyPlanRepository
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.repository.NotificationRepository
import com.obrono.gcloudbackup.domain.repository.PendingPurchaseRepository
import com.obrono.gcloudbackup.domain.repository.RestoreRepository
import com.obrono.gcloudbackup.domain.repository.ScannerRepository
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository
import com.obrono.gcloudbackup.domain.repository.StoreRepository
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import com.obrono.gcloudbackup.domain.repository.VerificationRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    /**
     * Scoping a binding keeps one implementation instance for the app's life, so any state it
     * holds is shared by every caller.
     */
    @Binds
    @Singleton
    abstract fun bindAIChatRepository(aiChatRepositoryImpl: AIChatRepositoryImpl): AIChatRepository

    /**
     * To swap an implementation, for example for a fake, change only the parameter type; callers
     * keep injecting the interface.
     */
    @Binds
    @Singleton
    abstract fun bindAIModelRepository(aiModelRepositoryImpl: AIModelRepositoryImpl): AIModelRepository

    @Binds
    @Singleton
    abstract fun bindAlbumRepository(albumRepositoryImpl: AlbumRepositoryImpl): AlbumRepository

    /**
     * Unscoped: unless AuthRepositoryImpl carries its own scope, each injection point gets a new
     * instance and no state is shared between them.
     */
    @Binds abstract fun bindAuthRepository(impl: AuthRepositoryImpl): AuthRepository

    /**
     * The scope applies to the interface key only, so injecting ClearDatabaseRepositoryImpl
     * directly bypasses this binding's singleton.
     */
    @Binds @Singleton
    abstract fun bindClearDatabaseRepository(impl: ClearDatabaseRepositoryImpl): ClearDatabaseRepository

    /**
     * Dagger matches the binding by its return type; the method name plays no part.
     */
    @Binds
    @Singleton
    abstract fun bindDataSelectionsRepository(impl: DataSelectionRepositoryImpl): DataSelectionRepository

    @Binds
    @Singleton
    abstract fun bindDeleteAccountRepository(deleteAccountRepositoryImpl: DeleteAccountRepositoryImpl): DeleteAccountRepository

    @Binds
    @Singleton
    abstract fun bindDeviceRepository(deviceRepositoryImpl: DeviceRepositoryImpl): DeviceRepository

    /**
     * DevicesRepository is a separate type from DeviceRepository, and each has its own singleton
     * implementation.
     */
    @Binds
    @Singleton
    abstract fun bindDevicesRepository(devicesRepositoryImpl: DevicesRepositoryImpl): DevicesRepository

    @Binds
    @Singleton
    abstract fun bindFaceRepository(faceRepositoryImpl: FaceRepositoryImpl): FaceRepository

    @Binds
    @Singleton
    abstract fun bindFamilyPlanRepository(familyPlanRepositoryImpl: FamilyPlanRepositoryImpl): FamilyPlanRepository

    @Binds @Singleton abstract fun bindFileRepository(impl: FileRepositoryImpl): FileRepository

    @Binds
    @Singleton
    abstract fun bindNotificationRepository(notificationRepositoryImpl: NotificationRepositoryImpl): NotificationRepository

    @Binds
    @Singleton
    abstract fun bindPendingPurchaseRepository(pendingPurchaseRepositoryImpl: PendingPurchaseRepositoryImpl): PendingPurchaseRepository

    @Binds @Singleton abstract fun bindRestoreRepository(restoreRepositoryImpl: RestoreRepositoryImpl): RestoreRepository

    /**
     * Unscoped, like the auth binding, so each injection point may receive its own
     * ScannerRepositoryImpl.
     */
    @Binds abstract fun bindScannerRepository(impl: ScannerRepositoryImpl): ScannerRepository

    @Binds
    @Singleton
    abstract fun bindShareLinkRepository(shareLinkRepositoryImpl: ShareLinkRepositoryImpl): ShareLinkRepository

    @Binds @Singleton abstract fun bindStoreRepository(impl: StoreRepositoryImpl): StoreRepository

    @Binds
    @Singleton
    abstract fun bindUserDataRepository(userDataRepositoryImpl: UserDataRepositoryImpl): UserDataRepository

    @Binds
    @Singleton
    abstract fun bindVerificationRepository(verificationRepositoryImpl: VerificationRepositoryImpl): VerificationRepository
}
