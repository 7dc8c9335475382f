/*
 * Builds StoreErrorHandlingManager, which takes no dependencies, through one shared factory
 * instance.
 */
package com.obrono.gcloudbackup.presentation.store.manager;

import dagger.internal.Factory;

public final class StoreErrorHandlingManager_Factory implements Factory<StoreErrorHandlingManager> {
  @Override
  public StoreErrorHandlingManager get() {
    return newInstance();
  }

  public static StoreErrorHandlingManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StoreErrorHandlingManager newInstance() {
    return new StoreErrorHandlingManager();
  }

  /**
   * The JVM creates this on the first create call. get still returns a new manager each time.
   */
  private static final class InstanceHolder {
    private static final StoreErrorHandlingManager_Factory INSTANCE = new StoreErrorHandlingManager_Factory();
  }
}
