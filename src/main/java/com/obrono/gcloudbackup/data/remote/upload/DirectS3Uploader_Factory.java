/*
 * Builds DirectS3Uploader objects for Dagger. get() resolves eight dependencies from their
 * providers and passes them to the constructor through newInstance, together with the
 * ChunkedFileUploader provider itself, which is handed over without calling get(). Because the
 * uploader receives a Provider rather than an instance, building a DirectS3Uploader does not
 * require a ChunkedFileUploader to exist. This holds even though ChunkedFileUploader_Factory
 * places a DirectS3Uploader into each ChunkedFileUploader it builds.
 */
package com.obrono.gcloudbackup.data.remote.upload;

import android.content.Context;

import com.obrono.gcloudbackup.ai.orchestrator.AIProcessingOrchestrator;
import com.obrono.gcloudbackup.ai.uploader.AIDataUploader;
import com.obrono.gcloudbackup.data.remote.Apis;
import com.obrono.gcloudbackup.domain.repository.AuthRepository;
import com.obrono.gcloudbackup.domain.usecase.files.ExtractFileMetadataUseCase;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DirectS3Uploader_Factory implements Factory<DirectS3Uploader> {
  private final Provider<Apis> apiProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<ExtractFileMetadataUseCase> extractFileMetadataUseCaseProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  /**
   * Kept as a Provider and forwarded unresolved. This is the one dependency on which the factory
   * never calls get().
   */
  private final Provider<ChunkedFileUploader> chunkedFileUploaderProvider;

  private final Provider<AIProcessingOrchestrator> aiProcessingOrchestratorProvider;

  private final Provider<AIDataUploader> aiDataUploaderProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * Only stores the nine providers; nothing is resolved until get().
   */
  public DirectS3Uploader_Factory(Provider<Apis> apiProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ExtractFileMetadataUseCase> extractFileMetadataUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<ChunkedFileUploader> chunkedFileUploaderProvider,
      Provider<AIProcessingOrchestrator> aiProcessingOrchestratorProvider,
      Provider<AIDataUploader> aiDataUploaderProvider,
      Provider<AuthRepository> authRepositoryProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.extractFileMetadataUseCaseProvider = extractFileMetadataUseCaseProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
    this.chunkedFileUploaderProvider = chunkedFileUploaderProvider;
    this.aiProcessingOrchestratorProvider = aiProcessingOrchestratorProvider;
    this.aiDataUploaderProvider = aiDataUploaderProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DirectS3Uploader get() {
    // Returns a new DirectS3Uploader on each call. The fifth argument is the provider object
    // itself, so any ChunkedFileUploader it yields is obtained later inside DirectS3Uploader, if
    // and when that class calls it.
    return newInstance(apiProvider.get(), okHttpClientProvider.get(), extractFileMetadataUseCaseProvider.get(), networkConnectivityManagerProvider.get(), chunkedFileUploaderProvider, aiProcessingOrchestratorProvider.get(), aiDataUploaderProvider.get(), authRepositoryProvider.get(), contextProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same nine providers in the same order.
   */
  public static DirectS3Uploader_Factory create(Provider<Apis> apiProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ExtractFileMetadataUseCase> extractFileMetadataUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<ChunkedFileUploader> chunkedFileUploaderProvider,
      Provider<AIProcessingOrchestrator> aiProcessingOrchestratorProvider,
      Provider<AIDataUploader> aiDataUploaderProvider,
      Provider<AuthRepository> authRepositoryProvider, Provider<Context> contextProvider) {
    return new DirectS3Uploader_Factory(apiProvider, okHttpClientProvider, extractFileMetadataUseCaseProvider, networkConnectivityManagerProvider, chunkedFileUploaderProvider, aiProcessingOrchestratorProvider, aiDataUploaderProvider, authRepositoryProvider, contextProvider);
  }

  /**
   * Takes the ChunkedFileUploader dependency as a Provider rather than a value, so callers that
   * bypass get() must also supply a provider. The other eight arguments are already-resolved
   * instances passed straight to the constructor.
   */
  public static DirectS3Uploader newInstance(Apis api, OkHttpClient okHttpClient,
      ExtractFileMetadataUseCase extractFileMetadataUseCase,
      NetworkConnectivityManager networkConnectivityManager,
      Provider<ChunkedFileUploader> chunkedFileUploaderProvider,
      AIProcessingOrchestrator aiProcessingOrchestrator, AIDataUploader aiDataUploader,
      AuthRepository authRepository, Context context) {
    // Argument order follows the DirectS3Uploader constructor.
    return new DirectS3Uploader(api, okHttpClient, extractFileMetadataUseCase, networkConnectivityManager, chunkedFileUploaderProvider, aiProcessingOrchestrator, aiDataUploader, authRepository, context);
  }
}
