/*
 * Builds BackupWorker objects from WorkManager's run-time Context and WorkerParameters plus
 * eighteen dependencies supplied by injected providers. The constructor only stores the providers.
 * get draws one value from each on every call and passes all twenty arguments to newInstance,
 * which calls the worker constructor in one fixed order. Because the worker needs those run-time
 * values, this class offers a two-argument get rather than Dagger's no-argument Factory. create
 * and newInstance are static shortcuts: create builds the factory and newInstance builds the
 * worker.
 */
package com.obrono.gcloudbackup.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.obrono.gcloudbackup.checkpoint.BackupCheckpointManager;
import com.obrono.gcloudbackup.data.remote.upload.ChunkedFileUploader;
import com.obrono.gcloudbackup.domain.repository.FileRepository;
import com.obrono.gcloudbackup.domain.usecase.device.CheckPendingSpecialFilesUseCase;
import com.obrono.gcloudbackup.domain.usecase.device.UpdateLastUploadDateUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.scanner.CancelScannerUseCase;
import com.obrono.gcloudbackup.domain.usecase.scanner.ScanAndUploadUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetUserFilesUseCase;
import com.obrono.gcloudbackup.monitor.ServiceTimeMonitor;
import com.obrono.gcloudbackup.power.EnhancedWakeLockManager;
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler;
import com.obrono.gcloudbackup.tracker.BackupJobTracker;
import com.obrono.gcloudbackup.util.AccountErrorManager;
import com.obrono.gcloudbackup.util.BackupEventBus;
import com.obrono.gcloudbackup.util.BackupValidationHelper;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;
import com.obrono.gcloudbackup.util.PermissionAwareFileCleanup;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class BackupWorker_Factory {
  // First of eighteen provider fields. They are declared in the same order as the worker's
  // constructor parameters that follow Context and WorkerParameters, so fields, constructor, get
  // and newInstance can be checked against each other line by line.
  private final Provider<ScanAndUploadUseCase> scanAndUploadUseCaseProvider;

  private final Provider<CancelScannerUseCase> cancelScannerUseCaseProvider;

  private final Provider<ChunkedFileUploader> chunkedFileUploaderProvider;

  // Held as a provider, not a value, so every worker built by get requests its own checkpoint
  // manager; whether that is a fresh or a shared object depends on how the type is bound.
  private final Provider<BackupCheckpointManager> checkpointManagerProvider;

  // Requested anew for each worker, like every other field here; nothing in this class caches,
  // reuses or releases what the providers return.
  private final Provider<EnhancedWakeLockManager> wakeLockManagerProvider;

  private final Provider<ServiceTimeMonitor> serviceTimeMonitorProvider;

  private final Provider<BackupEventBus> backupEventBusProvider;

  // GetPreferenceUseCase and HybridBackupScheduler are also dependencies of
  // AppInitializationWorker, which reaches each one through that factory's own provider field.
  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  private final Provider<HybridBackupScheduler> hybridBackupSchedulerProvider;

  private final Provider<UpdateLastUploadDateUseCase> updateLastUploadDateUseCaseProvider;

  private final Provider<CheckPendingSpecialFilesUseCase> checkPendingSpecialFilesUseCaseProvider;

  private final Provider<FileRepository> fileRepositoryProvider;

  private final Provider<GetUserFilesUseCase> getUserFilesUseCaseProvider;

  private final Provider<BackupValidationHelper> backupValidationHelperProvider;

  // The same BackupJobTracker type that BackupChainObserver_Factory supplies to the observer;
  // whether both receive one shared object depends on the binding's scope, not on either factory.
  private final Provider<BackupJobTracker> jobTrackerProvider;

  private final Provider<AccountErrorManager> accountErrorManagerProvider;

  // Last provider. A new worker dependency must be added here, to the constructor and create
  // parameter lists, to get and to newInstance, each time at the matching position.
  private final Provider<PermissionAwareFileCleanup> permissionAwareFileCleanupProvider;

  // Stores the eighteen providers without calling any of them, so building the factory creates no
  // dependencies; the first values are requested only when get runs.
  public BackupWorker_Factory(Provider<ScanAndUploadUseCase> scanAndUploadUseCaseProvider,
      Provider<CancelScannerUseCase> cancelScannerUseCaseProvider,
      Provider<ChunkedFileUploader> chunkedFileUploaderProvider,
      Provider<BackupCheckpointManager> checkpointManagerProvider,
      Provider<EnhancedWakeLockManager> wakeLockManagerProvider,
      Provider<ServiceTimeMonitor> serviceTimeMonitorProvider,
      Provider<BackupEventBus> backupEventBusProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<HybridBackupScheduler> hybridBackupSchedulerProvider,
      Provider<UpdateLastUploadDateUseCase> updateLastUploadDateUseCaseProvider,
      Provider<CheckPendingSpecialFilesUseCase> checkPendingSpecialFilesUseCaseProvider,
      Provider<FileRepository> fileRepositoryProvider,
      Provider<GetUserFilesUseCase> getUserFilesUseCaseProvider,
      Provider<BackupValidationHelper> backupValidationHelperProvider,
      Provider<BackupJobTracker> jobTrackerProvider,
      Provider<AccountErrorManager> accountErrorManagerProvider,
      Provider<PermissionAwareFileCleanup> permissionAwareFileCleanupProvider) {
    this.scanAndUploadUseCaseProvider = scanAndUploadUseCaseProvider;
    this.cancelScannerUseCaseProvider = cancelScannerUseCaseProvider;
    this.chunkedFileUploaderProvider = chunkedFileUploaderProvider;
    this.checkpointManagerProvider = checkpointManagerProvider;
    this.wakeLockManagerProvider = wakeLockManagerProvider;
    this.serviceTimeMonitorProvider = serviceTimeMonitorProvider;
    this.backupEventBusProvider = backupEventBusProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
    this.hybridBackupSchedulerProvider = hybridBackupSchedulerProvider;
    this.updateLastUploadDateUseCaseProvider = updateLastUploadDateUseCaseProvider;
    this.checkPendingSpecialFilesUseCaseProvider = checkPendingSpecialFilesUseCaseProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.getUserFilesUseCaseProvider = getUserFilesUseCaseProvider;
    this.backupValidationHelperProvider = backupValidationHelperProvider;
    this.jobTrackerProvider = jobTrackerProvider;
    this.accountErrorManagerProvider = accountErrorManagerProvider;
    this.permissionAwareFileCleanupProvider = permissionAwareFileCleanupProvider;
  }

  // Calls the providers left to right in field order, eighteen get calls per worker; if any
  // provider throws, those after it are never called and no worker is returned. Context and
  // WorkerParameters come from WorkManager at run time, not from the graph.
  public BackupWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, scanAndUploadUseCaseProvider.get(), cancelScannerUseCaseProvider.get(), chunkedFileUploaderProvider.get(), checkpointManagerProvider.get(), wakeLockManagerProvider.get(), serviceTimeMonitorProvider.get(), backupEventBusProvider.get(), getPreferenceUseCaseProvider.get(), networkConnectivityManagerProvider.get(), hybridBackupSchedulerProvider.get(), updateLastUploadDateUseCaseProvider.get(), checkPendingSpecialFilesUseCaseProvider.get(), fileRepositoryProvider.get(), getUserFilesUseCaseProvider.get(), backupValidationHelperProvider.get(), jobTrackerProvider.get(), accountErrorManagerProvider.get(), permissionAwareFileCleanupProvider.get());
  }

  // Static counterpart of the constructor, taking the same eighteen providers in the same order;
  // it adds no checks of its own.
  public static BackupWorker_Factory create(
      Provider<ScanAndUploadUseCase> scanAndUploadUseCaseProvider,
      Provider<CancelScannerUseCase> cancelScannerUseCaseProvider,
      Provider<ChunkedFileUploader> chunkedFileUploaderProvider,
      Provider<BackupCheckpointManager> checkpointManagerProvider,
      Provider<EnhancedWakeLockManager> wakeLockManagerProvider,
      Provider<ServiceTimeMonitor> serviceTimeMonitorProvider,
      Provider<BackupEventBus> backupEventBusProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<HybridBackupScheduler> hybridBackupSchedulerProvider,
      Provider<UpdateLastUploadDateUseCase> updateLastUploadDateUseCaseProvider,
      Provider<CheckPendingSpecialFilesUseCase> checkPendingSpecialFilesUseCaseProvider,
      Provider<FileRepository> fileRepositoryProvider,
      Provider<GetUserFilesUseCase> getUserFilesUseCaseProvider,
      Provider<BackupValidationHelper> backupValidationHelperProvider,
      Provider<BackupJobTracker> jobTrackerProvider,
      Provider<AccountErrorManager> accountErrorManagerProvider,
      Provider<PermissionAwareFileCleanup> permissionAwareFileCleanupProvider) {
    return new BackupWorker_Factory(scanAndUploadUseCaseProvider, cancelScannerUseCaseProvider, chunkedFileUploaderProvider, checkpointManagerProvider, wakeLockManagerProvider, serviceTimeMonitorProvider, backupEventBusProvider, getPreferenceUseCaseProvider, networkConnectivityManagerProvider, hybridBackupSchedulerProvider, updateLastUploadDateUseCaseProvider, checkPendingSpecialFilesUseCaseProvider, fileRepositoryProvider, getUserFilesUseCaseProvider, backupValidationHelperProvider, jobTrackerProvider, accountErrorManagerProvider, permissionAwareFileCleanupProvider);
  }

  // Builds a worker directly from ready values without touching any provider, which suits callers
  // that already hold every dependency. Its twenty parameters must stay in the worker
  // constructor's order, Context and WorkerParameters first, then the eighteen dependencies in
  // field order.
  public static BackupWorker newInstance(Context appContext, WorkerParameters workerParams,
      ScanAndUploadUseCase scanAndUploadUseCase, CancelScannerUseCase cancelScannerUseCase,
      ChunkedFileUploader chunkedFileUploader, BackupCheckpointManager checkpointManager,
      EnhancedWakeLockManager wakeLockManager, ServiceTimeMonitor serviceTimeMonitor,
      BackupEventBus backupEventBus, GetPreferenceUseCase getPreferenceUseCase,
      NetworkConnectivityManager networkConnectivityManager,
      HybridBackupScheduler hybridBackupScheduler,
      UpdateLastUploadDateUseCase updateLastUploadDateUseCase,
      CheckPendingSpecialFilesUseCase checkPendingSpecialFilesUseCase, FileRepository fileRepository,
      GetUserFilesUseCase getUserFilesUseCase, BackupValidationHelper backupValidationHelper,
      BackupJobTracker jobTracker, AccountErrorManager accountErrorManager,
      PermissionAwareFileCleanup permissionAwareFileCleanup) {
    return new BackupWorker(appContext, workerParams, scanAndUploadUseCase, cancelScannerUseCase, chunkedFileUploader, checkpointManager, wakeLockManager, serviceTimeMonitor, backupEventBus, getPreferenceUseCase, networkConnectivityManager, hybridBackupScheduler, updateLastUploadDateUseCase, checkPendingSpecialFilesUseCase, fileRepository, getUserFilesUseCase, backupValidationHelper, jobTracker, accountErrorManager, permissionAwareFileCleanup);
  }
}
