package com.obrono.gcloudbackup.presentation.settings.viewmodel

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.application.di.PreferenceModule
import com.obrono.gcloudbackup.domain.usecase.locale.GetAvailableLanguagesUseCase
import com.obrono.gcloudbackup.domain.usecase.locale.GetCurrentLanguageUseCase
import com.obrono.gcloudbackup.domain.usecase.locale.SetAppLanguageUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguageSelectionViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val dataStore = PreferenceModule.providePreferencesDataStore(context)
    private val getPreference = GetPreferenceUseCase(dataStore)
    private val viewModel = LanguageSelectionViewModel(
        GetAvailableLanguagesUseCase(),
        GetCurrentLanguageUseCase(getPreference, context),
        SetAppLanguageUseCase(context, SetPreferenceUseCase(dataStore))
    )

    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun language(tag: String) = viewModel.uiState.value.availableLanguages.first { it.tag == tag }

    @Test
    fun aConfirmedLanguageIsStoredForTheNextStart() {
        awaitUntil { viewModel.uiState.value.currentLanguage == "en" }
        viewModel.onLanguageSelected(language("en"))
        assertFalse(viewModel.uiState.value.showConfirmationDialog)

        viewModel.onLanguageSelected(language("fr"))
        assertTrue(viewModel.uiState.value.showConfirmationDialog)
        viewModel.confirmLanguageChange(Robolectric.buildActivity(Activity::class.java).setup().get())
        awaitUntil { viewModel.uiState.value.currentLanguage == "fr" && !viewModel.uiState.value.isChangingLanguage }

        assertFalse(viewModel.uiState.value.showConfirmationDialog)
        assertEquals("fr", runBlocking { getPreference("settings_app_language", "").first() })
        assertEquals("fr", context.getSharedPreferences("gcloud_user_preferences", Context.MODE_PRIVATE)
            .getString("settings_app_language", null))
    }
}
