/*
 * Supplies BackupChainObserver instances through Dagger's no-argument Factory interface, using a
 * WorkManager provider and a BackupJobTracker provider, because nothing here needs run-time
 * values.
 */
package com.obrono.gcloudbackup.worker;

import androidx.work.WorkManager;

import com.obrono.gcloudbackup.tracker.BackupJobTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class BackupChainObserver_Factory implements Factory<BackupChainObserver> {
  private final Provider<WorkManager> workManagerProvider;

  private final Provider<BackupJobTracker> jobTrackerProvider;

  public BackupChainObserver_Factory(Provider<WorkManager> workManagerProvider,
      Provider<BackupJobTracker> jobTrackerProvider) {
    this.workManagerProvider = workManagerProvider;
    this.jobTrackerProvider = jobTrackerProvider;
  }

  @Override
  public BackupChainObserver get() {
    // Asks both providers afresh, WorkManager first, and builds a new observer on every call; this
    // class keeps no observer of its own.
    return newInstance(workManagerProvider.get(), jobTrackerProvider.get());
  }

  public static BackupChainObserver_Factory create(Provider<WorkManager> workManagerProvider,
      Provider<BackupJobTracker> jobTrackerProvider) {
    return new BackupChainObserver_Factory(workManagerProvider, jobTrackerProvider);
  }

  // Constructs the observer directly from ready values without going through either provider, for
  // callers that already hold both dependencies.
  public static BackupChainObserver newInstance(WorkManager workManager,
      BackupJobTracker jobTracker) {
    return new BackupChainObserver(workManager, jobTracker);
  }
}
