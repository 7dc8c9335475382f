/*
 * Builds AIProcessingOrchestrator objects from six dependencies: a Context, the image label
 * detector, the text recognizer, the face processor, the model repository and the device
 * capability detector. The factory keeps one Provider for each. get() resolves all six and hands
 * them to newInstance, which passes them to the orchestrator constructor in that same order. The
 * public constructor and create() are two equal ways to build the factory from the same six
 * providers.
 */
package com.obrono.gcloudbackup.ai.orchestrator;

import android.content.Context;

import com.obrono.gcloudbackup.ai.processors.FaceProcessor;
import com.obrono.gcloudbackup.ai.processors.ImageLabelDetector;
import com.obrono.gcloudbackup.ai.processors.TextRecognizer;
import com.obrono.gcloudbackup.ai.util.DeviceCapabilityDetector;
import com.obrono.gcloudbackup.domain.repository.AIModelRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AIProcessingOrchestrator_Factory implements Factory<AIProcessingOrchestrator> {
  private final Provider<Context> contextProvider;

  private final Provider<ImageLabelDetector> imageLabelDetectorProvider;

  private final Provider<TextRecognizer> textRecognizerProvider;

  private final Provider<FaceProcessor> faceProcessorProvider;

  private final Provider<AIModelRepository> aiModelRepositoryProvider;

  private final Provider<DeviceCapabilityDetector> deviceCapabilityDetectorProvider;

  public AIProcessingOrchestrator_Factory(Provider<Context> contextProvider,
      Provider<ImageLabelDetector> imageLabelDetectorProvider,
      Provider<TextRecognizer> textRecognizerProvider,
      Provider<FaceProcessor> faceProcessorProvider,
      Provider<AIModelRepository> aiModelRepositoryProvider,
      Provider<DeviceCapabilityDetector> deviceCapabilityDetectorProvider) {
    this.contextProvider = contextProvider;
    this.imageLabelDetectorProvider = imageLabelDetectorProvider;
    this.textRecognizerProvider = textRecognizerProvider;
    this.faceProcessorProvider = faceProcessorProvider;
    this.aiModelRepositoryProvider = aiModelRepositoryProvider;
    this.deviceCapabilityDetectorProvider = deviceCapabilityDetectorProvider;
  }

  @Override
  public AIProcessingOrchestrator get() {
    // The six providers are resolved left to right on every call, and if any of them throws, no
    // orchestrator is built. Whether two orchestrators share processors depends on how each
    // provider is scoped.
    return newInstance(contextProvider.get(), imageLabelDetectorProvider.get(), textRecognizerProvider.get(), faceProcessorProvider.get(), aiModelRepositoryProvider.get(), deviceCapabilityDetectorProvider.get());
  }

  /**
   * Static counterpart of the constructor, so callers can obtain the factory without using new.
   */
  public static AIProcessingOrchestrator_Factory create(Provider<Context> contextProvider,
      Provider<ImageLabelDetector> imageLabelDetectorProvider,
      Provider<TextRecognizer> textRecognizerProvider,
      Provider<FaceProcessor> faceProcessorProvider,
      Provider<AIModelRepository> aiModelRepositoryProvider,
      Provider<DeviceCapabilityDetector> deviceCapabilityDetectorProvider) {
    return new AIProcessingOrchestrator_Factory(contextProvider, imageLabelDetectorProvider, textRecognizerProvider, faceProcessorProvider, aiModelRepositoryProvider, deviceCapabilityDetectorProvider);
  }

  /**
   * Builds an orchestrator from dependencies the caller has already resolved, with no provider
   * involved. The caller therefore decides how long each argument lives and whether it is shared.
   */
  public static AIProcessingOrchestrator newInstance(Context context,
      ImageLabelDetector imageLabelDetector, TextRecognizer textRecognizer,
      FaceProcessor faceProcessor, AIModelRepository aiModelRepository,
      DeviceCapabilityDetector deviceCapabilityDetector) {
    return new AIProcessingOrchestrator(context, imageLabelDetector, textRecognizer, faceProcessor, aiModelRepository, deviceCapabilityDetector);
  }
}
