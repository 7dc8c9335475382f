/*
 * Implements the assisted factory by forwarding each create(Context, WorkerParameters) call to
 * SubmitPurchaseWorker_Factory, which adds the remaining injected collaborators.
 */
package com.obrono.gcloudbackup.managers.store_purchase_manager;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class SubmitPurchaseWorker_AssistedFactory_Impl implements SubmitPurchaseWorker_AssistedFactory {
  private final SubmitPurchaseWorker_Factory delegateFactory;

  SubmitPurchaseWorker_AssistedFactory_Impl(SubmitPurchaseWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SubmitPurchaseWorker create(Context context, WorkerParameters workerParams) {
    // Both runtime arguments pass straight through, and a new worker is built on every call.
    return delegateFactory.get(context, workerParams);
  }

  /**
   * Wraps one implementation instance in a provider that always returns that same instance.
   */
  public static Provider<SubmitPurchaseWorker_AssistedFactory> create(
      SubmitPurchaseWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SubmitPurchaseWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Does the same as create(), but returns the result typed as dagger.internal.Provider.
   */
  public static dagger.internal.Provider<SubmitPurchaseWorker_AssistedFactory> createFactoryProvider(
      SubmitPurchaseWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SubmitPurchaseWorker_AssistedFactory_Impl(delegateFactory));
  }
}
