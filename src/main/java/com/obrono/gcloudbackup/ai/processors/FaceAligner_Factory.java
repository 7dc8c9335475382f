/*
 * Supplies FaceAligner objects. create() always returns the one shared factory held in the nested
 * class, while get() and newInstance() build a new FaceAligner on each call.
 */
package com.obrono.gcloudbackup.ai.processors;

import dagger.internal.Factory;

public final class FaceAligner_Factory implements Factory<FaceAligner> {
  @Override
  public FaceAligner get() {
    return newInstance();
  }

  public static FaceAligner_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FaceAligner newInstance() {
    return new FaceAligner();
  }

  private static final class InstanceHolder {
    private static final FaceAligner_Factory INSTANCE = new FaceAligner_Factory();
  }
}
