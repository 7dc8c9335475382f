/*
 * Builds CacheAwareNavigator instances from nine injected dependencies: authentication, cached
 * user info, network connectivity, the Flutter-login check, data selection, preference reads and
 * writes, the user file DAO and the AI model manager. create stores the providers in a new
 * factory, and get resolves all nine on every call. newInstance passes the resolved values
 * positionally to the navigator's constructor. The factory holds no state beyond its providers.
 */
package com.obrono.gcloudbackup.presentation.navigation;

import com.obrono.gcloudbackup.ai.model.AIModelManager;
import com.obrono.gcloudbackup.data.local.dao.UserFileDao;
import com.obrono.gcloudbackup.domain.repository.AuthRepository;
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository;
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository;
import com.obrono.gcloudbackup.domain.usecase.migration.CheckFlutterLoginUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CacheAwareNavigator_Factory implements Factory<CacheAwareNavigator> {
  /**
   * Each field keeps its provider unresolved, so building the factory does not itself create any
   * dependency; values are fetched only when get runs.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<UserInfoCacheRepository> cacheRepositoryProvider;

  private final Provider<NetworkConnectivityManager> connectivityManagerProvider;

  private final Provider<CheckFlutterLoginUseCase> checkFlutterLoginUseCaseProvider;

  private final Provider<DataSelectionRepository> dataSelectionRepositoryProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<UserFileDao> userFileDaoProvider;

  private final Provider<AIModelManager> aiModelManagerProvider;

  /**
   * Only stores the nine providers in the given order and queries none of them; the static create
   * method below is the entry point that calls it.
   */
  public CacheAwareNavigator_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<UserInfoCacheRepository> cacheRepositoryProvider,
      Provider<NetworkConnectivityManager> connectivityManagerProvider,
      Provider<CheckFlutterLoginUseCase> checkFlutterLoginUseCaseProvider,
      Provider<DataSelectionRepository> dataSelectionRepositoryProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<UserFileDao> userFileDaoProvider, Provider<AIModelManager> aiModelManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.checkFlutterLoginUseCaseProvider = checkFlutterLoginUseCaseProvider;
    this.dataSelectionRepositoryProvider = dataSelectionRepositoryProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.userFileDaoProvider = userFileDaoProvider;
    this.aiModelManagerProvider = aiModelManagerProvider;
  }

  @Override
  public CacheAwareNavigator get() {
    // Each call yields a new CacheAwareNavigator, since newInstance always uses new. The providers
    // are queried left to right in parameter order, and if any of them throws, the rest are
    // skipped and nothing is constructed. Whether repeated calls share dependency objects depends
    // on each provider, not on this factory.
    return newInstance(authRepositoryProvider.get(), cacheRepositoryProvider.get(), connectivityManagerProvider.get(), checkFlutterLoginUseCaseProvider.get(), dataSelectionRepositoryProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get(), userFileDaoProvider.get(), aiModelManagerProvider.get());
  }

  public static CacheAwareNavigator_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<UserInfoCacheRepository> cacheRepositoryProvider,
      Provider<NetworkConnectivityManager> connectivityManagerProvider,
      Provider<CheckFlutterLoginUseCase> checkFlutterLoginUseCaseProvider,
      Provider<DataSelectionRepository> dataSelectionRepositoryProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<UserFileDao> userFileDaoProvider, Provider<AIModelManager> aiModelManagerProvider) {
    // Returns a fresh factory on every call, unlike the shared instance returned by the key
    // factories' create; the argument order must match the constructor's parameter list.
    return new CacheAwareNavigator_Factory(authRepositoryProvider, cacheRepositoryProvider, connectivityManagerProvider, checkFlutterLoginUseCaseProvider, dataSelectionRepositoryProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, userFileDaoProvider, aiModelManagerProvider);
  }

  public static CacheAwareNavigator newInstance(AuthRepository authRepository,
      UserInfoCacheRepository cacheRepository, NetworkConnectivityManager connectivityManager,
      CheckFlutterLoginUseCase checkFlutterLoginUseCase,
      DataSelectionRepository dataSelectionRepository, GetPreferenceUseCase getPreferenceUseCase,
      SetPreferenceUseCase setPreferenceUseCase, UserFileDao userFileDao,
      AIModelManager aiModelManager) {
    // Arguments go through in the same order as the navigator constructor's parameters; calling
    // newInstance directly with already-built dependencies bypasses the providers entirely.
    return new CacheAwareNavigator(authRepository, cacheRepository, connectivityManager, checkFlutterLoginUseCase, dataSelectionRepository, getPreferenceUseCase, setPreferenceUseCase, userFileDao, aiModelManager);
  }
}
