package com.obrono.gcloudbackup.presentation.auth.signin.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.auth.CheckReferralCodeUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.LoginUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.SocialLoginUseCase
import com.obrono.gcloudbackup.domain.usecase.settings.SendLogFileUseCase
import com.obrono.gcloudbackup.presentation.auth.AuthFixture
import com.obrono.gcloudbackup.presentation.auth.signin.GoogleSignInManager
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.LogHelper
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {
    private val app = AuthFixture()
    private val viewModel = LoginViewModel(
        LoginUseCase(app.authRepository),
        GoogleSignInManager(app.context),
        SocialLoginUseCase(app.authRepository),
        CheckReferralCodeUseCase(app.userDataRepository),
        SendLogFileUseCase(app.context, LogHelper(app.context), app.getPreference),
        NetworkConnectivityManager(app.context)
    )

    @After
    fun close() = app.close()

    @Test
    fun missingOrMalformedInputIsRefusedBeforeAnyRequest() {
        viewModel.login("user@example.com", "")
        assertEquals(R.string.error_email_password_required, viewModel.uiState.value.error!!.messageResId)
        assertFalse(viewModel.uiState.value.isLoading)

        viewModel.login("not-an-email", "secret1")
        val error = viewModel.uiState.value.error!!
        assertEquals(R.string.error_invalid_email, error.messageResId)
        assertEquals(ErrorType.INVALID_EMAIL, error.type)
        assertFalse(viewModel.uiState.value.isLoading)
    }

    @Test
    fun loginAgainstTheServerStoresTheSessionOrReportsTheFailure() {
        app.registerAccount("login@example.com", "secret1")

        viewModel.login("login@example.com", "wrong-password")
        app.awaitUntil { !viewModel.uiState.value.isLoading }
        assertNotNull(viewModel.uiState.value.error)
        assertFalse(viewModel.uiState.value.isSuccess)

        viewModel.login("login@example.com", "secret1")
        app.awaitUntil { !viewModel.uiState.value.isLoading }
        assertTrue(viewModel.uiState.value.isSuccess)
        assertEquals(null, viewModel.uiState.value.error)
        val token = runBlocking { app.getPreference("access_token", "").first() }
        assertTrue(token.isNotEmpty())
    }
}
