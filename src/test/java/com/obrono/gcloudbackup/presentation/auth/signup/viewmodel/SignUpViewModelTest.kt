package com.obrono.gcloudbackup.presentation.auth.signup.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.auth.CheckReferralCodeUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.GenerateVerificationCodeUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.RegisterUserUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.ValidateVerificationCodeUseCase
import com.obrono.gcloudbackup.presentation.auth.AuthFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignUpViewModelTest {
    private val app = AuthFixture()
    private val viewModel = SignUpViewModel(
        GenerateVerificationCodeUseCase(app.verificationRepository),
        ValidateVerificationCodeUseCase(app.verificationRepository),
        RegisterUserUseCase(app.authRepository),
        CheckReferralCodeUseCase(app.userDataRepository)
    )

    @After
    fun close() = app.close()

    @Test
    fun aCodeIsOnlyCheckedAfterTheDetailsWereGiven() {
        viewModel.submitVerificationCode("123456")
        assertEquals(R.string.error_user_info_not_available, viewModel.uiState.value.errorMessageResId)
        assertFalse(viewModel.uiState.value.isLoading)
    }

    @Test
    fun aMalformedEmailGetsNoCode() {
        viewModel.startSignUpProcess("Ann", "ann.example.com", "secret1")
        app.awaitUntil { !viewModel.uiState.value.isLoading }
        assertEquals(R.string.error_invalid_email_format, viewModel.uiState.value.errorMessageResId)
        assertEquals(SignUpStage.SIGNUP, viewModel.uiState.value.signUpStage)
    }

    @Test
    fun theMailedCodeRegistersTheAccountAndAWrongOneDoesNot() {
        viewModel.startSignUpProcess("Ann", "ann@example.com", "secret1")
        app.awaitUntil { !viewModel.uiState.value.isLoading }
        assertEquals(SignUpStage.VERIFICATION, viewModel.uiState.value.signUpStage)
        val code = app.server.verificationCode("ann@example.com")

        viewModel.submitVerificationCode(if (code == "000000") "111111" else "000000")
        app.awaitUntil { !viewModel.uiState.value.isLoading }
        assertNotNull(viewModel.uiState.value.errorMessage)
        assertFalse(viewModel.uiState.value.isRegistered)

        viewModel.submitVerificationCode(code)
        app.awaitUntil { !viewModel.uiState.value.isLoading }
        assertTrue(viewModel.uiState.value.isRegistered)
    }
}
