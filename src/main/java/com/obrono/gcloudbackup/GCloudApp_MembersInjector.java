/*
 * Fills twenty-one dependency fields of a GCloudApp from javax.inject Providers. The constructor
 * or the static create factory only stores the providers, and nothing is resolved until
 * injectMembers runs. That method calls get() on each provider in a fixed order and passes each
 * result to a static setter that writes one field of the instance. The setters also work alone, to
 * set a single field without a Provider. No value or provider is checked for null, and an
 * exception from any get() stops the sequence, leaving the later fields unset.
 */
package com.obrono.gcloudbackup;

import androidx.hilt.work.HiltWorkerFactory;

import com.obrono.gcloudbackup.ai.model.AIModelManager;
import com.obrono.gcloudbackup.application.AdMobManager;
import com.obrono.gcloudbackup.application.ConsentManager;
import com.obrono.gcloudbackup.application.MetaTrackingManager;
import com.obrono.gcloudbackup.domain.repository.FileRepository;
import com.obrono.gcloudbackup.domain.repository.PendingPurchaseRepository;
import com.obrono.gcloudbackup.domain.repository.UserDataRepository;
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository;
import com.obrono.gcloudbackup.domain.usecase.migration.CheckFlutterLoginUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.ResetThisRunPreferencesUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase;
import com.obrono.gcloudbackup.managers.store_purchase_manager.PurchaseWorkManager;
import com.obrono.gcloudbackup.migration.HybridMigrationManager;
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler;
import com.obrono.gcloudbackup.util.FileLoggingTree;
import com.obrono.gcloudbackup.util.LogHelper;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;
import com.obrono.gcloudbackup.util.NotificationWatchdog;
import com.obrono.gcloudbackup.util.WorkManagerHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Implements Dagger's MembersInjector for GCloudApp. Its only state is the final providers, so one
 * injector can fill any number of GCloudApp instances. Each fill asks the providers again rather
 * than reusing earlier results.
 */
public final class GCloudApp_MembersInjector implements MembersInjector<GCloudApp> {
  /**
   * Every field holds a Provider, not the dependency itself, so holding the injector builds
   * nothing; whether get() returns a shared or a fresh object is up to each provider.
   */
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  private final Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider;

  private final Provider<LogHelper> logHelperProvider;

  private final Provider<FileLoggingTree> fileLoggingTreeProvider;

  private final Provider<WorkManagerHelper> workManagerHelperProvider;

  private final Provider<ResetThisRunPreferencesUseCase> resetThisRunPreferencesUseCaseProvider;

  private final Provider<AdMobManager> adMobManagerProvider;

  private final Provider<ConsentManager> consentManagerProvider;

  private final Provider<MetaTrackingManager> metaTrackingManagerProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  private final Provider<UserInfoCacheRepository> userInfoCacheRepositoryProvider;

  private final Provider<HybridMigrationManager> hybridMigrationManagerProvider;

  private final Provider<HybridBackupScheduler> hybridBackupSchedulerProvider;

  private final Provider<FileRepository> fileRepositoryProvider;

  private final Provider<NotificationWatchdog> notificationWatchdogProvider;

  private final Provider<CheckFlutterLoginUseCase> checkFlutterLoginUseCaseProvider;

  private final Provider<PendingPurchaseRepository> pendingPurchaseRepositoryProvider;

  private final Provider<PurchaseWorkManager> purchaseWorkManagerProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<AIModelManager> aiModelManagerProvider;

