/*
 * Fills three fields of an existing MyFirebaseMessagingService instance. injectMembers pulls one
 * object from each stored Provider and hands it to a static setter, which assigns the matching
 * field directly. The static setters can also be called on their own, so a caller can set one
 * field without the others. Because the setters write straight to the fields from another class,
 * those fields cannot be private.
 */
package com.obrono.gcloudbackup.service;

import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao;
import com.obrono.gcloudbackup.util.AccountErrorManager;
import com.obrono.gcloudbackup.util.LogHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyFirebaseMessagingService_MembersInjector implements MembersInjector<MyFirebaseMessagingService> {
  private final Provider<LogHelper> logHelperProvider;

  private final Provider<AccountErrorManager> accountErrorManagerProvider;

  private final Provider<UserDevicesDao> userDevicesDaoProvider;

  public MyFirebaseMessagingService_MembersInjector(Provider<LogHelper> logHelperProvider,
      Provider<AccountErrorManager> accountErrorManagerProvider,
      Provider<UserDevicesDao> userDevicesDaoProvider) {
    this.logHelperProvider = logHelperProvider;
    this.accountErrorManagerProvider = accountErrorManagerProvider;
    this.userDevicesDaoProvider = userDevicesDaoProvider;
  }

  /**
   * Returns a fresh injector wrapping the given Providers; nothing is cached here.
   */
  public static MembersInjector<MyFirebaseMessagingService> create(
      Provider<LogHelper> logHelperProvider, Provider<AccountErrorManager> accountErrorManagerProvider,
      Provider<UserDevicesDao> userDevicesDaoProvider) {
    return new MyFirebaseMessagingService_MembersInjector(logHelperProvider, accountErrorManagerProvider, userDevicesDaoProvider);
  }

  @Override
  public void injectMembers(MyFirebaseMessagingService instance) {
    // Each get() runs again on every injection, so whether instances are shared depends on the
    // Provider's scope, not on this class; fields are set in the order logHelper,
    // accountErrorManager, userDevicesDao.
    injectLogHelper(instance, logHelperProvider.get());
    injectAccountErrorManager(instance, accountErrorManagerProvider.get());
    injectUserDevicesDao(instance, userDevicesDaoProvider.get());
  }

  public static void injectLogHelper(MyFirebaseMessagingService instance, LogHelper logHelper) {
    instance.logHelper = logHelper;
  }

  public static void injectAccountErrorManager(MyFirebaseMessagingService instance,
      AccountErrorManager accountErrorManager) {
    instance.accountErrorManager = accountErrorManager;
  }

  public static void injectUserDevicesDao(MyFirebaseMessagingService instance,
      UserDevicesDao userDevicesDao) {
    instance.userDevicesDao = userDevicesDao;
  }
}
