/*
 * Builds Apple's authorization URL around the caller's state value and opens it in a Custom Tab,
 * falling back to a generic view intent when no Custom Tabs activity resolves. Apple delivers the
 * authorization code by posting a form to a server-side callback, so nothing returns to this
 * method.
 */
package com.obrono.gcloudbackup.presentation.auth.signin

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import timber.log.Timber

/**
 * Opens Apple's authorization page in a Custom Tab, requesting a `form_post`
 * response to the callback URL. Falls back to a plain ACTION_VIEW intent when
 * no Custom Tabs browser is available.
 */
object AppleSignInLauncher {
    fun launch(
        context: Context,
        state: String,
    ) {
        // The state value is passed through unchanged so the callback handler can match the
        // response to this launch; Apple requires form_post mode whenever name or email scopes are
        // requested.
        val uri =
            Uri.parse("https://appleid.apple.com/auth/authorize")
                .buildUpon()
                .appendQueryParameter("client_id", "YOUR_APPLE_SERVICES_ID")
                .appendQueryParameter("redirect_uri", "https://api.signin-host.example/auth/apple/android-callback/")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "name email")
                .appendQueryParameter("response_mode", "form_post")
                .appendQueryParameter("state", state)
                .build()
        Timber.d(
            "AppleSignIn: launching Custom Tab, redirect_uri=https://api.signin-host.example/auth/apple/android-callback/",
        )
        val intent =
            CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setUrlBarHidingEnabled(false)
                .build()
        try {
            intent.launchUrl(context, uri)
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "AppleSignIn: no Custom Tabs browser; falling back to ACTION_VIEW")
            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context; if nothing
            // handles ACTION_VIEW either, that ActivityNotFoundException propagates to the caller.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }
}
