/*
 * Builds a new ModelDownloadViewModel on each get() by reading the Context and AIModelManager
 * providers once each and passing them, in constructor order, to newInstance. create is the static
 * equivalent of the constructor. Nothing is cached, so any sharing of the Context or manager comes
 * from the providers' bindings.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.ai.model.AIModelManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ModelDownloadViewModel_Factory implements Factory<ModelDownloadViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AIModelManager> aiModelManagerProvider;

  public ModelDownloadViewModel_Factory(Provider<Context> contextProvider,
      Provider<AIModelManager> aiModelManagerProvider) {
    this.contextProvider = contextProvider;
    this.aiModelManagerProvider = aiModelManagerProvider;
  }

  @Override
  public ModelDownloadViewModel get() {
    return newInstance(contextProvider.get(), aiModelManagerProvider.get());
  }

  public static ModelDownloadViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AIModelManager> aiModelManagerProvider) {
    return new ModelDownloadViewModel_Factory(contextProvider, aiModelManagerProvider);
  }

  /**
   * Used directly when both dependencies are already at hand.
   */
  public static ModelDownloadViewModel newInstance(Context context, AIModelManager aiModelManager) {
    return new ModelDownloadViewModel(context, aiModelManager);
  }
}
