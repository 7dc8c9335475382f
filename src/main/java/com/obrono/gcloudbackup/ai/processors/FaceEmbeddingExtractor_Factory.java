/*
 * Supplies FaceEmbeddingExtractor objects. The extractor needs no dependencies, so get() just
 * forwards to newInstance, which calls the no-argument constructor each time.
 */
package com.obrono.gcloudbackup.ai.processors;

import dagger.internal.Factory;

public final class FaceEmbeddingExtractor_Factory implements Factory<FaceEmbeddingExtractor> {
  @Override
  public FaceEmbeddingExtractor get() {
    return newInstance();
  }

  public static FaceEmbeddingExtractor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FaceEmbeddingExtractor newInstance() {
    return new FaceEmbeddingExtractor();
  }

  private static final class InstanceHolder {
    /**
     * This field is set when the holder class is first loaded, which happens on the first create()
     * call and is thread-safe under JVM class initialization.
     */
    private static final FaceEmbeddingExtractor_Factory INSTANCE = new FaceEmbeddingExtractor_Factory();
  }
}
