/*
 * Registers the AI processing objects in the application-wide Hilt graph so each is built once and
 * shared. The detectors, recognizer, aligner, extractor and capability detector take no arguments.
 * FaceProcessor is assembled from the three face stages plus the same ImageLabelDetector instance
 * that the orchestrator also receives. The orchestrator combines these processors with the
 * application context, the model repository and the capability detector, while the uploader and
 * model manager are built from network, JSON and repository dependencies that Dagger resolves.
 */
package com.obrono.gcloudbackup.application.di

import android.content.Context
import com.obrono.gcloudbackup.ai.model.AIModelManager
import com.obrono.gcloudbackup.ai.orchestrator.AIProcessingOrchestrator
import com.obrono.gcloudbackup.ai.processors.FaceAligner
import com.obrono.gcloudbackup.ai.processors.FaceDetector
import com.obrono.gcloudbackup.ai.processors.FaceEmbeddingExtractor
import com.obrono.gcloudbackup.ai.processors.FaceProcessor
import com.obrono.gcloudbackup.ai.processors.ImageLabelDetector
import com.obrono.gcloudbackup.ai.processors.TextRecognizer
import com.obrono.gcloudbackup.ai.uploader.AIDataUploader
import com.obrono.gcloudbackup.ai.util.DeviceCapabilityDetector
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.domain.repository.AIModelRepository
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

/**
 * Hilt module specifically for AI processing dependencies
 * Provides AI processors, orchestrator, model manager, and data uploader as singletons
 */
@Module
@InstallIn(SingletonComponent::class)
object AIModule {
    
    @Provides
    @Singleton
    fun provideImageLabelDetector(): ImageLabelDetector {
        return ImageLabelDetector()
    }
    
    @Provides
    @Singleton
    fun provideTextRecognizer(): TextRecognizer {
        return TextRecognizer()
    }
    
    @Provides
    @Singleton
    fun provideFaceDetector(): FaceDetector {
        return FaceDetector()
    }
    
    @Provides
    @Singleton
    fun provideFaceEmbeddingExtractor(): FaceEmbeddingExtractor {
        return FaceEmbeddingExtractor()
    }
    
    @Provides
    @Singleton
    fun provideFaceAligner(): FaceAligner {
        return FaceAligner()
    }

    @Provides
    @Singleton
    fun provideDeviceCapabilityDetector(): DeviceCapabilityDetector {
        return DeviceCapabilityDetector()
    }
    
    /**
     * Dagger fills the four stages from the singleton providers above, so the face pipeline reuses
     * the exact instances other consumers get. Passing them by name keeps the wiring right even if
     * FaceProcessor's parameter order changes.
     */
    @Provides
    @Singleton
    fun provideFaceProcessor(
        faceDetector: FaceDetector,
        faceAligner: FaceAligner,
        embeddingExtractor: FaceEmbeddingExtractor,
        imageLabelDetector: ImageLabelDetector
    ): FaceProcessor {
        return FaceProcessor(
            faceDetector = faceDetector,
            faceAligner = faceAligner,
            embeddingExtractor = embeddingExtractor,
            imageLabelDetector = imageLabelDetector
        )
    }
    
    @Provides
    @Singleton
    fun provideAIProcessingOrchestrator(
        @ApplicationContext context: Context,
        imageLabelDetector: ImageLabelDetector,
        textRecognizer: TextRecognizer,
        faceProcessor: FaceProcessor,
        aiModelRepository: AIModelRepository,
        deviceCapabilityDetector: DeviceCapabilityDetector
    ): AIProcessingOrchestrator {
        return AIProcessingOrchestrator(
            context = context,
            imageLabelDetector = imageLabelDetector,
            textRecognizer = textRecognizer,
            faceProcessor = faceProcessor,
            aiModelRepository = aiModelRepository,
            deviceCapabilityDetector = deviceCapabilityDetector
        )
    }
    
    /**
     * Apis and Gson are resolved from the Hilt graph, and every caller shares one uploader.
     */
    @Provides
    @Singleton
    fun provideAIDataUploader(
        apis: Apis,
        gson: Gson
    ): AIDataUploader {
        return AIDataUploader(apis = apis, gson = gson)
    }
    
    /**
     * Uses the application context for the same reason as the orchestrator, so this singleton
     * never keeps an activity alive.
     */
    @Provides
    @Singleton
    fun provideAIModelManager(
        @ApplicationContext context: Context,
        aiModelRepository: AIModelRepository
    ): AIModelManager {
        return AIModelManager(
            context = context,
            aiModelRepository = aiModelRepository
        )
    }
}
