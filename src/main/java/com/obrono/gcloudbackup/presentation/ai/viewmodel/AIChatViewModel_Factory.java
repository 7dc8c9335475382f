/*
 * Builds AIChatViewModel instances for dependency injection by keeping one Provider for each of
 * the thirteen constructor dependencies and resolving them only when a view model is requested.
 * The constructor or the static create method captures the providers. get then asks each provider
 * for a value and passes the results to newInstance, which calls the AIChatViewModel constructor.
 * Nothing is cached here, so every get call yields a new view model; whether the dependencies
 * themselves are shared depends on how each provider was bound. newInstance can also be called
 * directly with ready-made objects, bypassing the providers entirely.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.domain.usecase.ai.ClearChatHistoryUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.GetAIContextUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.GetAIWelcomeUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.GetPersonListUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.GetReprocessingStatusUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.LoadChatHistoryUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.SaveChatMessageUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.SearchAIPhotosUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.SendAIChatMessageUseCase;
import com.obrono.gcloudbackup.domain.usecase.locale.GetCurrentLanguageUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetThumbnailUrlUseCase;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger's Factory extends Provider, so this class can be used wherever a
 * Provider<AIChatViewModel> is expected.
 */
public final class AIChatViewModel_Factory implements Factory<AIChatViewModel> {
  /**
   * Providers are stored instead of values so that each get call asks them again rather than
   * reusing objects fetched earlier; none of these fields changes after construction.
   */
  private final Provider<GetAIContextUseCase> getAIContextUseCaseProvider;

  private final Provider<GetAIWelcomeUseCase> getAIWelcomeUseCaseProvider;

  private final Provider<SendAIChatMessageUseCase> sendAIChatMessageUseCaseProvider;

  private final Provider<SearchAIPhotosUseCase> searchAIPhotosUseCaseProvider;

  private final Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider;

  private final Provider<LoadChatHistoryUseCase> loadChatHistoryUseCaseProvider;

  private final Provider<SaveChatMessageUseCase> saveChatMessageUseCaseProvider;

  private final Provider<ClearChatHistoryUseCase> clearChatHistoryUseCaseProvider;

  private final Provider<GetPersonListUseCase> getPersonListUseCaseProvider;

  private final Provider<GetCurrentLanguageUseCase> getCurrentLanguageUseCaseProvider;

  private final Provider<GetReprocessingStatusUseCase> getReprocessingStatusUseCaseProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  /**
   * The Context is supplied like every other dependency; which Context instance arrives is decided
   * by the binding behind this provider.
   */
  private final Provider<Context> appContextProvider;

  /**
   * Only stores the providers and calls none of them, so building the factory triggers no
   * dependency construction. Nothing here checks for null, so a null provider fails later, when
   * get dereferences it.
   */
  public AIChatViewModel_Factory(Provider<GetAIContextUseCase> getAIContextUseCaseProvider,
      Provider<GetAIWelcomeUseCase> getAIWelcomeUseCaseProvider,
      Provider<SendAIChatMessageUseCase> sendAIChatMessageUseCaseProvider,
      Provider<SearchAIPhotosUseCase> searchAIPhotosUseCaseProvider,
      Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider,
      Provider<LoadChatHistoryUseCase> loadChatHistoryUseCaseProvider,
      Provider<SaveChatMessageUseCase> saveChatMessageUseCaseProvider,
      Provider<ClearChatHistoryUseCase> clearChatHistoryUseCaseProvider,
      Provider<GetPersonListUseCase> getPersonListUseCaseProvider,
      Provider<GetCurrentLanguageUseCase> getCurrentLanguageUseCaseProvider,
      Provider<GetReprocessingStatusUseCase> getReprocessingStatusUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<Context> appContextProvider) {
    this.getAIContextUseCaseProvider = getAIContextUseCaseProvider;
    this.getAIWelcomeUseCaseProvider = getAIWelcomeUseCaseProvider;
    this.sendAIChatMessageUseCaseProvider = sendAIChatMessageUseCaseProvider;
    this.searchAIPhotosUseCaseProvider = searchAIPhotosUseCaseProvider;
    this.getThumbnailUrlUseCaseProvider = getThumbnailUrlUseCaseProvider;
    this.loadChatHistoryUseCaseProvider = loadChatHistoryUseCaseProvider;
    this.saveChatMessageUseCaseProvider = saveChatMessageUseCaseProvider;
    this.clearChatHistoryUseCaseProvider = clearChatHistoryUseCaseProvider;
    this.getPersonListUseCaseProvider = getPersonListUseCaseProvider;
    this.getCurrentLanguageUseCaseProvider = getCurrentLanguageUseCaseProvider;
    this.getReprocessingStatusUseCaseProvider = getReprocessingStatusUseCaseProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public AIChatViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in constructor order.
    // If one throws, the later ones are never asked and no view model is created.
    return newInstance(getAIContextUseCaseProvider.get(), getAIWelcomeUseCaseProvider.get(), sendAIChatMessageUseCaseProvider.get(), searchAIPhotosUseCaseProvider.get(), getThumbnailUrlUseCaseProvider.get(), loadChatHistoryUseCaseProvider.get(), saveChatMessageUseCaseProvider.get(), clearChatHistoryUseCaseProvider.get(), getPersonListUseCaseProvider.get(), getCurrentLanguageUseCaseProvider.get(), getReprocessingStatusUseCaseProvider.get(), networkConnectivityManagerProvider.get(), appContextProvider.get());
  }

