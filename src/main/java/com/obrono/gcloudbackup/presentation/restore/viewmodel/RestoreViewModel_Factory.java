/*
 * Builds RestoreViewModel objects, which need no dependencies; create always returns the same
 * shared factory, while each get call constructs a new view model rather than reusing one.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import dagger.internal.Factory;

public final class RestoreViewModel_Factory implements Factory<RestoreViewModel> {
  @Override
  public RestoreViewModel get() {
    return newInstance();
  }

  public static RestoreViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RestoreViewModel newInstance() {
    return new RestoreViewModel();
  }

  private static final class InstanceHolder {
    private static final RestoreViewModel_Factory INSTANCE = new RestoreViewModel_Factory();
  }
}
