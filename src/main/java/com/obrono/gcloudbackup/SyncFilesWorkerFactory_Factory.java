/*
 * Builds SyncFilesWorkerFactory objects for Dagger from ten dependencies: file and album use
 * cases, preference readers and writers, repositories, an event bus, a job tracker, and network
 * and backup service managers. The providers are stored at construction. Later, get() resolves all
 * ten and passes them through newInstance to the SyncFilesWorkerFactory constructor. newInstance
 * also lets a caller that already holds concrete dependencies build the object without any
 * providers.
 */
package com.obrono.gcloudbackup;

import com.obrono.gcloudbackup.domain.repository.FileRepository;
import com.obrono.gcloudbackup.domain.repository.UserDataRepository;
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetUserFilesUseCase;
import com.obrono.gcloudbackup.tracker.BackupJobTracker;
import com.obrono.gcloudbackup.util.BackupServiceManager;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;
import com.obrono.gcloudbackup.util.SyncEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * These suppressions only silence compiler diagnostics about raw types, casts and deprecated or
 * internal APIs; run-time behaviour is unaffected.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SyncFilesWorkerFactory_Factory implements Factory<SyncFilesWorkerFactory> {
  // Providers stay unresolved until get() is called, so creating this factory does nothing beyond
  // storing references.
  private final Provider<GetUserFilesUseCase> getUserFilesUseCaseProvider;

  private final Provider<SyncEventBus> syncEventBusProvider;

  private final Provider<BackupServiceManager> backupServiceManagerProvider;

  private final Provider<BackupJobTracker> jobTrackerProvider;

  private final Provider<AlbumsUseCase> albumsUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  private final Provider<FileRepository> fileRepositoryProvider;

  // Stores the ten providers as given, without null checks; a null provider fails only when get()
  // calls it.
  public SyncFilesWorkerFactory_Factory(
      Provider<GetUserFilesUseCase> getUserFilesUseCaseProvider,
      Provider<SyncEventBus> syncEventBusProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider,
      Provider<BackupJobTracker> jobTrackerProvider,
      Provider<AlbumsUseCase> albumsUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<FileRepository> fileRepositoryProvider) {
    this.getUserFilesUseCaseProvider = getUserFilesUseCaseProvider;
    this.syncEventBusProvider = syncEventBusProvider;
    this.backupServiceManagerProvider = backupServiceManagerProvider;
    this.jobTrackerProvider = jobTrackerProvider;
    this.albumsUseCaseProvider = albumsUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
  }

  // Every call resolves all ten providers in parameter order and constructs a fresh
  // SyncFilesWorkerFactory. This class keeps no cached instance, so reusing one object across
  // calls would have to come from outside it. An exception from any provider aborts the call
  // before the constructor runs.
  @Override
  public SyncFilesWorkerFactory get() {
    // Arguments are evaluated left to right, so a provider's get() is never reached if an earlier
    // one throws.
    return newInstance(getUserFilesUseCaseProvider.get(), syncEventBusProvider.get(), backupServiceManagerProvider.get(), jobTrackerProvider.get(), albumsUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get(), userDataRepositoryProvider.get(), networkConnectivityManagerProvider.get(), fileRepositoryProvider.get());
  }

  // Forwards its arguments to the constructor in the same order; each parameter has a distinct
  // Provider type, so a swapped argument fails to compile.
  public static SyncFilesWorkerFactory_Factory create(
      Provider<GetUserFilesUseCase> getUserFilesUseCaseProvider,
      Provider<SyncEventBus> syncEventBusProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider,
      Provider<BackupJobTracker> jobTrackerProvider,
      Provider<AlbumsUseCase> albumsUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<FileRepository> fileRepositoryProvider) {
    return new SyncFilesWorkerFactory_Factory(getUserFilesUseCaseProvider, syncEventBusProvider, backupServiceManagerProvider, jobTrackerProvider, albumsUseCaseProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, userDataRepositoryProvider, networkConnectivityManagerProvider, fileRepositoryProvider);
  }

  // Only the constructor call happens here, with no checks. The arguments are passed positionally
  // to the SyncFilesWorkerFactory constructor, whose parameter list they must match, and a null
  // dependency is handed on unchanged.
  public static SyncFilesWorkerFactory newInstance(GetUserFilesUseCase getUserFilesUseCase,
      SyncEventBus syncEventBus, BackupServiceManager backupServiceManager,
      BackupJobTracker jobTracker, AlbumsUseCase albumsUseCase,
      GetPreferenceUseCase getPreferenceUseCase, SetPreferenceUseCase setPreferenceUseCase,
      UserDataRepository userDataRepository, NetworkConnectivityManager networkConnectivityManager,
      FileRepository fileRepository) {
    return new SyncFilesWorkerFactory(getUserFilesUseCase, syncEventBus, backupServiceManager, jobTracker, albumsUseCase, getPreferenceUseCase, setPreferenceUseCase, userDataRepository, networkConnectivityManager, fileRepository);
  }
}
