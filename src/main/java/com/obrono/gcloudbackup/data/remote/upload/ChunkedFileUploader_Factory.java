/*
 * Builds ChunkedFileUploader objects for Dagger in two phases. First, get() resolves twenty-one
 * dependencies from their providers and passes them to the constructor through newInstance. Then
 * it resolves a DirectS3Uploader and writes it into the new object's field through
 * ChunkedFileUploader_MembersInjector. The field step runs after the constructor returns, and
 * DirectS3Uploader_Factory receives ChunkedFileUploader only as an unresolved Provider, so the two
 * uploaders can refer to each other. create and newInstance are static entry points that mirror,
 * argument for argument, the factory constructor and the uploader constructor.
 */
package com.obrono.gcloudbackup.data.remote.upload;

import android.content.Context;

import com.obrono.gcloudbackup.ai.orchestrator.AIProcessingOrchestrator;
import com.obrono.gcloudbackup.ai.uploader.AIDataUploader;
import com.obrono.gcloudbackup.data.remote.Apis;
import com.obrono.gcloudbackup.domain.repository.FileRepository;
import com.obrono.gcloudbackup.domain.usecase.CheckDataChangedUseCase;
import com.obrono.gcloudbackup.domain.usecase.dataselection.GetSelectedDataSelectionsUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.EnsureDeviceRegisteredUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.SaveCurrentDeviceTimeUseCase;
import com.obrono.gcloudbackup.domain.usecase.files.ExtractFileMetadataUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.power.AdaptiveThrottler;
import com.obrono.gcloudbackup.util.BackupPathValidator;
import com.obrono.gcloudbackup.util.BackupPermissionChecker;
import com.obrono.gcloudbackup.util.BackupPermissionNotificationHelper;
import com.obrono.gcloudbackup.util.BackupValidationHelper;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;
import com.obrono.gcloudbackup.util.PermissionAwareFileCleanup;
import com.obrono.gcloudbackup.util.ThumbnailCacheManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Callers obtain uploaders only through get(), because this class implements Dagger's Factory. It
 * holds one provider for each of the twenty-two dependencies and no other state.
 */
public final class ChunkedFileUploader_Factory implements Factory<ChunkedFileUploader> {
  /**
   * Each provider field is final and set once in the constructor. Every get() call queries it
   * again, so whether uploaders share a dependency instance depends on how that binding is scoped,
   * not on this class.
   */
  private final Provider<FileRepository> fileRepositoryProvider;

  private final Provider<GetSelectedDataSelectionsUseCase> getSelectedDataSelectionsUseCaseProvider;

  private final Provider<Apis> apiProvider;

  private final Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider;

  private final Provider<SaveCurrentDeviceTimeUseCase> saveCurrentDeviceTimeUseCaseProvider;

  private final Provider<ExtractFileMetadataUseCase> extractFileMetadataUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<CheckDataChangedUseCase> checkDataChangedUseCaseProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  private final Provider<ThumbnailCacheManager> thumbnailCacheManagerProvider;

  private final Provider<AdaptiveThrottler> adaptiveThrottlerProvider;

  private final Provider<BackupValidationHelper> backupValidationHelperProvider;

  private final Provider<PermissionAwareFileCleanup> permissionAwareFileCleanupProvider;

  private final Provider<BackupPermissionChecker> permissionCheckerProvider;

  private final Provider<BackupPermissionNotificationHelper> permissionNotificationHelperProvider;

  private final Provider<AIProcessingOrchestrator> aiProcessingOrchestratorProvider;

  private final Provider<AIDataUploader> aiDataUploaderProvider;

  private final Provider<EnsureDeviceRegisteredUseCase> ensureDeviceRegisteredUseCaseProvider;

  private final Provider<BackupPathValidator> backupPathValidatorProvider;

  private final Provider<Context> contextProvider;

  /**
   * Kept apart from the constructor dependencies: this provider is used only after construction,
   * to fill the uploader's directS3Uploader field, and is never passed to newInstance.
   */
  private final Provider<DirectS3Uploader> directS3UploaderProvider;

