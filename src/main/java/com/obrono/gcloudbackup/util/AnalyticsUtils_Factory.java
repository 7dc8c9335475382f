/*
 * Constructs AnalyticsUtils from a Context taken from the stored Provider; get() forwards that
 * Context to newInstance, which calls the constructor.
 */
package com.obrono.gcloudbackup.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsUtils_Factory implements Factory<AnalyticsUtils> {
  private final Provider<Context> contextProvider;

  public AnalyticsUtils_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AnalyticsUtils get() {
    // Builds a fresh AnalyticsUtils each time; this factory caches nothing.
    return newInstance(contextProvider.get());
  }

  public static AnalyticsUtils_Factory create(Provider<Context> contextProvider) {
    return new AnalyticsUtils_Factory(contextProvider);
  }

  public static AnalyticsUtils newInstance(Context context) {
    return new AnalyticsUtils(context);
  }
}
