/*
 * Constructs HybridBackupScheduler instances from five dependencies: an Android Context, a
 * WorkManager, the use cases that get and set preferences, and a BackupCheckpointManager. The
 * factory stores one provider per dependency and defers every lookup to get(), which resolves them
 * in constructor order and delegates to newInstance. Nothing is cached, so repeated get() calls
 * each create a separate scheduler. Any state a scheduler keeps is not shared through this class.
 */
package com.obrono.gcloudbackup.scheduler;

import android.content.Context;

import androidx.work.WorkManager;

import com.obrono.gcloudbackup.checkpoint.BackupCheckpointManager;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HybridBackupScheduler_Factory implements Factory<HybridBackupScheduler> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<BackupCheckpointManager> checkpointManagerProvider;

  public HybridBackupScheduler_Factory(Provider<Context> contextProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<BackupCheckpointManager> checkpointManagerProvider) {
    this.contextProvider = contextProvider;
    this.workManagerProvider = workManagerProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.checkpointManagerProvider = checkpointManagerProvider;
  }

  @Override
  public HybridBackupScheduler get() {
    // Five provider lookups happen on every call. If any of them, for example the WorkManager or
    // checkpoint provider, throws, no scheduler is built and the exception reaches the caller.
    return newInstance(contextProvider.get(), workManagerProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get(), checkpointManagerProvider.get());
  }

  public static HybridBackupScheduler_Factory create(Provider<Context> contextProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<BackupCheckpointManager> checkpointManagerProvider) {
    // Same as calling the constructor; nothing is resolved yet.
    return new HybridBackupScheduler_Factory(contextProvider, workManagerProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, checkpointManagerProvider);
  }

  public static HybridBackupScheduler newInstance(Context context, WorkManager workManager,
      GetPreferenceUseCase getPreferenceUseCase, SetPreferenceUseCase setPreferenceUseCase,
      BackupCheckpointManager checkpointManager) {
    // Passes its arguments straight to the constructor, so the order here must match
    // HybridBackupScheduler's parameter list.
    return new HybridBackupScheduler(context, workManager, getPreferenceUseCase, setPreferenceUseCase, checkpointManager);
  }
}