  /**
   * Static entry point that forwards to the constructor, taking the same thirteen providers in the
   * same order.
   */
  public static AIChatViewModel_Factory create(
      Provider<GetAIContextUseCase> getAIContextUseCaseProvider,
      Provider<GetAIWelcomeUseCase> getAIWelcomeUseCaseProvider,
      Provider<SendAIChatMessageUseCase> sendAIChatMessageUseCaseProvider,
      Provider<SearchAIPhotosUseCase> searchAIPhotosUseCaseProvider,
      Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider,
      Provider<LoadChatHistoryUseCase> loadChatHistoryUseCaseProvider,
      Provider<SaveChatMessageUseCase> saveChatMessageUseCaseProvider,
      Provider<ClearChatHistoryUseCase> clearChatHistoryUseCaseProvider,
      Provider<GetPersonListUseCase> getPersonListUseCaseProvider,
      Provider<GetCurrentLanguageUseCase> getCurrentLanguageUseCaseProvider,
      Provider<GetReprocessingStatusUseCase> getReprocessingStatusUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<Context> appContextProvider) {
    // Returns a new factory on each call; factories built from the same providers still share
    // whatever those providers hand out.
    return new AIChatViewModel_Factory(getAIContextUseCaseProvider, getAIWelcomeUseCaseProvider, sendAIChatMessageUseCaseProvider, searchAIPhotosUseCaseProvider, getThumbnailUrlUseCaseProvider, loadChatHistoryUseCaseProvider, saveChatMessageUseCaseProvider, clearChatHistoryUseCaseProvider, getPersonListUseCaseProvider, getCurrentLanguageUseCaseProvider, getReprocessingStatusUseCaseProvider, networkConnectivityManagerProvider, appContextProvider);
  }

  /**
   * Creates the view model from already resolved dependencies. The parameter order mirrors the
   * AIChatViewModel constructor, and since every parameter has a distinct type, a mismatch with
   * that constructor surfaces as a compile error rather than as silently swapped arguments.
   */
  public static AIChatViewModel newInstance(GetAIContextUseCase getAIContextUseCase,
      GetAIWelcomeUseCase getAIWelcomeUseCase,
      SendAIChatMessageUseCase sendAIChatMessageUseCase,
      SearchAIPhotosUseCase searchAIPhotosUseCase, GetThumbnailUrlUseCase getThumbnailUrlUseCase,
      LoadChatHistoryUseCase loadChatHistoryUseCase,
      SaveChatMessageUseCase saveChatMessageUseCase,
      ClearChatHistoryUseCase clearChatHistoryUseCase,
      GetPersonListUseCase getPersonListUseCase,
      GetCurrentLanguageUseCase getCurrentLanguageUseCase,
      GetReprocessingStatusUseCase getReprocessingStatusUseCase,
      NetworkConnectivityManager networkConnectivityManager, Context appContext) {
    // Every call constructs a new object, so keeping a single view model alive is left to whoever
    // calls get or newInstance.
    return new AIChatViewModel(getAIContextUseCase, getAIWelcomeUseCase, sendAIChatMessageUseCase, searchAIPhotosUseCase, getThumbnailUrlUseCase, loadChatHistoryUseCase, saveChatMessageUseCase, clearChatHistoryUseCase, getPersonListUseCase, getCurrentLanguageUseCase, getReprocessingStatusUseCase, networkConnectivityManager, appContext);
  }
}
