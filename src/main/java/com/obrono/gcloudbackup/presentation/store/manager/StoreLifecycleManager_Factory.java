/*
 * Builds StoreLifecycleManager, which needs no dependencies, through a single factory instance
 * shared by all callers of create.
 */
package com.obrono.gcloudbackup.presentation.store.manager;

import dagger.internal.Factory;

public final class StoreLifecycleManager_Factory implements Factory<StoreLifecycleManager> {
  @Override
  public StoreLifecycleManager get() {
    return newInstance();
  }

  public static StoreLifecycleManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StoreLifecycleManager newInstance() {
    // Returns a fresh manager on every call; only the factory is shared.
    return new StoreLifecycleManager();
  }

  private static final class InstanceHolder {
    private static final StoreLifecycleManager_Factory INSTANCE = new StoreLifecycleManager_Factory();
  }
}
