/*
 * Builds CallLogPreviewViewModel instances for Dagger from four dependencies: the Application and
 * the use cases for downloading a file, getting a download link and restoring call logs. The
 * constructor, or create(), stores one provider per dependency. Each get() asks every provider for
 * a value and passes the values in a fixed order to newInstance, which calls the ViewModel
 * constructor. newInstance can also be called on its own with objects that are already built.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import android.app.Application;

import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFileUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CallLogPreviewViewModel_Factory implements Factory<CallLogPreviewViewModel> {
  // Providers are kept unresolved, so no dependency is fetched when the factory is built, only
  // when get() runs.
  private final Provider<Application> applicationProvider;

  private final Provider<DownloadFileUseCase> downloadFileUseCaseProvider;

  private final Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider;

  private final Provider<RestoreCallLogsUseCase> restoreCallLogsUseCaseProvider;

  public CallLogPreviewViewModel_Factory(Provider<Application> applicationProvider,
      Provider<DownloadFileUseCase> downloadFileUseCaseProvider,
      Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider,
      Provider<RestoreCallLogsUseCase> restoreCallLogsUseCaseProvider) {
    this.applicationProvider = applicationProvider;
    this.downloadFileUseCaseProvider = downloadFileUseCaseProvider;
    this.getDownloadLinkUseCaseProvider = getDownloadLinkUseCaseProvider;
    this.restoreCallLogsUseCaseProvider = restoreCallLogsUseCaseProvider;
  }

  @Override
  public CallLogPreviewViewModel get() {
    // The argument order must match newInstance. The four parameter types are distinct, so
    // swapping two of them fails at compile time instead of passing the wrong use case.
    return newInstance(applicationProvider.get(), downloadFileUseCaseProvider.get(), getDownloadLinkUseCaseProvider.get(), restoreCallLogsUseCaseProvider.get());
  }

  public static CallLogPreviewViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<DownloadFileUseCase> downloadFileUseCaseProvider,
      Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider,
      Provider<RestoreCallLogsUseCase> restoreCallLogsUseCaseProvider) {
    return new CallLogPreviewViewModel_Factory(applicationProvider, downloadFileUseCaseProvider, getDownloadLinkUseCaseProvider, restoreCallLogsUseCaseProvider);
  }

  public static CallLogPreviewViewModel newInstance(Application application,
      DownloadFileUseCase downloadFileUseCase, GetDownloadLinkUseCase getDownloadLinkUseCase,
      RestoreCallLogsUseCase restoreCallLogsUseCase) {
    return new CallLogPreviewViewModel(application, downloadFileUseCase, getDownloadLinkUseCase, restoreCallLogsUseCase);
  }
}
