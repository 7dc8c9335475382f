/*
 * Builds SyncFilesWorker by pairing ten injected dependencies with WorkManager's Context and
 * WorkerParameters. create and the constructor only store the providers, so no dependency is built
 * until get runs. get resolves every provider and forwards the results to newInstance, the only
 * place the worker is constructed. Unlike the other worker factories, this worker's constructor
 * takes the context and parameters last rather than first.
 */
package com.obrono.gcloudbackup.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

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

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SyncFilesWorker_Factory {
  // Ten providers follow, one per worker dependency. They are kept in the same order across the
  // fields, the constructor, create, get and newInstance. Adding or removing a dependency means
  // editing all five places together.
  private final Provider<GetUserFilesUseCase> getUserFilesUseCaseProvider;

  private final Provider<AlbumsUseCase> albumsUseCaseProvider;

  private final Provider<SyncEventBus> syncEventBusProvider;

  private final Provider<BackupServiceManager> backupServiceManagerProvider;

  private final Provider<BackupJobTracker> jobTrackerProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  private final Provider<FileRepository> fileRepositoryProvider;

  // The constructor only assigns the providers and calls no get. Building the factory therefore
  // never creates a use case, repository or manager.
  public SyncFilesWorker_Factory(Provider<GetUserFilesUseCase> getUserFilesUseCaseProvider,
      Provider<AlbumsUseCase> albumsUseCaseProvider, Provider<SyncEventBus> syncEventBusProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider,
      Provider<BackupJobTracker> jobTrackerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<FileRepository> fileRepositoryProvider) {
    this.getUserFilesUseCaseProvider = getUserFilesUseCaseProvider;
    this.albumsUseCaseProvider = albumsUseCaseProvider;
    this.syncEventBusProvider = syncEventBusProvider;
    this.backupServiceManagerProvider = backupServiceManagerProvider;
    this.jobTrackerProvider = jobTrackerProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
  }

  // Resolves all ten providers and then appends appContext and workerParams, matching
  // newInstance's order. Every parameter has a distinct type, so a misplaced argument fails to
  // compile rather than wiring the wrong object. For example, swapping the GetPreferenceUseCase
  // and SetPreferenceUseCase positions is rejected at compile time.
  public SyncFilesWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(getUserFilesUseCaseProvider.get(), albumsUseCaseProvider.get(), syncEventBusProvider.get(), backupServiceManagerProvider.get(), jobTrackerProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get(), userDataRepositoryProvider.get(), networkConnectivityManagerProvider.get(), fileRepositoryProvider.get(), appContext, workerParams);
  }

  // Forwards the providers unchanged to the constructor without resolving any of them.
  public static SyncFilesWorker_Factory create(Provider<GetUserFilesUseCase> getUserFilesUseCaseProvider,
      Provider<AlbumsUseCase> albumsUseCaseProvider, Provider<SyncEventBus> syncEventBusProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider,
      Provider<BackupJobTracker> jobTrackerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<FileRepository> fileRepositoryProvider) {
    return new SyncFilesWorker_Factory(getUserFilesUseCaseProvider, albumsUseCaseProvider, syncEventBusProvider, backupServiceManagerProvider, jobTrackerProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, userDataRepositoryProvider, networkConnectivityManagerProvider, fileRepositoryProvider);
  }

  // Calls the worker's constructor with the dependencies first and the context and parameters
  // last. When SyncFilesWorker's constructor changes, this signature and the call in get must
  // change with it.
  public static SyncFilesWorker newInstance(GetUserFilesUseCase getUserFilesUseCase,
      AlbumsUseCase albumsUseCase, SyncEventBus syncEventBus,
      BackupServiceManager backupServiceManager, BackupJobTracker jobTracker,
      GetPreferenceUseCase getPreferenceUseCase, SetPreferenceUseCase setPreferenceUseCase,
      UserDataRepository userDataRepository,
      NetworkConnectivityManager networkConnectivityManager, FileRepository fileRepository,
      Context appContext, WorkerParameters workerParams) {
    return new SyncFilesWorker(getUserFilesUseCase, albumsUseCase, syncEventBus, backupServiceManager, jobTracker, getPreferenceUseCase, setPreferenceUseCase, userDataRepository, networkConnectivityManager, fileRepository, appContext, workerParams);
  }
}
