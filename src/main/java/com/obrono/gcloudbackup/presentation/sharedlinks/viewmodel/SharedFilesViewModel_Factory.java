/*
 * Builds SharedFilesViewModel objects for the dependency injection framework from seven providers,
 * one for each constructor argument. The providers are captured once, at construction. Each call
 * to get asks every provider for a value and passes the results to newInstance, which calls the
 * view model constructor. create is a static shortcut to the constructor. newInstance lets a
 * caller that already holds every dependency build the view model without providers.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.obrono.gcloudbackup.domain.usecase.sharelink.GetSharedFilesUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.RemoveOpenedSharedItemUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.SaveOpenedSharedItemUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase;
import com.obrono.gcloudbackup.util.UserSessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedFilesViewModel_Factory implements Factory<SharedFilesViewModel> {
  /**
   * Each provider field is set once in the constructor and never reassigned, so a given factory
   * always draws from the same seven sources.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<GetSharedFilesUseCase> getSharedFilesUseCaseProvider;

  private final Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider;

  private final Provider<SaveOpenedSharedItemUseCase> saveOpenedSharedItemUseCaseProvider;

  private final Provider<RemoveOpenedSharedItemUseCase> removeOpenedSharedItemUseCaseProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  /**
   * The parameter order here matches the view model constructor, and create and newInstance use
   * the same order, so a change to one needs the same change in all three.
   */
  public SharedFilesViewModel_Factory(Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<GetSharedFilesUseCase> getSharedFilesUseCaseProvider,
      Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
      Provider<SaveOpenedSharedItemUseCase> saveOpenedSharedItemUseCaseProvider,
      Provider<RemoveOpenedSharedItemUseCase> removeOpenedSharedItemUseCaseProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    this.contextProvider = contextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.getSharedFilesUseCaseProvider = getSharedFilesUseCaseProvider;
    this.downloadFilesWithManagerUseCaseProvider = downloadFilesWithManagerUseCaseProvider;
    this.saveOpenedSharedItemUseCaseProvider = saveOpenedSharedItemUseCaseProvider;
    this.removeOpenedSharedItemUseCaseProvider = removeOpenedSharedItemUseCaseProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
  }

  @Override
  public SharedFilesViewModel get() {
    // Every call returns a new view model and asks each provider again. Whether the context, saved
    // state handle, use cases and session manager are shared between view models depends on how
    // those providers are bound, not on this factory.
    return newInstance(contextProvider.get(), savedStateHandleProvider.get(), getSharedFilesUseCaseProvider.get(), downloadFilesWithManagerUseCaseProvider.get(), saveOpenedSharedItemUseCaseProvider.get(), removeOpenedSharedItemUseCaseProvider.get(), userSessionManagerProvider.get());
  }

  /**
   * Adds nothing beyond the constructor. It gives callers a static entry point that takes the
   * providers in the same order.
   */
  public static SharedFilesViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<GetSharedFilesUseCase> getSharedFilesUseCaseProvider,
      Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
      Provider<SaveOpenedSharedItemUseCase> saveOpenedSharedItemUseCaseProvider,
      Provider<RemoveOpenedSharedItemUseCase> removeOpenedSharedItemUseCaseProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    return new SharedFilesViewModel_Factory(contextProvider, savedStateHandleProvider, getSharedFilesUseCaseProvider, downloadFilesWithManagerUseCaseProvider, saveOpenedSharedItemUseCaseProvider, removeOpenedSharedItemUseCaseProvider, userSessionManagerProvider);
  }

  /**
   * No providers are involved here. The arguments go straight to the view model constructor by
   * position, so this path works only when the caller has already resolved all seven dependencies.
   */
  public static SharedFilesViewModel newInstance(Context context, SavedStateHandle savedStateHandle,
      GetSharedFilesUseCase getSharedFilesUseCase,
      DownloadFilesWithManagerUseCase downloadFilesWithManagerUseCase,
      SaveOpenedSharedItemUseCase saveOpenedSharedItemUseCase,
      RemoveOpenedSharedItemUseCase removeOpenedSharedItemUseCase,
      UserSessionManager userSessionManager) {
    return new SharedFilesViewModel(context, savedStateHandle, getSharedFilesUseCase, downloadFilesWithManagerUseCase, saveOpenedSharedItemUseCase, removeOpenedSharedItemUseCase, userSessionManager);
  }
}
