package com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.auth.ForgetPasswordUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.LoginUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.ResetPasswordUseCase
import com.obrono.gcloudbackup.presentation.auth.AuthFixture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Forgot password: ask for a code by email, then set a new password with that code. */
@RunWith(RobolectricTestRunner::class)
class PasswordResetTest {
    private val app = AuthFixture()
    private val forget = ForgetPasswordViewModel(ForgetPasswordUseCase(app.authRepository))
    private val reset = ResetPasswordViewModel(ResetPasswordUseCase(app.authRepository))

    @After
    fun close() = app.close()

    @Test
    fun anUnknownEmailIsShownUnderTheEmailField() {
        forget.updateEmail("nobody")
        forget.sendVerificationCode()
        assertFalse(forget.uiState.value.isLoading)
        assertFalse(forget.uiState.value.isEmailValid)

        forget.updateEmail("nobody@example.com")
        forget.sendVerificationCode()
        app.awaitUntil { !forget.uiState.value.isLoading }
        val state = forget.uiState.value
        assertFalse(state.isVerificationCodeSent)
        assertEquals(R.string.error_email_not_found, state.emailErrorMessageResId)
        assertNull(state.errorMessage)
    }

    @Test
    fun theCodeAndBothPasswordsAreCheckedBeforeTheNewPasswordIsSet() {
        app.registerAccount("reset@example.com", "oldpass1")
        forget.updateEmail("reset@example.com")
        forget.sendVerificationCode()
        app.awaitUntil { !forget.uiState.value.isLoading }
        assertTrue(forget.uiState.value.isVerificationCodeSent)
        val code = app.server.verificationCode("reset@example.com")

        reset.initialize("reset@example.com")
        reset.updateOtp(code.take(5))
        reset.updateNewPassword("newpass1")
        reset.updateConfirmPassword("newpass1")
        reset.resetPassword()
        assertEquals(R.string.error_invalid_verification_code, reset.uiState.value.errorMessageResId)

        reset.updateOtp(code)
        reset.updateConfirmPassword("newpass2")
        reset.resetPassword()
        assertEquals(R.string.error_passwords_invalid_or_mismatch, reset.uiState.value.errorMessageResId)

        reset.updateConfirmPassword("newpass1")
        reset.updateOtp(if (code == "000000") "111111" else "000000")
        reset.resetPassword()
        app.awaitUntil { !reset.uiState.value.isLoading }
        assertEquals(R.string.error_verification_code, reset.uiState.value.otpErrorMessageResId)
        assertFalse(reset.uiState.value.isPasswordResetSuccess)

        reset.updateOtp(code)
        reset.resetPassword()
        app.awaitUntil { !reset.uiState.value.isLoading }
        assertTrue(reset.uiState.value.isPasswordResetSuccess)
        val login = LoginUseCase(app.authRepository)
        assertTrue(runBlocking { login("reset@example.com", "newpass1") } is RequestState.Success)
        assertTrue(runBlocking { login("reset@example.com", "oldpass1") } is RequestState.Error)
    }

    @Test
    fun editingTheCodeClearsItsErrorMessage() {
        reset.initialize("reset@example.com")
        reset.updateOtp("12345")
        reset.updateNewPassword("newpass1")
        reset.updateConfirmPassword("newpass1")
        reset.resetPassword()
        assertEquals(R.string.error_invalid_verification_code, reset.uiState.value.errorMessageResId)

        reset.updateOtp("123456")
        assertNull(reset.uiState.value.errorMessageResId)
    }
}
