/*
 * Builds NotificationViewModel instances for Dagger from two providers, one for
 * GetNotificationsUseCase and one for UpdateNotificationFlagUseCase. The constructor and create()
 * only store the providers, and no dependency is fetched until get() runs. get() then takes one
 * value from each provider and hands both to newInstance, which calls the view model constructor.
 */
package com.obrono.gcloudbackup.presentation.notifications.viewmodel;

import com.obrono.gcloudbackup.domain.usecase.notification.GetNotificationsUseCase;
import com.obrono.gcloudbackup.domain.usecase.notification.UpdateNotificationFlagUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationViewModel_Factory implements Factory<NotificationViewModel> {
  private final Provider<GetNotificationsUseCase> getNotificationsUseCaseProvider;

  private final Provider<UpdateNotificationFlagUseCase> updateNotificationFlagUseCaseProvider;

  public NotificationViewModel_Factory(
      Provider<GetNotificationsUseCase> getNotificationsUseCaseProvider,
      Provider<UpdateNotificationFlagUseCase> updateNotificationFlagUseCaseProvider) {
    this.getNotificationsUseCaseProvider = getNotificationsUseCaseProvider;
    this.updateNotificationFlagUseCaseProvider = updateNotificationFlagUseCaseProvider;
  }

  @Override
  public NotificationViewModel get() {
    // Java evaluates arguments left to right, so on every call the get-notifications provider is
    // queried before the update-flag provider, and each call yields a new view model.
    return newInstance(getNotificationsUseCaseProvider.get(), updateNotificationFlagUseCaseProvider.get());
  }

  public static NotificationViewModel_Factory create(
      Provider<GetNotificationsUseCase> getNotificationsUseCaseProvider,
      Provider<UpdateNotificationFlagUseCase> updateNotificationFlagUseCaseProvider) {
    return new NotificationViewModel_Factory(getNotificationsUseCaseProvider, updateNotificationFlagUseCaseProvider);
  }

  /**
   * Static, so a caller that already holds both use cases can build the view model directly, in
   * the same parameter order as the constructor.
   */
  public static NotificationViewModel newInstance(GetNotificationsUseCase getNotificationsUseCase,
      UpdateNotificationFlagUseCase updateNotificationFlagUseCase) {
    return new NotificationViewModel(getNotificationsUseCase, updateNotificationFlagUseCase);
  }
}
