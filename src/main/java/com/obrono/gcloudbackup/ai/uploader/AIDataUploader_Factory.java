/*
 * Builds AIDataUploader objects from an Apis client and a Gson instance. Each is taken from its
 * own Provider when get() runs and passed to newInstance.
 */
package com.obrono.gcloudbackup.ai.uploader;

import com.obrono.gcloudbackup.data.remote.Apis;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AIDataUploader_Factory implements Factory<AIDataUploader> {
  private final Provider<Apis> apisProvider;

  private final Provider<Gson> gsonProvider;

  public AIDataUploader_Factory(Provider<Apis> apisProvider, Provider<Gson> gsonProvider) {
    this.apisProvider = apisProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AIDataUploader get() {
    // Apis is resolved before Gson on each call, so uploaders share one client or one Gson only if
    // those providers are scoped.
    return newInstance(apisProvider.get(), gsonProvider.get());
  }

  public static AIDataUploader_Factory create(Provider<Apis> apisProvider,
      Provider<Gson> gsonProvider) {
    return new AIDataUploader_Factory(apisProvider, gsonProvider);
  }

  public static AIDataUploader newInstance(Apis apis, Gson gson) {
    return new AIDataUploader(apis, gson);
  }
}
