/*
 * Supplies the three locale use cases to the app-wide Hilt graph, each built once and shared.
 * Reading and saving the language go through the injected preference use cases, the same
 * preference layer other settings use.
 */
package com.obrono.gcloudbackup.application.di

import android.content.Context
import com.obrono.gcloudbackup.domain.usecase.locale.GetAvailableLanguagesUseCase
import com.obrono.gcloudbackup.domain.usecase.locale.GetCurrentLanguageUseCase
import com.obrono.gcloudbackup.domain.usecase.locale.SetAppLanguageUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object LocaleModule {

    @Provides
    @Singleton
    fun provideGetAvailableLanguagesUseCase(): GetAvailableLanguagesUseCase {
        return GetAvailableLanguagesUseCase()
    }

    @Provides
    @Singleton
    fun provideGetCurrentLanguageUseCase(
        getPreferenceUseCase: GetPreferenceUseCase,
        @ApplicationContext context: Context
    ): GetCurrentLanguageUseCase {
        // The application context is used because this object lives as long as the app; an
        // activity context held here would outlive its activity.
        return GetCurrentLanguageUseCase(getPreferenceUseCase, context)
    }

    @Provides
    @Singleton
    fun provideSetAppLanguageUseCase(
        @ApplicationContext context: Context,
        setPreferenceUseCase: SetPreferenceUseCase
    ): SetAppLanguageUseCase {
        // Arguments are passed by position, so their order must match the constructor, which takes
        // the context first, unlike the one above.
        return SetAppLanguageUseCase(context, setPreferenceUseCase)
    }
}