  /**
   * Parameter order matches create and the field list. Every provider has a distinct type
   * argument, so a swapped pair fails to compile rather than silently wiring the wrong dependency.
   */
  public ChunkedFileUploader_Factory(Provider<FileRepository> fileRepositoryProvider,
      Provider<GetSelectedDataSelectionsUseCase> getSelectedDataSelectionsUseCaseProvider,
      Provider<Apis> apiProvider, Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<SaveCurrentDeviceTimeUseCase> saveCurrentDeviceTimeUseCaseProvider,
      Provider<ExtractFileMetadataUseCase> extractFileMetadataUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<CheckDataChangedUseCase> checkDataChangedUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<ThumbnailCacheManager> thumbnailCacheManagerProvider,
      Provider<AdaptiveThrottler> adaptiveThrottlerProvider,
      Provider<BackupValidationHelper> backupValidationHelperProvider,
      Provider<PermissionAwareFileCleanup> permissionAwareFileCleanupProvider,
      Provider<BackupPermissionChecker> permissionCheckerProvider,
      Provider<BackupPermissionNotificationHelper> permissionNotificationHelperProvider,
      Provider<AIProcessingOrchestrator> aiProcessingOrchestratorProvider,
      Provider<AIDataUploader> aiDataUploaderProvider,
      Provider<EnsureDeviceRegisteredUseCase> ensureDeviceRegisteredUseCaseProvider,
      Provider<BackupPathValidator> backupPathValidatorProvider,
      Provider<Context> contextProvider, Provider<DirectS3Uploader> directS3UploaderProvider) {
    // Only stores the providers. No provider is called here, so creating the factory never
    // triggers construction of any dependency.
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.getSelectedDataSelectionsUseCaseProvider = getSelectedDataSelectionsUseCaseProvider;
    this.apiProvider = apiProvider;
    this.getCurrentDeviceUseCaseProvider = getCurrentDeviceUseCaseProvider;
    this.saveCurrentDeviceTimeUseCaseProvider = saveCurrentDeviceTimeUseCaseProvider;
    this.extractFileMetadataUseCaseProvider = extractFileMetadataUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.checkDataChangedUseCaseProvider = checkDataChangedUseCaseProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
    this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
    this.adaptiveThrottlerProvider = adaptiveThrottlerProvider;
    this.backupValidationHelperProvider = backupValidationHelperProvider;
    this.permissionAwareFileCleanupProvider = permissionAwareFileCleanupProvider;
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.permissionNotificationHelperProvider = permissionNotificationHelperProvider;
    this.aiProcessingOrchestratorProvider = aiProcessingOrchestratorProvider;
    this.aiDataUploaderProvider = aiDataUploaderProvider;
    this.ensureDeviceRegisteredUseCaseProvider = ensureDeviceRegisteredUseCaseProvider;
    this.backupPathValidatorProvider = backupPathValidatorProvider;
    this.contextProvider = contextProvider;
    this.directS3UploaderProvider = directS3UploaderProvider;
  }

  /**
   * Each call yields a new ChunkedFileUploader from newInstance and calls get() exactly once on
   * each of the twenty-two providers.
   */
  @Override
  public ChunkedFileUploader get() {
    // Java evaluates arguments left to right, so the twenty-one constructor dependencies are
    // resolved in declared order before the constructor runs. An exception from any provider
    // propagates, and no uploader is created.
    ChunkedFileUploader instance = newInstance(fileRepositoryProvider.get(), getSelectedDataSelectionsUseCaseProvider.get(), apiProvider.get(), getCurrentDeviceUseCaseProvider.get(), saveCurrentDeviceTimeUseCaseProvider.get(), extractFileMetadataUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get(), checkDataChangedUseCaseProvider.get(), networkConnectivityManagerProvider.get(), thumbnailCacheManagerProvider.get(), adaptiveThrottlerProvider.get(), backupValidationHelperProvider.get(), permissionAwareFileCleanupProvider.get(), permissionCheckerProvider.get(), permissionNotificationHelperProvider.get(), aiProcessingOrchestratorProvider.get(), aiDataUploaderProvider.get(), ensureDeviceRegisteredUseCaseProvider.get(), backupPathValidatorProvider.get(), contextProvider.get());
    // This runs only after the constructor has returned, so the DirectS3Uploader is resolved last
    // and set on a fully constructed instance. Code inside the ChunkedFileUploader constructor
    // therefore cannot rely on directS3Uploader being set along this path.
    ChunkedFileUploader_MembersInjector.injectDirectS3Uploader(instance, directS3UploaderProvider.get());
    // The instance is returned with the field already set, so callers of get() never receive the
    // partly wired object that newInstance alone produces.
    return instance;
  }

