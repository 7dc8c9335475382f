/*
 * Builds AppInitializationWorker objects from two run-time values that WorkManager supplies, the
 * Context and WorkerParameters, plus eight dependencies drawn from injected providers. The
 * constructor stores the providers once. get asks each of them for a value on every call and hands
 * the lot, with the run-time values, to newInstance, which calls the worker's ten-argument
 * constructor. The class does not implement Dagger's no-argument Factory, because a worker cannot
 * be built without the run-time values.
 */
package com.obrono.gcloudbackup.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.obrono.gcloudbackup.ai.model.AIModelManager;
import com.obrono.gcloudbackup.data.local.database.AppDatabase;
import com.obrono.gcloudbackup.domain.repository.AuthRepository;
import com.obrono.gcloudbackup.domain.usecase.migration.CheckFlutterLoginUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.migration.HybridMigrationManager;
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppInitializationWorker_Factory {
  // Each field keeps the provider rather than its value, so every worker built later requests its
  // own dependency; whether that yields a fresh or a shared object depends on how the type is
  // bound in the graph.
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<CheckFlutterLoginUseCase> checkFlutterLoginUseCaseProvider;

  private final Provider<HybridBackupScheduler> hybridBackupSchedulerProvider;

  private final Provider<HybridMigrationManager> hybridMigrationManagerProvider;

  private final Provider<AIModelManager> aiModelManagerProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<AppDatabase> appDatabaseProvider;

  // Only stores the providers and calls none of them, so building the factory creates no
  // dependencies until get runs.
  public AppInitializationWorker_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<CheckFlutterLoginUseCase> checkFlutterLoginUseCaseProvider,
      Provider<HybridBackupScheduler> hybridBackupSchedulerProvider,
      Provider<HybridMigrationManager> hybridMigrationManagerProvider,
      Provider<AIModelManager> aiModelManagerProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.checkFlutterLoginUseCaseProvider = checkFlutterLoginUseCaseProvider;
    this.hybridBackupSchedulerProvider = hybridBackupSchedulerProvider;
    this.hybridMigrationManagerProvider = hybridMigrationManagerProvider;
    this.aiModelManagerProvider = aiModelManagerProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  // Providers are called left to right in constructor order, eight get calls per worker; if one
  // throws, the later ones are never asked and no worker is returned.
  public AppInitializationWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, authRepositoryProvider.get(), checkFlutterLoginUseCaseProvider.get(), hybridBackupSchedulerProvider.get(), hybridMigrationManagerProvider.get(), aiModelManagerProvider.get(), setPreferenceUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), appDatabaseProvider.get());
  }

  // Static counterpart of the constructor, taking the same eight providers in the same order and
  // adding no checks of its own.
  public static AppInitializationWorker_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<CheckFlutterLoginUseCase> checkFlutterLoginUseCaseProvider,
      Provider<HybridBackupScheduler> hybridBackupSchedulerProvider,
      Provider<HybridMigrationManager> hybridMigrationManagerProvider,
      Provider<AIModelManager> aiModelManagerProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    return new AppInitializationWorker_Factory(authRepositoryProvider, checkFlutterLoginUseCaseProvider, hybridBackupSchedulerProvider, hybridMigrationManagerProvider, aiModelManagerProvider, setPreferenceUseCaseProvider, getPreferenceUseCaseProvider, appDatabaseProvider);
  }

  // Builds a worker directly from ready values without touching any provider. The argument order
  // here must match the worker constructor's, with Context and WorkerParameters first.
  public static AppInitializationWorker newInstance(Context appContext, WorkerParameters workerParams,
      AuthRepository authRepository, CheckFlutterLoginUseCase checkFlutterLoginUseCase,
      HybridBackupScheduler hybridBackupScheduler, HybridMigrationManager hybridMigrationManager,
      AIModelManager aiModelManager, SetPreferenceUseCase setPreferenceUseCase,
      GetPreferenceUseCase getPreferenceUseCase, AppDatabase appDatabase) {
    return new AppInitializationWorker(appContext, workerParams, authRepository, checkFlutterLoginUseCase, hybridBackupScheduler, hybridMigrationManager, aiModelManager, setPreferenceUseCase, getPreferenceUseCase, appDatabase);
  }
}
