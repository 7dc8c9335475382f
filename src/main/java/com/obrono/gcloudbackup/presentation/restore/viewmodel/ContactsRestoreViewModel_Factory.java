/*
 * Builds ContactsRestoreViewModel for Dagger from seven dependency providers. The constructor, or
 * create, stores the providers. Each get call asks every provider for a value and passes the
 * values to newInstance, which calls the view model constructor. Whether two view models share a
 * dependency object depends on how that provider is bound, not on this factory.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import android.app.Application;

import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.GetUserDevicesFromDB;
import com.obrono.gcloudbackup.domain.usecase.devices.MapUserDeviceToUiDevice;
import com.obrono.gcloudbackup.domain.usecase.restore.GetContactsBackupsByDeviceIdUseCase;
import com.obrono.gcloudbackup.domain.usecase.restore.GetContactsBackupsUseCase;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ContactsRestoreViewModel_Factory implements Factory<ContactsRestoreViewModel> {
  // Providers are kept instead of values, so dependencies are only resolved when a view model is
  // actually requested, and each request resolves them again.
  private final Provider<Application> applicationProvider;

  private final Provider<GetContactsBackupsUseCase> getContactsBackupsUseCaseProvider;

  private final Provider<GetContactsBackupsByDeviceIdUseCase> getContactsBackupsByDeviceIdUseCaseProvider;

  private final Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider;

  private final Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider;

  private final Provider<RestoreContactsUseCase> restoreContactsUseCaseProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  // The providers are stored as given, with no null check, so a null provider only fails when get
  // runs.
  public ContactsRestoreViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetContactsBackupsUseCase> getContactsBackupsUseCaseProvider,
      Provider<GetContactsBackupsByDeviceIdUseCase> getContactsBackupsByDeviceIdUseCaseProvider,
      Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider,
      Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider,
      Provider<RestoreContactsUseCase> restoreContactsUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.getContactsBackupsUseCaseProvider = getContactsBackupsUseCaseProvider;
    this.getContactsBackupsByDeviceIdUseCaseProvider = getContactsBackupsByDeviceIdUseCaseProvider;
    this.getUserDeviceFromDBProvider = getUserDeviceFromDBProvider;
    this.mapUserDeviceToUiDeviceProvider = mapUserDeviceToUiDeviceProvider;
    this.restoreContactsUseCaseProvider = restoreContactsUseCaseProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
  }

  // Each call returns a new view model. Java evaluates the arguments left to right, so the
  // providers are asked in order from application to network manager. If one throws, no view model
  // is built and the later providers are not called.
  @Override
  public ContactsRestoreViewModel get() {
    return newInstance(applicationProvider.get(), getContactsBackupsUseCaseProvider.get(), getContactsBackupsByDeviceIdUseCaseProvider.get(), getUserDeviceFromDBProvider.get(), mapUserDeviceToUiDeviceProvider.get(), restoreContactsUseCaseProvider.get(), networkConnectivityManagerProvider.get());
  }

  // Static equivalent of the constructor, with the same argument order.
  public static ContactsRestoreViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<GetContactsBackupsUseCase> getContactsBackupsUseCaseProvider,
      Provider<GetContactsBackupsByDeviceIdUseCase> getContactsBackupsByDeviceIdUseCaseProvider,
      Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider,
      Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider,
      Provider<RestoreContactsUseCase> restoreContactsUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    return new ContactsRestoreViewModel_Factory(applicationProvider, getContactsBackupsUseCaseProvider, getContactsBackupsByDeviceIdUseCaseProvider, getUserDeviceFromDBProvider, mapUserDeviceToUiDeviceProvider, restoreContactsUseCaseProvider, networkConnectivityManagerProvider);
  }

  // Builds the view model directly from ready values, without providers. Every parameter has a
  // distinct type, so passing arguments in the wrong order against the view model constructor
  // fails to compile instead of wiring dependencies wrongly.
  public static ContactsRestoreViewModel newInstance(Application application,
      GetContactsBackupsUseCase getContactsBackupsUseCase,
      GetContactsBackupsByDeviceIdUseCase getContactsBackupsByDeviceIdUseCase,
      GetUserDevicesFromDB getUserDeviceFromDB, MapUserDeviceToUiDevice mapUserDeviceToUiDevice,
      RestoreContactsUseCase restoreContactsUseCase,
      NetworkConnectivityManager networkConnectivityManager) {
    return new ContactsRestoreViewModel(application, getContactsBackupsUseCase, getContactsBackupsByDeviceIdUseCase, getUserDeviceFromDB, mapUserDeviceToUiDevice, restoreContactsUseCase, networkConnectivityManager);
  }
}
