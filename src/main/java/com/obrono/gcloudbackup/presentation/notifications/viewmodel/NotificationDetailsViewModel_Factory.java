/*
 * Builds NotificationDetailsViewModel instances for Dagger. The factory keeps one provider for
 * GetNotificationsUseCase, and get() takes a use case from it on each call and passes it through
 * newInstance to the view model constructor.
 */
package com.obrono.gcloudbackup.presentation.notifications.viewmodel;

import com.obrono.gcloudbackup.domain.usecase.notification.GetNotificationsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationDetailsViewModel_Factory implements Factory<NotificationDetailsViewModel> {
  private final Provider<GetNotificationsUseCase> getNotificationsUseCaseProvider;

  public NotificationDetailsViewModel_Factory(
      Provider<GetNotificationsUseCase> getNotificationsUseCaseProvider) {
    this.getNotificationsUseCaseProvider = getNotificationsUseCaseProvider;
  }

  @Override
  public NotificationDetailsViewModel get() {
    return newInstance(getNotificationsUseCaseProvider.get());
  }

  public static NotificationDetailsViewModel_Factory create(
      Provider<GetNotificationsUseCase> getNotificationsUseCaseProvider) {
    return new NotificationDetailsViewModel_Factory(getNotificationsUseCaseProvider);
  }

  /**
   * Static, so a caller that already holds a use case can build the view model without a provider
   * or a factory instance.
   */
  public static NotificationDetailsViewModel newInstance(
      GetNotificationsUseCase getNotificationsUseCase) {
    return new NotificationDetailsViewModel(getNotificationsUseCase);
  }
}
