/*
 * Dagger factory that assembles a DataSelectionViewModel from eighteen dependencies. They are an
 * Android Context, use cases for reading and saving data selections and preferences, a selection
 * repository, a current-device use case, seven per-category scanners, a backup service manager, a
 * billing manager, a user-file DAO and a store-data coordinator. The constructor and create only
 * store the providers, and nothing is resolved until get runs. get then asks every provider for a
 * value in a fixed order and hands the values to newInstance, which calls the view model
 * constructor directly.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.data.billing.BillingManager;
import com.obrono.gcloudbackup.data.local.dao.UserFileDao;
import com.obrono.gcloudbackup.data.scanner.CallLogScanner;
import com.obrono.gcloudbackup.data.scanner.ContactScanner;
import com.obrono.gcloudbackup.data.scanner.DocumentScanner;
import com.obrono.gcloudbackup.data.scanner.ImageScanner;
import com.obrono.gcloudbackup.data.scanner.MessageScanner;
import com.obrono.gcloudbackup.data.scanner.MusicScanner;
import com.obrono.gcloudbackup.data.scanner.VideoScanner;
import com.obrono.gcloudbackup.domain.coordinator.StoreDataCoordinator;
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository;
import com.obrono.gcloudbackup.domain.usecase.dataselection.GetDataSelectionsFromDatabaseUseCase;
import com.obrono.gcloudbackup.domain.usecase.dataselection.SaveDataSelectionsUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.util.BackupServiceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataSelectionViewModel_Factory implements Factory<DataSelectionViewModel> {
  /**
   * Supplies the Context passed first to the view model; which Context it is depends on the
   * binding behind this provider.
   */
  private final Provider<Context> contextProvider;

  /**
   * The two selection use cases and the two preference use cases are held as separate providers,
   * and each one is resolved on its own during every get call.
   */
  private final Provider<GetDataSelectionsFromDatabaseUseCase> getDataSelectionsFromDatabaseUseCaseProvider;

  private final Provider<SaveDataSelectionsUseCase> saveDataSelectionsUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<DataSelectionRepository> dataSelectionRepositoryProvider;

  private final Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider;

  /**
   * The seven scanner providers, image through message, are passed in this same order; arguments
   * are positional, so newInstance and the view model constructor must keep that order.
   */
  private final Provider<ImageScanner> imageScannerProvider;

  private final Provider<VideoScanner> videoScannerProvider;

  private final Provider<MusicScanner> musicScannerProvider;

  private final Provider<DocumentScanner> documentScannerProvider;

  private final Provider<ContactScanner> contactScannerProvider;

  private final Provider<CallLogScanner> callLogScannerProvider;

  private final Provider<MessageScanner> messageScannerProvider;

  /**
   * The backup service and billing managers follow the scanners. Both are fetched from their
   * providers on each get, so any single-instance sharing comes from their bindings.
   */
  private final Provider<BackupServiceManager> backupServiceManagerProvider;

  private final Provider<BillingManager> billingManagerProvider;

  /**
   * The DAO and the coordinator close the argument list and are the last two values fetched in
   * get.
   */
  private final Provider<UserFileDao> userFileDaoProvider;

  private final Provider<StoreDataCoordinator> storeDataCoordinatorProvider;

  /**
   * Only stores the eighteen references and invokes no provider, so resolving dependencies is
   * deferred until get.
   */
  public DataSelectionViewModel_Factory(Provider<Context> contextProvider,
      Provider<GetDataSelectionsFromDatabaseUseCase> getDataSelectionsFromDatabaseUseCaseProvider,
      Provider<SaveDataSelectionsUseCase> saveDataSelectionsUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<DataSelectionRepository> dataSelectionRepositoryProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<ImageScanner> imageScannerProvider, Provider<VideoScanner> videoScannerProvider,
      Provider<MusicScanner> musicScannerProvider,
      Provider<DocumentScanner> documentScannerProvider,
      Provider<ContactScanner> contactScannerProvider,
      Provider<CallLogScanner> callLogScannerProvider,
      Provider<MessageScanner> messageScannerProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider,
      Provider<BillingManager> billingManagerProvider, Provider<UserFileDao> userFileDaoProvider,
      Provider<StoreDataCoordinator> storeDataCoordinatorProvider) {
    this.contextProvider = contextProvider;
    this.getDataSelectionsFromDatabaseUseCaseProvider = getDataSelectionsFromDatabaseUseCaseProvider;
    this.saveDataSelectionsUseCaseProvider = saveDataSelectionsUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.dataSelectionRepositoryProvider = dataSelectionRepositoryProvider;
    this.getCurrentDeviceUseCaseProvider = getCurrentDeviceUseCaseProvider;
    this.imageScannerProvider = imageScannerProvider;
    this.videoScannerProvider = videoScannerProvider;
    this.musicScannerProvider = musicScannerProvider;
    this.documentScannerProvider = documentScannerProvider;
    this.contactScannerProvider = contactScannerProvider;
    this.callLogScannerProvider = callLogScannerProvider;
    this.messageScannerProvider = messageScannerProvider;
    this.backupServiceManagerProvider = backupServiceManagerProvider;
    this.billingManagerProvider = billingManagerProvider;
    this.userFileDaoProvider = userFileDaoProvider;
    this.storeDataCoordinatorProvider = storeDataCoordinatorProvider;
  }

  @Override
  public DataSelectionViewModel get() {
    // Each provider is called once per get, left to right in declared order, so two get calls
    // produce two separate view models. A provider that throws stops construction before the view
    // model constructor runs.
    return newInstance(contextProvider.get(), getDataSelectionsFromDatabaseUseCaseProvider.get(), saveDataSelectionsUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get(), dataSelectionRepositoryProvider.get(), getCurrentDeviceUseCaseProvider.get(), imageScannerProvider.get(), videoScannerProvider.get(), musicScannerProvider.get(), documentScannerProvider.get(), contactScannerProvider.get(), callLogScannerProvider.get(), messageScannerProvider.get(), backupServiceManagerProvider.get(), billingManagerProvider.get(), userFileDaoProvider.get(), storeDataCoordinatorProvider.get());
  }

  /**
   * Forwards straight to the constructor and returns a new factory on each call. This differs from
   * the key-set factories, whose create returns a shared holder instance.
   */
  public static DataSelectionViewModel_Factory create(Provider<Context> contextProvider,
      Provider<GetDataSelectionsFromDatabaseUseCase> getDataSelectionsFromDatabaseUseCaseProvider,
      Provider<SaveDataSelectionsUseCase> saveDataSelectionsUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<DataSelectionRepository> dataSelectionRepositoryProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<ImageScanner> imageScannerProvider, Provider<VideoScanner> videoScannerProvider,
      Provider<MusicScanner> musicScannerProvider,
      Provider<DocumentScanner> documentScannerProvider,
      Provider<ContactScanner> contactScannerProvider,
      Provider<CallLogScanner> callLogScannerProvider,
      Provider<MessageScanner> messageScannerProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider,
      Provider<BillingManager> billingManagerProvider, Provider<UserFileDao> userFileDaoProvider,
      Provider<StoreDataCoordinator> storeDataCoordinatorProvider) {
    // Arguments are forwarded positionally, in the same order as the constructor parameters.
    return new DataSelectionViewModel_Factory(contextProvider, getDataSelectionsFromDatabaseUseCaseProvider, saveDataSelectionsUseCaseProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, dataSelectionRepositoryProvider, getCurrentDeviceUseCaseProvider, imageScannerProvider, videoScannerProvider, musicScannerProvider, documentScannerProvider, contactScannerProvider, callLogScannerProvider, messageScannerProvider, backupServiceManagerProvider, billingManagerProvider, userFileDaoProvider, storeDataCoordinatorProvider);
  }

  /**
   * Builds the view model from values that are already resolved, without touching any provider.
   * Argument order mirrors get and the view model constructor.
   */
  public static DataSelectionViewModel newInstance(Context context,
      GetDataSelectionsFromDatabaseUseCase getDataSelectionsFromDatabaseUseCase,
      SaveDataSelectionsUseCase saveDataSelectionsUseCase,
      GetPreferenceUseCase getPreferenceUseCase, SetPreferenceUseCase setPreferenceUseCase,
      DataSelectionRepository dataSelectionRepository, GetCurrentDeviceUseCase getCurrentDeviceUseCase,
      ImageScanner imageScanner, VideoScanner videoScanner, MusicScanner musicScanner,
      DocumentScanner documentScanner, ContactScanner contactScanner, CallLogScanner callLogScanner,
      MessageScanner messageScanner, BackupServiceManager backupServiceManager,
      BillingManager billingManager, UserFileDao userFileDao, StoreDataCoordinator storeDataCoordinator) {
    // No argument is checked for null here.
    return new DataSelectionViewModel(context, getDataSelectionsFromDatabaseUseCase, saveDataSelectionsUseCase, getPreferenceUseCase, setPreferenceUseCase, dataSelectionRepository, getCurrentDeviceUseCase, imageScanner, videoScanner, musicScanner, documentScanner, contactScanner, callLogScanner, messageScanner, backupServiceManager, billingManager, userFileDao, storeDataCoordinator);
  }
}
