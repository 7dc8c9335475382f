/*
 * Supplies FaceDetector objects. The factory holds no state, so create() hands back one shared
 * instance, but every get() constructs a fresh FaceDetector through its no-argument constructor.
 */
package com.obrono.gcloudbackup.ai.processors;

import dagger.internal.Factory;

public final class FaceDetector_Factory implements Factory<FaceDetector> {
  @Override
  public FaceDetector get() {
    return newInstance();
  }

  public static FaceDetector_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FaceDetector newInstance() {
    return new FaceDetector();
  }

  private static final class InstanceHolder {
    private static final FaceDetector_Factory INSTANCE = new FaceDetector_Factory();
  }
}
