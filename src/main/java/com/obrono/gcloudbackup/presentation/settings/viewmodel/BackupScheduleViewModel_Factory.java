/*
 * Builds BackupScheduleViewModel instances for dependency injection from nine providers, one for
 * each constructor argument. The providers are stored at construction but not called until get()
 * runs, so creating the factory creates none of the dependencies. Each get() asks every provider
 * for a value in a fixed order and passes the nine results to newInstance. newInstance can also be
 * called directly when the caller already holds the dependencies. The factory caches nothing, so
 * any sharing of objects between view models depends only on how each provider is bound.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.domain.usecase.preferences.BackupPreferenceSyncManager;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.scheduler.BackupPermissionManager;
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler;
import com.obrono.gcloudbackup.util.AlarmManagerHelper;
import com.obrono.gcloudbackup.util.BackupPermissionChecker;
import com.obrono.gcloudbackup.util.WorkManagerHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupScheduleViewModel_Factory implements Factory<BackupScheduleViewModel> {
  /**
   * The fields are final and set only in the constructor, so one factory always resolves through
   * the same nine providers, each read once per get() call.
   */
  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<BackupPreferenceSyncManager> backupPreferenceSyncManagerProvider;

  private final Provider<AlarmManagerHelper> alarmManagerHelperProvider;

  private final Provider<WorkManagerHelper> workManagerHelperProvider;

  private final Provider<HybridBackupScheduler> hybridBackupSchedulerProvider;

  private final Provider<BackupPermissionManager> backupPermissionManagerProvider;

  private final Provider<BackupPermissionChecker> backupPermissionCheckerProvider;

  /**
   * Supplies the Context passed last to the view model; which Context that is depends on how the
   * injector binds it.
   */
  private final Provider<Context> contextProvider;

  /**
   * Stores the providers without calling them or checking them for null; a null provider fails
   * only later, with a NullPointerException when get() dereferences it.
   */
  public BackupScheduleViewModel_Factory(
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<BackupPreferenceSyncManager> backupPreferenceSyncManagerProvider,
      Provider<AlarmManagerHelper> alarmManagerHelperProvider,
      Provider<WorkManagerHelper> workManagerHelperProvider,
      Provider<HybridBackupScheduler> hybridBackupSchedulerProvider,
      Provider<BackupPermissionManager> backupPermissionManagerProvider,
      Provider<BackupPermissionChecker> backupPermissionCheckerProvider,
      Provider<Context> contextProvider) {
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.backupPreferenceSyncManagerProvider = backupPreferenceSyncManagerProvider;
    this.alarmManagerHelperProvider = alarmManagerHelperProvider;
    this.workManagerHelperProvider = workManagerHelperProvider;
    this.hybridBackupSchedulerProvider = hybridBackupSchedulerProvider;
    this.backupPermissionManagerProvider = backupPermissionManagerProvider;
    this.backupPermissionCheckerProvider = backupPermissionCheckerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BackupScheduleViewModel get() {
    // Arguments are evaluated left to right, so if one provider throws, the providers after it are
    // never called and no view model is built; for example, a failure in
    // hybridBackupSchedulerProvider leaves the permission manager, permission checker and context
    // providers unrequested.
    return newInstance(getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get(), backupPreferenceSyncManagerProvider.get(), alarmManagerHelperProvider.get(), workManagerHelperProvider.get(), hybridBackupSchedulerProvider.get(), backupPermissionManagerProvider.get(), backupPermissionCheckerProvider.get(), contextProvider.get());
  }

  /**
   * Returns a new factory on every call, taking the providers in the same order as the
   * constructor.
   */
  public static BackupScheduleViewModel_Factory create(
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<BackupPreferenceSyncManager> backupPreferenceSyncManagerProvider,
      Provider<AlarmManagerHelper> alarmManagerHelperProvider,
      Provider<WorkManagerHelper> workManagerHelperProvider,
      Provider<HybridBackupScheduler> hybridBackupSchedulerProvider,
      Provider<BackupPermissionManager> backupPermissionManagerProvider,
      Provider<BackupPermissionChecker> backupPermissionCheckerProvider,
      Provider<Context> contextProvider) {
    return new BackupScheduleViewModel_Factory(getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, backupPreferenceSyncManagerProvider, alarmManagerHelperProvider, workManagerHelperProvider, hybridBackupSchedulerProvider, backupPermissionManagerProvider, backupPermissionCheckerProvider, contextProvider);
  }

  /**
   * Skips the providers entirely. The parameter order must match the view model constructor, and
   * because all nine types differ, a reordering shows up as a type error rather than a silent swap
   * of arguments.
   */
  public static BackupScheduleViewModel newInstance(GetPreferenceUseCase getPreferenceUseCase,
      SetPreferenceUseCase setPreferenceUseCase,
      BackupPreferenceSyncManager backupPreferenceSyncManager,
      AlarmManagerHelper alarmManagerHelper, WorkManagerHelper workManagerHelper,
      HybridBackupScheduler hybridBackupScheduler,
      BackupPermissionManager backupPermissionManager,
      BackupPermissionChecker backupPermissionChecker, Context context) {
    return new BackupScheduleViewModel(getPreferenceUseCase, setPreferenceUseCase, backupPreferenceSyncManager, alarmManagerHelper, workManagerHelper, hybridBackupScheduler, backupPermissionManager, backupPermissionChecker, context);
  }
}
