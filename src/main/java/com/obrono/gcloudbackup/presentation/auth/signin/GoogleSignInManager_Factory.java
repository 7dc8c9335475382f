/*
 * Supplies GoogleSignInManager instances to Dagger. get() pulls a Context from the stored provider
 * on each call and passes it to newInstance, so every call constructs a new manager rather than
 * reusing one.
 */
package com.obrono.gcloudbackup.presentation.auth.signin;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoogleSignInManager_Factory implements Factory<GoogleSignInManager> {
  private final Provider<Context> contextProvider;

  public GoogleSignInManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GoogleSignInManager get() {
    return newInstance(contextProvider.get());
  }

  public static GoogleSignInManager_Factory create(Provider<Context> contextProvider) {
    return new GoogleSignInManager_Factory(contextProvider);
  }

  public static GoogleSignInManager newInstance(Context context) {
    return new GoogleSignInManager(context);
  }
}
