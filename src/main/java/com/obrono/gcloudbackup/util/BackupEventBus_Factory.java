/*
 * Creates BackupEventBus objects, which need no dependencies, so the factory itself has no state.
 */
package com.obrono.gcloudbackup.util;

import dagger.internal.Factory;

public final class BackupEventBus_Factory implements Factory<BackupEventBus> {
  @Override
  public BackupEventBus get() {
    return newInstance();
  }

  public static BackupEventBus_Factory create() {
    // Returns one shared factory held in a lazily loaded holder class, but the bus from get() is
    // still new per call.
    return InstanceHolder.INSTANCE;
  }

  public static BackupEventBus newInstance() {
    return new BackupEventBus();
  }

  private static final class InstanceHolder {
    private static final BackupEventBus_Factory INSTANCE = new BackupEventBus_Factory();
  }
}
