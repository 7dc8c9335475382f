/*
 * Fills the dependency fields of a MainActivity instance that was built elsewhere, using Dagger's
 * members-injection contract. The constructor or create stores fifteen providers, one per
 * dependency, without resolving any of them. Later, injectMembers asks each provider for a value
 * and hands it to the matching static inject method, which assigns it straight to a field on the
 * activity. The static setters can also be called one at a time, so a caller can set or replace a
 * single dependency without touching the others.
 */
package com.obrono.gcloudbackup;

import com.obrono.gcloudbackup.application.AdMobManager;
import com.obrono.gcloudbackup.application.ConsentManager;
import com.obrono.gcloudbackup.application.MetaTrackingManager;
import com.obrono.gcloudbackup.domain.repository.AuthRepository;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.monitor.ServiceTimeMonitor;
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler;
import com.obrono.gcloudbackup.util.AccountErrorManager;
import com.obrono.gcloudbackup.util.AnalyticsUtils;
import com.obrono.gcloudbackup.util.BackupServiceManager;
import com.obrono.gcloudbackup.util.LogHelper;
import com.obrono.gcloudbackup.util.LogoutEventBus;
import com.obrono.gcloudbackup.util.LogoutHandler;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The suppressed warnings only silence compiler diagnostics about raw types, unchecked casts and
 * deprecated or internal APIs; they change nothing at run time.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // Each Provider field stays unresolved until injectMembers runs, so creating this injector does
  // not call get() on any network, logging, ad or preference provider.
  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  private final Provider<LogHelper> logHelperProvider;

  private final Provider<LogoutEventBus> logoutEventBusProvider;

  private final Provider<LogoutHandler> logoutHandlerProvider;

  private final Provider<AccountErrorManager> accountErrorManagerProvider;

  private final Provider<AnalyticsUtils> analyticsUtilsProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<BackupServiceManager> backupServiceManagerProvider;

  private final Provider<HybridBackupScheduler> hybridSchedulerProvider;

  private final Provider<ServiceTimeMonitor> serviceTimeMonitorProvider;

  private final Provider<AdMobManager> adMobManagerProvider;

  private final Provider<ConsentManager> consentManagerProvider;

  private final Provider<MetaTrackingManager> metaTrackingManagerProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  public MainActivity_MembersInjector(
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<LogHelper> logHelperProvider,
      Provider<LogoutEventBus> logoutEventBusProvider,
      Provider<LogoutHandler> logoutHandlerProvider,
      Provider<AccountErrorManager> accountErrorManagerProvider,
      Provider<AnalyticsUtils> analyticsUtilsProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider,
      Provider<HybridBackupScheduler> hybridSchedulerProvider,
      Provider<ServiceTimeMonitor> serviceTimeMonitorProvider,
      Provider<AdMobManager> adMobManagerProvider,
      Provider<ConsentManager> consentManagerProvider,
      Provider<MetaTrackingManager> metaTrackingManagerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider) {
    // The fifteen providers are copied into final fields with no null checks. A null provider is
    // only noticed when injectMembers calls get() on it and throws a NullPointerException, so that
    // failure surfaces at injection time rather than here.
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
    this.logHelperProvider = logHelperProvider;
    this.logoutEventBusProvider = logoutEventBusProvider;
    this.logoutHandlerProvider = logoutHandlerProvider;
    this.accountErrorManagerProvider = accountErrorManagerProvider;
    this.analyticsUtilsProvider = analyticsUtilsProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.backupServiceManagerProvider = backupServiceManagerProvider;
    this.hybridSchedulerProvider = hybridSchedulerProvider;
    this.serviceTimeMonitorProvider = serviceTimeMonitorProvider;
    this.adMobManagerProvider = adMobManagerProvider;
    this.consentManagerProvider = consentManagerProvider;
    this.metaTrackingManagerProvider = metaTrackingManagerProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
  }

  // Static entry point that simply forwards to the constructor. Each parameter has a distinct
  // Provider type, so passing arguments in a mismatched order fails to compile instead of silently
  // crossing dependencies.
  public static MembersInjector<MainActivity> create(
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<LogHelper> logHelperProvider,
      Provider<LogoutEventBus> logoutEventBusProvider,
      Provider<LogoutHandler> logoutHandlerProvider,
      Provider<AccountErrorManager> accountErrorManagerProvider,
      Provider<AnalyticsUtils> analyticsUtilsProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider,
      Provider<HybridBackupScheduler> hybridSchedulerProvider,
      Provider<ServiceTimeMonitor> serviceTimeMonitorProvider,
      Provider<AdMobManager> adMobManagerProvider,
      Provider<ConsentManager> consentManagerProvider,
      Provider<MetaTrackingManager> metaTrackingManagerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider) {
    return new MainActivity_MembersInjector(networkConnectivityManagerProvider, logHelperProvider, logoutEventBusProvider, logoutHandlerProvider, accountErrorManagerProvider, analyticsUtilsProvider, authRepositoryProvider, backupServiceManagerProvider, hybridSchedulerProvider, serviceTimeMonitorProvider, adMobManagerProvider, consentManagerProvider, metaTrackingManagerProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider);
  }

  // Calls get() on each provider exactly once per call and assigns each result, in the fixed order
  // below. Calling it twice on the same activity calls every get() again and overwrites all
  // fifteen fields; whether that yields the same objects depends on each provider's binding.
  @Override
  public void injectMembers(MainActivity instance) {
    // If any get() throws, the fields assigned on earlier lines stay set and those after it are
    // left untouched, so the activity can end up partly injected.
    injectNetworkConnectivityManager(instance, networkConnectivityManagerProvider.get());
    injectLogHelper(instance, logHelperProvider.get());
    injectLogoutEventBus(instance, logoutEventBusProvider.get());
    injectLogoutHandler(instance, logoutHandlerProvider.get());
    injectAccountErrorManager(instance, accountErrorManagerProvider.get());
    injectAnalyticsUtils(instance, analyticsUtilsProvider.get());
    injectAuthRepository(instance, authRepositoryProvider.get());
    injectBackupServiceManager(instance, backupServiceManagerProvider.get());
    injectHybridScheduler(instance, hybridSchedulerProvider.get());
    injectServiceTimeMonitor(instance, serviceTimeMonitorProvider.get());
    injectAdMobManager(instance, adMobManagerProvider.get());
    injectConsentManager(instance, consentManagerProvider.get());
    injectMetaTrackingManager(instance, metaTrackingManagerProvider.get());
    injectGetPreferenceUseCase(instance, getPreferenceUseCaseProvider.get());
    injectSetPreferenceUseCase(instance, setPreferenceUseCaseProvider.get());
  }

  // Assigns the field directly, which requires MainActivity's networkConnectivityManager field to
  // be visible from this package; making that field private would break this line at compile time.
  // The value is stored as passed, null included.
  public static void injectNetworkConnectivityManager(MainActivity instance,
      NetworkConnectivityManager networkConnectivityManager) {
    instance.networkConnectivityManager = networkConnectivityManager;
  }

  // Same pattern as every setter here: no check and no side effect, just a plain field write that
  // a later call or injectMembers can overwrite.
  public static void injectLogHelper(MainActivity instance, LogHelper logHelper) {
    instance.logHelper = logHelper;
  }

  public static void injectLogoutEventBus(MainActivity instance, LogoutEventBus logoutEventBus) {
    instance.logoutEventBus = logoutEventBus;
  }

  public static void injectLogoutHandler(MainActivity instance, LogoutHandler logoutHandler) {
    instance.logoutHandler = logoutHandler;
  }

  public static void injectAccountErrorManager(MainActivity instance,
      AccountErrorManager accountErrorManager) {
    instance.accountErrorManager = accountErrorManager;
  }

  public static void injectAnalyticsUtils(MainActivity instance, AnalyticsUtils analyticsUtils) {
    instance.analyticsUtils = analyticsUtils;
  }

  public static void injectAuthRepository(MainActivity instance, AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }

  public static void injectBackupServiceManager(MainActivity instance,
      BackupServiceManager backupServiceManager) {
    instance.backupServiceManager = backupServiceManager;
  }

  // The activity's field is named hybridScheduler while its type is HybridBackupScheduler;
  // renaming that field means updating this assignment too.
  public static void injectHybridScheduler(MainActivity instance,
      HybridBackupScheduler hybridScheduler) {
    instance.hybridScheduler = hybridScheduler;
  }

  public static void injectServiceTimeMonitor(MainActivity instance,
      ServiceTimeMonitor serviceTimeMonitor) {
    instance.serviceTimeMonitor = serviceTimeMonitor;
  }

  public static void injectAdMobManager(MainActivity instance, AdMobManager adMobManager) {
    instance.adMobManager = adMobManager;
  }

  // Nothing is called on the consent manager here; only the reference is stored on the activity.
  public static void injectConsentManager(MainActivity instance, ConsentManager consentManager) {
    instance.consentManager = consentManager;
  }

  public static void injectMetaTrackingManager(MainActivity instance,
      MetaTrackingManager metaTrackingManager) {
    instance.metaTrackingManager = metaTrackingManager;
  }

  public static void injectGetPreferenceUseCase(MainActivity instance,
      GetPreferenceUseCase getPreferenceUseCase) {
    instance.getPreferenceUseCase = getPreferenceUseCase;
  }

  public static void injectSetPreferenceUseCase(MainActivity instance,
      SetPreferenceUseCase setPreferenceUseCase) {
    // Last of the fifteen setters. Like the rest, it is public and static, so code other than
    // injectMembers can swap a different SetPreferenceUseCase, such as a test double, onto an
    // existing activity.
    instance.setPreferenceUseCase = setPreferenceUseCase;
  }
}
