/*
 * Creates AlbumsViewModel objects from eight providers, including ones for WorkManager and
 * BackupJobTracker, in the same pattern as the album details factory. The constructor and create
 * only store the providers. Each get resolves all of them in parameter order and hands the values
 * to newInstance, which calls the view model constructor, so every get yields a new view model.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel;

import androidx.work.WorkManager;

import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.tracker.BackupJobTracker;
import com.obrono.gcloudbackup.util.AnalyticsUtils;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;
import com.obrono.gcloudbackup.util.SyncEventBus;
import com.obrono.gcloudbackup.util.UserSessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlbumsViewModel_Factory implements Factory<AlbumsViewModel> {
  private final Provider<AlbumsUseCase> albumsUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<AnalyticsUtils> analyticsUtilsProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  private final Provider<SyncEventBus> syncEventBusProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<BackupJobTracker> jobTrackerProvider;

  /**
   * Stores the providers without calling them, so no dependency is built until get. A null
   * provider is not rejected here and fails only when get reaches it.
   */
  public AlbumsViewModel_Factory(Provider<AlbumsUseCase> albumsUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AnalyticsUtils> analyticsUtilsProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<SyncEventBus> syncEventBusProvider, Provider<WorkManager> workManagerProvider,
      Provider<BackupJobTracker> jobTrackerProvider) {
    this.albumsUseCaseProvider = albumsUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.analyticsUtilsProvider = analyticsUtilsProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
    this.syncEventBusProvider = syncEventBusProvider;
    this.workManagerProvider = workManagerProvider;
    this.jobTrackerProvider = jobTrackerProvider;
  }

  /**
   * Resolves all eight providers from left to right on each call. An exception from one aborts
   * construction before AlbumsViewModel is created.
   */
  @Override
  public AlbumsViewModel get() {
    return newInstance(albumsUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), userSessionManagerProvider.get(), analyticsUtilsProvider.get(), networkConnectivityManagerProvider.get(), syncEventBusProvider.get(), workManagerProvider.get(), jobTrackerProvider.get());
  }

  /**
   * Gives a new factory per call, equivalent to the constructor, with no shared instance.
   */
  public static AlbumsViewModel_Factory create(Provider<AlbumsUseCase> albumsUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AnalyticsUtils> analyticsUtilsProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<SyncEventBus> syncEventBusProvider, Provider<WorkManager> workManagerProvider,
      Provider<BackupJobTracker> jobTrackerProvider) {
    return new AlbumsViewModel_Factory(albumsUseCaseProvider, getPreferenceUseCaseProvider, userSessionManagerProvider, analyticsUtilsProvider, networkConnectivityManagerProvider, syncEventBusProvider, workManagerProvider, jobTrackerProvider);
  }

  /**
   * Skips the providers entirely for callers that already hold the eight dependencies. The get
   * method routes through here so the constructor call appears once.
   */
  public static AlbumsViewModel newInstance(AlbumsUseCase albumsUseCase,
      GetPreferenceUseCase getPreferenceUseCase, UserSessionManager userSessionManager,
      AnalyticsUtils analyticsUtils, NetworkConnectivityManager networkConnectivityManager,
      SyncEventBus syncEventBus, WorkManager workManager, BackupJobTracker jobTracker) {
    // The argument order must match the AlbumsViewModel constructor. Because the eight types are
    // all distinct, a reordering is caught at compile time.
    return new AlbumsViewModel(albumsUseCase, getPreferenceUseCase, userSessionManager, analyticsUtils, networkConnectivityManager, syncEventBus, workManager, jobTracker);
  }
}
