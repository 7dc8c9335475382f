/*
 * Builds two HTTP chains told apart by qualifiers. The auth chain has 30-second timeouts and only
 * logging; the regular chain has five-minute timeouts and also runs AuthInterceptor. Both
 * Retrofits share one Gson and the same base URL, and each yields its own Apis. The unqualified
 * OkHttpClient, Retrofit and Apis all resolve to the regular chain, so anything that needs the
 * auth chain must ask for it by qualifier.
 */
package com.obrono.gcloudbackup.application.di

import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.interceptor.ApiLoggingInterceptor
import com.obrono.gcloudbackup.data.remote.interceptor.AuthInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Qualifier
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideGson(): Gson {
        // With serializeNulls, null fields are written as JSON null rather than dropped from
        // request bodies.
        return GsonBuilder()
            .serializeNulls()
            .create()
    }

    @Provides
    @Singleton
    @AuthHttpClient
    fun provideAuthHttpClient(
        apiLoggingInterceptor: ApiLoggingInterceptor
    ): OkHttpClient {
        // Short timeouts for the auth client, and no AuthInterceptor is added here.
        return OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(apiLoggingInterceptor)
            .build()
    }

    @Provides
    @Singleton
    @RegularHttpClient
    fun provideRegularHttpClient(
        apiLoggingInterceptor: ApiLoggingInterceptor,
        authInterceptor: AuthInterceptor
    ): OkHttpClient {
        // Each timeout limits one operation (connecting, waiting between reads, a single write),
        // not the whole call. Interceptors run in the order added, so the logging interceptor sees
        // the request after AuthInterceptor has changed it.
        return OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)
            .writeTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(authInterceptor)
            .addInterceptor(apiLoggingInterceptor)
            .build()
    }

    @Provides
    @Singleton
    @AuthRetrofit
    fun provideAuthRetrofit(@AuthHttpClient okHttpClient: OkHttpClient, gson: Gson): Retrofit {
        // Retrofit requires the base URL to end with "/". Relative endpoint paths are resolved
        // under /api/. The system property gcloud.api.url points the app at another server.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("gcloud.api.url", "https://api.vault-service.example/api/"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }


    @Provides
    @Singleton
    @RegularRetrofit
    fun provideRegularRetrofit(@RegularHttpClient okHttpClient: OkHttpClient, gson: Gson): Retrofit {
        // Reads the same property and default as the auth Retrofit, so overriding it moves both
        // chains together.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("gcloud.api.url", "https://api.vault-service.example/api/"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    @Provides
    @Singleton
    @AuthRetrofit
    fun provideAuthOnlyApi(@AuthRetrofit retrofit: Retrofit): Apis =
        retrofit.create(Apis::class.java)

    /**
     * The unqualified Apis is built on the regular chain, which includes AuthInterceptor.
     */
    @Provides
    @Singleton
    fun provideApis(@RegularRetrofit retrofit: Retrofit): Apis =
        retrofit.create(Apis::class.java)

    // Exposes the regular client as the unqualified OkHttpClient
    @Provides
    @Singleton
    fun provideOkHttpClient(@RegularHttpClient client: OkHttpClient): OkHttpClient {
        // Returns the same singleton as @RegularHttpClient, not a second client.
        return client
    }
    
    // Exposes the regular Retrofit as the unqualified Retrofit
    @Provides
    @Singleton
    fun provideRetrofit(@RegularRetrofit retrofit: Retrofit): Retrofit {
        return retrofit
    }

    /**
     * Without these qualifiers, Dagger would report duplicate OkHttpClient, Retrofit and Apis
     * bindings.
     */
    @Qualifier @Retention(AnnotationRetention.BINARY) annotation class AuthHttpClient
    @Qualifier @Retention(AnnotationRetention.BINARY) annotation class RegularHttpClient
    @Qualifier @Retention(AnnotationRetention.BINARY) annotation class AuthRetrofit
    @Qualifier @Retention(AnnotationRetention.BINARY) annotation class RegularRetrofit
}
