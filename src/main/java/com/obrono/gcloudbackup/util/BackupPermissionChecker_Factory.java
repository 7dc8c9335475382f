/*
 * Creates BackupPermissionChecker objects, which take no constructor arguments, so the factory has
 * no fields.
 */
package com.obrono.gcloudbackup.util;

import dagger.internal.Factory;

public final class BackupPermissionChecker_Factory implements Factory<BackupPermissionChecker> {
  @Override
  public BackupPermissionChecker get() {
    return newInstance();
  }

  public static BackupPermissionChecker_Factory create() {
    // Every create() call returns the same factory instance, built once on first access to
    // InstanceHolder.
    return InstanceHolder.INSTANCE;
  }

  public static BackupPermissionChecker newInstance() {
    return new BackupPermissionChecker();
  }

  private static final class InstanceHolder {
    private static final BackupPermissionChecker_Factory INSTANCE = new BackupPermissionChecker_Factory();
  }
}
