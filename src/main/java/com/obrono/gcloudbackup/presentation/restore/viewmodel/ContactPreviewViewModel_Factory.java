/*
 * Builds ContactPreviewViewModel instances for Dagger from four dependencies: the Application and
 * the use cases for downloading a file, getting a download link and restoring contacts. The
 * constructor, or create(), keeps one provider per dependency. Each get() resolves all four
 * providers and passes the results in a fixed order to newInstance, which calls the ViewModel
 * constructor. newInstance can also be called directly with objects that are already built.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import android.app.Application;

import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFileUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContactPreviewViewModel_Factory implements Factory<ContactPreviewViewModel> {
  // The providers stay unresolved until get(), so building the factory creates none of the use
  // cases.
  private final Provider<Application> applicationProvider;

  private final Provider<DownloadFileUseCase> downloadFileUseCaseProvider;

  private final Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider;

  private final Provider<RestoreContactsUseCase> restoreContactsUseCaseProvider;

  public ContactPreviewViewModel_Factory(Provider<Application> applicationProvider,
      Provider<DownloadFileUseCase> downloadFileUseCaseProvider,
      Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider,
      Provider<RestoreContactsUseCase> restoreContactsUseCaseProvider) {
    this.applicationProvider = applicationProvider;
    this.downloadFileUseCaseProvider = downloadFileUseCaseProvider;
    this.getDownloadLinkUseCaseProvider = getDownloadLinkUseCaseProvider;
    this.restoreContactsUseCaseProvider = restoreContactsUseCaseProvider;
  }

  @Override
  public ContactPreviewViewModel get() {
    // The order must match newInstance. All four parameter types differ, so a swapped argument is
    // a compile error, not a silent wrong wiring.
    return newInstance(applicationProvider.get(), downloadFileUseCaseProvider.get(), getDownloadLinkUseCaseProvider.get(), restoreContactsUseCaseProvider.get());
  }

  public static ContactPreviewViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<DownloadFileUseCase> downloadFileUseCaseProvider,
      Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider,
      Provider<RestoreContactsUseCase> restoreContactsUseCaseProvider) {
    return new ContactPreviewViewModel_Factory(applicationProvider, downloadFileUseCaseProvider, getDownloadLinkUseCaseProvider, restoreContactsUseCaseProvider);
  }

  public static ContactPreviewViewModel newInstance(Application application,
      DownloadFileUseCase downloadFileUseCase, GetDownloadLinkUseCase getDownloadLinkUseCase,
      RestoreContactsUseCase restoreContactsUseCase) {
    return new ContactPreviewViewModel(application, downloadFileUseCase, getDownloadLinkUseCase, restoreContactsUseCase);
  }
}
