/*
 * Supplies ImageLabelDetector objects. create() returns one lazily initialized shared factory,
 * while get() and newInstance() each construct a new detector with no dependencies.
 */
package com.obrono.gcloudbackup.ai.processors;

import dagger.internal.Factory;

public final class ImageLabelDetector_Factory implements Factory<ImageLabelDetector> {
  @Override
  public ImageLabelDetector get() {
    return newInstance();
  }

  public static ImageLabelDetector_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ImageLabelDetector newInstance() {
    return new ImageLabelDetector();
  }

  private static final class InstanceHolder {
    private static final ImageLabelDetector_Factory INSTANCE = new ImageLabelDetector_Factory();
  }
}
