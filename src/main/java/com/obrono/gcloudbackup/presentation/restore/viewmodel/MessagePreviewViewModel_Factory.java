/*
 * Builds MessagePreviewViewModel objects for Dagger from four providers stored at construction.
 * get() asks every provider for a value and hands the values, in constructor order, to
 * newInstance, which calls the view model constructor. create() wraps the providers in a new
 * factory, and newInstance can be called directly with ready objects.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import android.app.Application;

import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFileUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessagePreviewViewModel_Factory implements Factory<MessagePreviewViewModel> {
  /**
   * Providers are kept instead of values, so each get() draws its dependencies at that moment;
   * whether a provider returns the same object every time depends on how that type is bound.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<DownloadFileUseCase> downloadFileUseCaseProvider;

  private final Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider;

  private final Provider<RestoreMessagesUseCase> restoreMessagesUseCaseProvider;

  public MessagePreviewViewModel_Factory(Provider<Application> applicationProvider,
      Provider<DownloadFileUseCase> downloadFileUseCaseProvider,
      Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider,
      Provider<RestoreMessagesUseCase> restoreMessagesUseCaseProvider) {
    this.applicationProvider = applicationProvider;
    this.downloadFileUseCaseProvider = downloadFileUseCaseProvider;
    this.getDownloadLinkUseCaseProvider = getDownloadLinkUseCaseProvider;
    this.restoreMessagesUseCaseProvider = restoreMessagesUseCaseProvider;
  }

  @Override
  public MessagePreviewViewModel get() {
    // Every call builds a new view model, and the four arguments must stay in the constructor's
    // parameter order.
    return newInstance(applicationProvider.get(), downloadFileUseCaseProvider.get(), getDownloadLinkUseCaseProvider.get(), restoreMessagesUseCaseProvider.get());
  }

  public static MessagePreviewViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<DownloadFileUseCase> downloadFileUseCaseProvider,
      Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider,
      Provider<RestoreMessagesUseCase> restoreMessagesUseCaseProvider) {
    // Each call allocates a separate factory around the given providers; there is no shared
    // instance here, unlike the key factories.
    return new MessagePreviewViewModel_Factory(applicationProvider, downloadFileUseCaseProvider, getDownloadLinkUseCaseProvider, restoreMessagesUseCaseProvider);
  }

  public static MessagePreviewViewModel newInstance(Application application,
      DownloadFileUseCase downloadFileUseCase, GetDownloadLinkUseCase getDownloadLinkUseCase,
      RestoreMessagesUseCase restoreMessagesUseCase) {
    // No null checks are made, so a null argument passes straight to the constructor.
    return new MessagePreviewViewModel(application, downloadFileUseCase, getDownloadLinkUseCase, restoreMessagesUseCase);
  }
}