  /**
   * Stores the twenty-one providers in the order of the fields. Arguments are matched by position,
   * and since each has a different type argument, swapping two of them fails to compile. A null
   * provider is accepted here and only fails, with a NullPointerException, when injectMembers
   * calls get() on it.
   */
  public GCloudApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider,
      Provider<LogHelper> logHelperProvider, Provider<FileLoggingTree> fileLoggingTreeProvider,
      Provider<WorkManagerHelper> workManagerHelperProvider,
      Provider<ResetThisRunPreferencesUseCase> resetThisRunPreferencesUseCaseProvider,
      Provider<AdMobManager> adMobManagerProvider, Provider<ConsentManager> consentManagerProvider,
      Provider<MetaTrackingManager> metaTrackingManagerProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<UserInfoCacheRepository> userInfoCacheRepositoryProvider,
      Provider<HybridMigrationManager> hybridMigrationManagerProvider,
      Provider<HybridBackupScheduler> hybridBackupSchedulerProvider,
      Provider<FileRepository> fileRepositoryProvider,
      Provider<NotificationWatchdog> notificationWatchdogProvider,
      Provider<CheckFlutterLoginUseCase> checkFlutterLoginUseCaseProvider,
      Provider<PendingPurchaseRepository> pendingPurchaseRepositoryProvider,
      Provider<PurchaseWorkManager> purchaseWorkManagerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<AIModelManager> aiModelManagerProvider) {
    // Only assignments happen here and no get() is called, so building the injector cannot fail on
    // a dependency that is not yet available.
    this.workerFactoryProvider = workerFactoryProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
    this.deleteLocalFilesOnlyUseCaseProvider = deleteLocalFilesOnlyUseCaseProvider;
    this.logHelperProvider = logHelperProvider;
    this.fileLoggingTreeProvider = fileLoggingTreeProvider;
    this.workManagerHelperProvider = workManagerHelperProvider;
    this.resetThisRunPreferencesUseCaseProvider = resetThisRunPreferencesUseCaseProvider;
    this.adMobManagerProvider = adMobManagerProvider;
    this.consentManagerProvider = consentManagerProvider;
    this.metaTrackingManagerProvider = metaTrackingManagerProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.userInfoCacheRepositoryProvider = userInfoCacheRepositoryProvider;
    this.hybridMigrationManagerProvider = hybridMigrationManagerProvider;
    this.hybridBackupSchedulerProvider = hybridBackupSchedulerProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.notificationWatchdogProvider = notificationWatchdogProvider;
    this.checkFlutterLoginUseCaseProvider = checkFlutterLoginUseCaseProvider;
    this.pendingPurchaseRepositoryProvider = pendingPurchaseRepositoryProvider;
    this.purchaseWorkManagerProvider = purchaseWorkManagerProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.aiModelManagerProvider = aiModelManagerProvider;
  }

  /**
   * Static factory with the same parameters in the same order as the constructor; it creates a new
   * injector on every call and keeps no cache.
   */
  public static MembersInjector<GCloudApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider,
      Provider<LogHelper> logHelperProvider, Provider<FileLoggingTree> fileLoggingTreeProvider,
      Provider<WorkManagerHelper> workManagerHelperProvider,
      Provider<ResetThisRunPreferencesUseCase> resetThisRunPreferencesUseCaseProvider,
      Provider<AdMobManager> adMobManagerProvider, Provider<ConsentManager> consentManagerProvider,
      Provider<MetaTrackingManager> metaTrackingManagerProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<UserInfoCacheRepository> userInfoCacheRepositoryProvider,
      Provider<HybridMigrationManager> hybridMigrationManagerProvider,
      Provider<HybridBackupScheduler> hybridBackupSchedulerProvider,
      Provider<FileRepository> fileRepositoryProvider,
      Provider<NotificationWatchdog> notificationWatchdogProvider,
      Provider<CheckFlutterLoginUseCase> checkFlutterLoginUseCaseProvider,
      Provider<PendingPurchaseRepository> pendingPurchaseRepositoryProvider,
      Provider<PurchaseWorkManager> purchaseWorkManagerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<AIModelManager> aiModelManagerProvider) {
    // Forwards each argument to the constructor in the same position; since all the types differ,
    // any reordering here fails to compile.
    return new GCloudApp_MembersInjector(workerFactoryProvider, networkConnectivityManagerProvider, deleteLocalFilesOnlyUseCaseProvider, logHelperProvider, fileLoggingTreeProvider, workManagerHelperProvider, resetThisRunPreferencesUseCaseProvider, adMobManagerProvider, consentManagerProvider, metaTrackingManagerProvider, userDataRepositoryProvider, userInfoCacheRepositoryProvider, hybridMigrationManagerProvider, hybridBackupSchedulerProvider, fileRepositoryProvider, notificationWatchdogProvider, checkFlutterLoginUseCaseProvider, pendingPurchaseRepositoryProvider, purchaseWorkManagerProvider, getPreferenceUseCaseProvider, aiModelManagerProvider);
  }

  /**
   * Resolves and assigns every dependency, one field per line, top to bottom. Calling it twice on
   * the same GCloudApp reassigns all twenty-one fields: a scoped provider hands back the same
   * objects, while an unscoped one builds new ones that replace the earlier ones on the instance.
   */
  @Override
  public void injectMembers(GCloudApp instance) {
    // workerFactory is resolved first; if this get() throws, this method has written no field of
    // the instance.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectNetworkConnectivityManager(instance, networkConnectivityManagerProvider.get());
    injectDeleteLocalFilesOnlyUseCase(instance, deleteLocalFilesOnlyUseCaseProvider.get());
    injectLogHelper(instance, logHelperProvider.get());
    injectFileLoggingTree(instance, fileLoggingTreeProvider.get());
    injectWorkManagerHelper(instance, workManagerHelperProvider.get());
    // Worked case: if get() here throws, the six fields above are already set, while this field
    // and the fourteen below, from adMobManager down to aiModelManager, keep their previous
    // values.
    injectResetThisRunPreferencesUseCase(instance, resetThisRunPreferencesUseCaseProvider.get());
    injectAdMobManager(instance, adMobManagerProvider.get());
    injectConsentManager(instance, consentManagerProvider.get());
    injectMetaTrackingManager(instance, metaTrackingManagerProvider.get());
    injectUserDataRepository(instance, userDataRepositoryProvider.get());
    injectUserInfoCacheRepository(instance, userInfoCacheRepositoryProvider.get());
    injectHybridMigrationManager(instance, hybridMigrationManagerProvider.get());
    injectHybridBackupScheduler(instance, hybridBackupSchedulerProvider.get());
    injectFileRepository(instance, fileRepositoryProvider.get());
    injectNotificationWatchdog(instance, notificationWatchdogProvider.get());
    injectCheckFlutterLoginUseCase(instance, checkFlutterLoginUseCaseProvider.get());
    injectPendingPurchaseRepository(instance, pendingPurchaseRepositoryProvider.get());
    injectPurchaseWorkManager(instance, purchaseWorkManagerProvider.get());
    injectGetPreferenceUseCase(instance, getPreferenceUseCaseProvider.get());
    // Last step; only after this returns do all twenty-one fields hold values from their
    // providers.
    injectAiModelManager(instance, aiModelManagerProvider.get());
  }

  /**
   * Writes the field directly, so GCloudApp's workerFactory must stay non-private and visible to
   * this package, or this line stops compiling. The value is stored as given, null included, and
   * replaces whatever the field held.
   */
  public static void injectWorkerFactory(GCloudApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectNetworkConnectivityManager(GCloudApp instance,
      NetworkConnectivityManager networkConnectivityManager) {
    instance.networkConnectivityManager = networkConnectivityManager;
  }

  /**
   * Like every setter below, it takes an already built value, so a caller can set this single
   * field, for example with a test double, without going through a Provider or touching the other
   * fields.
   */
  public static void injectDeleteLocalFilesOnlyUseCase(GCloudApp instance,
      DeleteLocalFilesOnlyUseCase deleteLocalFilesOnlyUseCase) {
    instance.deleteLocalFilesOnlyUseCase = deleteLocalFilesOnlyUseCase;
  }

  public static void injectLogHelper(GCloudApp instance, LogHelper logHelper) {
    instance.logHelper = logHelper;
  }

  public static void injectFileLoggingTree(GCloudApp instance, FileLoggingTree fileLoggingTree) {
    instance.fileLoggingTree = fileLoggingTree;
  }

  public static void injectWorkManagerHelper(GCloudApp instance,
      WorkManagerHelper workManagerHelper) {
    instance.workManagerHelper = workManagerHelper;
  }

  public static void injectResetThisRunPreferencesUseCase(GCloudApp instance,
      ResetThisRunPreferencesUseCase resetThisRunPreferencesUseCase) {
    instance.resetThisRunPreferencesUseCase = resetThisRunPreferencesUseCase;
  }

  /**
   * Each setter writes only its own field; the order of calls in injectMembers, not anything in
   * these setters, decides which dependency is assigned first.
   */
  public static void injectAdMobManager(GCloudApp instance, AdMobManager adMobManager) {
    instance.adMobManager = adMobManager;
  }

  public static void injectConsentManager(GCloudApp instance, ConsentManager consentManager) {
    instance.consentManager = consentManager;
  }

  public static void injectMetaTrackingManager(GCloudApp instance,
      MetaTrackingManager metaTrackingManager) {
    instance.metaTrackingManager = metaTrackingManager;
  }

  public static void injectUserDataRepository(GCloudApp instance,
      UserDataRepository userDataRepository) {
    instance.userDataRepository = userDataRepository;
  }

  public static void injectUserInfoCacheRepository(GCloudApp instance,
      UserInfoCacheRepository userInfoCacheRepository) {
    instance.userInfoCacheRepository = userInfoCacheRepository;
  }

  public static void injectHybridMigrationManager(GCloudApp instance,
      HybridMigrationManager hybridMigrationManager) {
    instance.hybridMigrationManager = hybridMigrationManager;
  }

  /**
   * As with the other setters, GCloudApp's hybridBackupScheduler field must have a type that a
   * HybridBackupScheduler can be assigned to.
   */
  public static void injectHybridBackupScheduler(GCloudApp instance,
      HybridBackupScheduler hybridBackupScheduler) {
    instance.hybridBackupScheduler = hybridBackupScheduler;
  }

  public static void injectFileRepository(GCloudApp instance, FileRepository fileRepository) {
    instance.fileRepository = fileRepository;
  }

  public static void injectNotificationWatchdog(GCloudApp instance,
      NotificationWatchdog notificationWatchdog) {
    instance.notificationWatchdog = notificationWatchdog;
  }

  public static void injectCheckFlutterLoginUseCase(GCloudApp instance,
      CheckFlutterLoginUseCase checkFlutterLoginUseCase) {
    instance.checkFlutterLoginUseCase = checkFlutterLoginUseCase;
  }

  public static void injectPendingPurchaseRepository(GCloudApp instance,
      PendingPurchaseRepository pendingPurchaseRepository) {
    instance.pendingPurchaseRepository = pendingPurchaseRepository;
  }

  /**
   * injectMembers calls this just before the preference use case setter, but other callers may
   * invoke it at any time, even after the remaining fields are already set.
   */
  public static void injectPurchaseWorkManager(GCloudApp instance,
      PurchaseWorkManager purchaseWorkManager) {
    instance.purchaseWorkManager = purchaseWorkManager;
  }

  public static void injectGetPreferenceUseCase(GCloudApp instance,
      GetPreferenceUseCase getPreferenceUseCase) {
    instance.getPreferenceUseCase = getPreferenceUseCase;
  }

  /**
   * The last setter, matching the last dependency in every list above. Adding a dependency means
   * adding a field, a parameter in the same position to both the constructor and create, a get()
   * line in injectMembers and a setter like this one, along with a matching field in GCloudApp.
   */
  public static void injectAiModelManager(GCloudApp instance, AIModelManager aiModelManager) {
    instance.aiModelManager = aiModelManager;
  }
}