  /**
   * Static equivalent of the constructor, taking the same twenty-two providers in the same order.
   */
  public static ChunkedFileUploader_Factory create(
      Provider<FileRepository> fileRepositoryProvider,
      Provider<GetSelectedDataSelectionsUseCase> getSelectedDataSelectionsUseCaseProvider,
      Provider<Apis> apiProvider, Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<SaveCurrentDeviceTimeUseCase> saveCurrentDeviceTimeUseCaseProvider,
      Provider<ExtractFileMetadataUseCase> extractFileMetadataUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<CheckDataChangedUseCase> checkDataChangedUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<ThumbnailCacheManager> thumbnailCacheManagerProvider,
      Provider<AdaptiveThrottler> adaptiveThrottlerProvider,
      Provider<BackupValidationHelper> backupValidationHelperProvider,
      Provider<PermissionAwareFileCleanup> permissionAwareFileCleanupProvider,
      Provider<BackupPermissionChecker> permissionCheckerProvider,
      Provider<BackupPermissionNotificationHelper> permissionNotificationHelperProvider,
      Provider<AIProcessingOrchestrator> aiProcessingOrchestratorProvider,
      Provider<AIDataUploader> aiDataUploaderProvider,
      Provider<EnsureDeviceRegisteredUseCase> ensureDeviceRegisteredUseCaseProvider,
      Provider<BackupPathValidator> backupPathValidatorProvider,
      Provider<Context> contextProvider, Provider<DirectS3Uploader> directS3UploaderProvider) {
    // Returns a fresh factory on each call; this method keeps no cached copy.
    return new ChunkedFileUploader_Factory(fileRepositoryProvider, getSelectedDataSelectionsUseCaseProvider, apiProvider, getCurrentDeviceUseCaseProvider, saveCurrentDeviceTimeUseCaseProvider, extractFileMetadataUseCaseProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, checkDataChangedUseCaseProvider, networkConnectivityManagerProvider, thumbnailCacheManagerProvider, adaptiveThrottlerProvider, backupValidationHelperProvider, permissionAwareFileCleanupProvider, permissionCheckerProvider, permissionNotificationHelperProvider, aiProcessingOrchestratorProvider, aiDataUploaderProvider, ensureDeviceRegisteredUseCaseProvider, backupPathValidatorProvider, contextProvider, directS3UploaderProvider);
  }

  /**
   * Calls the uploader constructor with already-resolved values rather than providers. Unlike
   * get(), it does not set directS3Uploader, so a direct caller must inject that field separately,
   * for example through ChunkedFileUploader_MembersInjector.injectDirectS3Uploader.
   */
  public static ChunkedFileUploader newInstance(FileRepository fileRepository,
      GetSelectedDataSelectionsUseCase getSelectedDataSelectionsUseCase, Apis api,
      GetCurrentDeviceUseCase getCurrentDeviceUseCase,
      SaveCurrentDeviceTimeUseCase saveCurrentDeviceTimeUseCase,
      ExtractFileMetadataUseCase extractFileMetadataUseCase,
      GetPreferenceUseCase getPreferenceUseCase, SetPreferenceUseCase setPreferenceUseCase,
      CheckDataChangedUseCase checkDataChangedUseCase,
      NetworkConnectivityManager networkConnectivityManager,
      ThumbnailCacheManager thumbnailCacheManager, AdaptiveThrottler adaptiveThrottler,
      BackupValidationHelper backupValidationHelper,
      PermissionAwareFileCleanup permissionAwareFileCleanup,
      BackupPermissionChecker permissionChecker,
      BackupPermissionNotificationHelper permissionNotificationHelper,
      AIProcessingOrchestrator aiProcessingOrchestrator, AIDataUploader aiDataUploader,
      EnsureDeviceRegisteredUseCase ensureDeviceRegisteredUseCase,
      BackupPathValidator backupPathValidator, Context context) {
    // Argument order follows the ChunkedFileUploader constructor. DirectS3Uploader is absent here
    // because the class receives it through its field instead.
    return new ChunkedFileUploader(fileRepository, getSelectedDataSelectionsUseCase, api, getCurrentDeviceUseCase, saveCurrentDeviceTimeUseCase, extractFileMetadataUseCase, getPreferenceUseCase, setPreferenceUseCase, checkDataChangedUseCase, networkConnectivityManager, thumbnailCacheManager, adaptiveThrottler, backupValidationHelper, permissionAwareFileCleanup, permissionChecker, permissionNotificationHelper, aiProcessingOrchestrator, aiDataUploader, ensureDeviceRegisteredUseCase, backupPathValidator, context);
  }
}
