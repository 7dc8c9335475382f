/*
 * Wraps the AndroidX biometric library to check whether the device can authenticate and to show a
 * prompt whose results go to the caller's callback. showBiometricPrompt builds the prompt info,
 * creates a BiometricPrompt bound to the activity with callbacks on the main executor, then
 * authenticates with or without a CryptoObject. No state is kept between calls, and each call
 * creates a new prompt.
 */
package com.obrono.intelli.utility;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.obrono.gcloudbackup.R;

import java.util.concurrent.Executor;

public class BiometricUtil {
    public BiometricUtil() {
    }

    private int hasBiometricCapability(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);
        return biometricManager.canAuthenticate();
    }

    public boolean isBiometricReady(Context context) {
        // Only BIOMETRIC_SUCCESS counts as ready. Every other status code from canAuthenticate(),
        // such as no hardware or nothing enrolled, gives false.
        return (hasBiometricCapability(context) == BiometricManager.BIOMETRIC_SUCCESS);
    }

    private BiometricPrompt.PromptInfo setBiometricPromptInfo(AppCompatActivity context, boolean isDeviceCredentialAllowed) {
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        // PromptInfo.Builder.build() rejects an empty title, so a single space is used.
        builder.setTitle(" ");
        // The library rejects a negative button when device credentials are allowed and requires
        // one when they are not, so exactly one of the two is set.
        if (isDeviceCredentialAllowed) {
            builder.setDeviceCredentialAllowed(true);
        } else
            builder.setNegativeButtonText(context.getString(R.string.cancel_label));
        return builder.build();
    }

    private BiometricPrompt initBiometricPrompt(final AppCompatActivity context, final BiometricPrompt.AuthenticationCallback authCallback) {
        // The main executor delivers every callback on the UI thread.
        Executor executor = ContextCompat.getMainExecutor(context);
        // Each result is passed on to the caller's callback after the base implementation runs.
        BiometricPrompt.AuthenticationCallback biometricCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                authCallback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                authCallback.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                authCallback.onAuthenticationSucceeded(result);
            }
        };
        return new BiometricPrompt(context, executor, biometricCallback);
    }

    public void showBiometricPrompt(AppCompatActivity context, BiometricPrompt.AuthenticationCallback callback,
                                    BiometricPrompt.CryptoObject cryptoObject, boolean isDeviceCredentialAllowed) {
        BiometricPrompt.PromptInfo promptInfo = setBiometricPromptInfo(context, isDeviceCredentialAllowed);
        BiometricPrompt biometricPrompt = initBiometricPrompt(context, callback);
        // A null cryptoObject selects plain authentication. Otherwise the CryptoObject is unlocked
        // by a successful authentication and returned in the result.
        if (cryptoObject == null) {
            biometricPrompt.authenticate(promptInfo);
        } else biometricPrompt.authenticate(promptInfo, cryptoObject);
    }
}
