/*
 * Supplies PurchaseWorkManager to Dagger from a single Context provider. get() resolves the
 * Context at call time and passes it to the PurchaseWorkManager constructor through newInstance.
 */
package com.obrono.gcloudbackup.managers.store_purchase_manager;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PurchaseWorkManager_Factory implements Factory<PurchaseWorkManager> {
  private final Provider<Context> contextProvider;

  public PurchaseWorkManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PurchaseWorkManager get() {
    // A new PurchaseWorkManager is built on every call.
    return newInstance(contextProvider.get());
  }

  public static PurchaseWorkManager_Factory create(Provider<Context> contextProvider) {
    return new PurchaseWorkManager_Factory(contextProvider);
  }

  public static PurchaseWorkManager newInstance(Context context) {
    return new PurchaseWorkManager(context);
  }
}
