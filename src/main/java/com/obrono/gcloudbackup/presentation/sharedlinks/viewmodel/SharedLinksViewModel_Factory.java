/*
 * Builds SharedLinksViewModel objects from eight providers, and every one of them supplies a
 * share-link use case. Unlike the shared-files factory, it takes no Context, SavedStateHandle or
 * session manager. The providers are stored once in the constructor. Each get call pulls a value
 * from every provider and hands them in a fixed order to newInstance, which calls the view model
 * constructor. create is a static wrapper around the constructor. newInstance builds the view
 * model directly from dependencies the caller has already resolved.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel;

import com.obrono.gcloudbackup.domain.usecase.sharelink.DeactivateSharedItemUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.DeleteShareLinkLocallyUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.HasLocalShareLinksDataUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.ObserveOpenedSharedItemsUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.ObserveUserSharedItemsUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.RefreshOpenedItemsUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.RemoveOpenedSharedItemUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.SyncShareLinksUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedLinksViewModel_Factory implements Factory<SharedLinksViewModel> {
  /**
   * These eight fields are assigned only in the constructor. Their order matches the view model
   * constructor's parameters, which keeps the wiring in get easy to check against newInstance.
   */
  private final Provider<ObserveUserSharedItemsUseCase> observeUserSharedItemsUseCaseProvider;

  private final Provider<HasLocalShareLinksDataUseCase> hasLocalShareLinksDataUseCaseProvider;

  private final Provider<SyncShareLinksUseCase> syncShareLinksUseCaseProvider;

  private final Provider<DeactivateSharedItemUseCase> deactivateSharedItemUseCaseProvider;

  private final Provider<DeleteShareLinkLocallyUseCase> deleteShareLinkLocallyUseCaseProvider;

  private final Provider<ObserveOpenedSharedItemsUseCase> observeOpenedSharedItemsUseCaseProvider;

  /**
   * RemoveOpenedSharedItemUseCase is also injected into SharedFilesViewModel, so both view models
   * reach the same use case type through their own providers.
   */
  private final Provider<RemoveOpenedSharedItemUseCase> removeOpenedSharedItemUseCaseProvider;

  private final Provider<RefreshOpenedItemsUseCase> refreshOpenedItemsUseCaseProvider;

  /**
   * The arguments are stored unchanged. If a view model constructor parameter is added, removed or
   * reordered, this constructor, create, get and newInstance must all change together.
   */
  public SharedLinksViewModel_Factory(
      Provider<ObserveUserSharedItemsUseCase> observeUserSharedItemsUseCaseProvider,
      Provider<HasLocalShareLinksDataUseCase> hasLocalShareLinksDataUseCaseProvider,
      Provider<SyncShareLinksUseCase> syncShareLinksUseCaseProvider,
      Provider<DeactivateSharedItemUseCase> deactivateSharedItemUseCaseProvider,
      Provider<DeleteShareLinkLocallyUseCase> deleteShareLinkLocallyUseCaseProvider,
      Provider<ObserveOpenedSharedItemsUseCase> observeOpenedSharedItemsUseCaseProvider,
      Provider<RemoveOpenedSharedItemUseCase> removeOpenedSharedItemUseCaseProvider,
      Provider<RefreshOpenedItemsUseCase> refreshOpenedItemsUseCaseProvider) {
    this.observeUserSharedItemsUseCaseProvider = observeUserSharedItemsUseCaseProvider;
    this.hasLocalShareLinksDataUseCaseProvider = hasLocalShareLinksDataUseCaseProvider;
    this.syncShareLinksUseCaseProvider = syncShareLinksUseCaseProvider;
    this.deactivateSharedItemUseCaseProvider = deactivateSharedItemUseCaseProvider;
    this.deleteShareLinkLocallyUseCaseProvider = deleteShareLinkLocallyUseCaseProvider;
    this.observeOpenedSharedItemsUseCaseProvider = observeOpenedSharedItemsUseCaseProvider;
    this.removeOpenedSharedItemUseCaseProvider = removeOpenedSharedItemUseCaseProvider;
    this.refreshOpenedItemsUseCaseProvider = refreshOpenedItemsUseCaseProvider;
  }

  @Override
  public SharedLinksViewModel get() {
    // A fresh view model comes back on every call. Each of the eight providers is asked again each
    // time, so whether use case objects are shared between view models depends on how the
    // providers are bound.
    return newInstance(observeUserSharedItemsUseCaseProvider.get(), hasLocalShareLinksDataUseCaseProvider.get(), syncShareLinksUseCaseProvider.get(), deactivateSharedItemUseCaseProvider.get(), deleteShareLinkLocallyUseCaseProvider.get(), observeOpenedSharedItemsUseCaseProvider.get(), removeOpenedSharedItemUseCaseProvider.get(), refreshOpenedItemsUseCaseProvider.get());
  }

  /**
   * This only forwards to the constructor and keeps the same parameter order.
   */
  public static SharedLinksViewModel_Factory create(
      Provider<ObserveUserSharedItemsUseCase> observeUserSharedItemsUseCaseProvider,
      Provider<HasLocalShareLinksDataUseCase> hasLocalShareLinksDataUseCaseProvider,
      Provider<SyncShareLinksUseCase> syncShareLinksUseCaseProvider,
      Provider<DeactivateSharedItemUseCase> deactivateSharedItemUseCaseProvider,
      Provider<DeleteShareLinkLocallyUseCase> deleteShareLinkLocallyUseCaseProvider,
      Provider<ObserveOpenedSharedItemsUseCase> observeOpenedSharedItemsUseCaseProvider,
      Provider<RemoveOpenedSharedItemUseCase> removeOpenedSharedItemUseCaseProvider,
      Provider<RefreshOpenedItemsUseCase> refreshOpenedItemsUseCaseProvider) {
    return new SharedLinksViewModel_Factory(observeUserSharedItemsUseCaseProvider, hasLocalShareLinksDataUseCaseProvider, syncShareLinksUseCaseProvider, deactivateSharedItemUseCaseProvider, deleteShareLinkLocallyUseCaseProvider, observeOpenedSharedItemsUseCaseProvider, removeOpenedSharedItemUseCaseProvider, refreshOpenedItemsUseCaseProvider);
  }

  /**
   * The arguments are passed to the view model constructor by position, with no provider lookup in
   * between. A caller that already has every use case can build the view model here.
   */
  public static SharedLinksViewModel newInstance(
      ObserveUserSharedItemsUseCase observeUserSharedItemsUseCase,
      HasLocalShareLinksDataUseCase hasLocalShareLinksDataUseCase,
      SyncShareLinksUseCase syncShareLinksUseCase,
      DeactivateSharedItemUseCase deactivateSharedItemUseCase,
      DeleteShareLinkLocallyUseCase deleteShareLinkLocallyUseCase,
      ObserveOpenedSharedItemsUseCase observeOpenedSharedItemsUseCase,
      RemoveOpenedSharedItemUseCase removeOpenedSharedItemUseCase,
      RefreshOpenedItemsUseCase refreshOpenedItemsUseCase) {
    return new SharedLinksViewModel(observeUserSharedItemsUseCase, hasLocalShareLinksDataUseCase, syncShareLinksUseCase, deactivateSharedItemUseCase, deleteShareLinkLocallyUseCase, observeOpenedSharedItemsUseCase, removeOpenedSharedItemUseCase, refreshOpenedItemsUseCase);
  }
}
