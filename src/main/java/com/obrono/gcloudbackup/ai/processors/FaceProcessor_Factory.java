/*
 * Builds FaceProcessor objects from four collaborators: a face detector, a face aligner, an
 * embedding extractor and an image label detector. The factory stores one Provider for each. get()
 * resolves them in that order and calls newInstance, which passes them straight to the
 * FaceProcessor constructor. create() and the public constructor are two equal ways to build the
 * factory.
 */
package com.obrono.gcloudbackup.ai.processors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FaceProcessor_Factory implements Factory<FaceProcessor> {
  private final Provider<FaceDetector> faceDetectorProvider;

  private final Provider<FaceAligner> faceAlignerProvider;

  private final Provider<FaceEmbeddingExtractor> embeddingExtractorProvider;

  private final Provider<ImageLabelDetector> imageLabelDetectorProvider;

  public FaceProcessor_Factory(Provider<FaceDetector> faceDetectorProvider,
      Provider<FaceAligner> faceAlignerProvider,
      Provider<FaceEmbeddingExtractor> embeddingExtractorProvider,
      Provider<ImageLabelDetector> imageLabelDetectorProvider) {
    this.faceDetectorProvider = faceDetectorProvider;
    this.faceAlignerProvider = faceAlignerProvider;
    this.embeddingExtractorProvider = embeddingExtractorProvider;
    this.imageLabelDetectorProvider = imageLabelDetectorProvider;
  }

  @Override
  public FaceProcessor get() {
    // Every call resolves all four providers again, so whether FaceProcessor objects share a
    // detector, aligner, extractor or label detector depends only on how each provider is scoped.
    return newInstance(faceDetectorProvider.get(), faceAlignerProvider.get(), embeddingExtractorProvider.get(), imageLabelDetectorProvider.get());
  }

  public static FaceProcessor_Factory create(Provider<FaceDetector> faceDetectorProvider,
      Provider<FaceAligner> faceAlignerProvider,
      Provider<FaceEmbeddingExtractor> embeddingExtractorProvider,
      Provider<ImageLabelDetector> imageLabelDetectorProvider) {
    return new FaceProcessor_Factory(faceDetectorProvider, faceAlignerProvider, embeddingExtractorProvider, imageLabelDetectorProvider);
  }

  /**
   * Builds a processor directly from collaborators the caller has already resolved, with no
   * providers involved.
   */
  public static FaceProcessor newInstance(FaceDetector faceDetector, FaceAligner faceAligner,
      FaceEmbeddingExtractor embeddingExtractor, ImageLabelDetector imageLabelDetector) {
    return new FaceProcessor(faceDetector, faceAligner, embeddingExtractor, imageLabelDetector);
  }
}
