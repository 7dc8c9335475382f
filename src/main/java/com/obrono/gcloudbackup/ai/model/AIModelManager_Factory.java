/*
 * Builds AIModelManager objects from a Context and an AIModelRepository. The constructor stores a
 * Provider for each, and get() takes one value from each Provider and passes both to newInstance,
 * which calls the manager's constructor.
 */
package com.obrono.gcloudbackup.ai.model;

import android.content.Context;

import com.obrono.gcloudbackup.domain.repository.AIModelRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AIModelManager_Factory implements Factory<AIModelManager> {
  private final Provider<Context> contextProvider;

  private final Provider<AIModelRepository> aiModelRepositoryProvider;

  public AIModelManager_Factory(Provider<Context> contextProvider,
      Provider<AIModelRepository> aiModelRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.aiModelRepositoryProvider = aiModelRepositoryProvider;
  }

  @Override
  public AIModelManager get() {
    // Both providers are asked again on every call, so whether managers share a context or
    // repository depends only on how those providers are scoped.
    return newInstance(contextProvider.get(), aiModelRepositoryProvider.get());
  }

  public static AIModelManager_Factory create(Provider<Context> contextProvider,
      Provider<AIModelRepository> aiModelRepositoryProvider) {
    return new AIModelManager_Factory(contextProvider, aiModelRepositoryProvider);
  }

  public static AIModelManager newInstance(Context context,
      AIModelRepository aiModelRepository) {
    return new AIModelManager(context, aiModelRepository);
  }
}
