/*
 * Wraps a Google Sign-In client configured to request an email address and a server authorization
 * code. Callers launch the intent from signIn, then pass the activity result's data intent to
 * handleSignInResult. That method turns the data into a GoogleSignInResult holding either the code
 * or a typed error, and never throws. signOut clears the client's session. The client is created
 * once per instance from the injected application context.
 */
package com.obrono.gcloudbackup.presentation.auth.signin

import android.content.Context
import android.content.Intent
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.tasks.await
import timber.log.Timber

/**
 * Manager for Google Sign-In authentication
 * Returns an authorization code for exchange with the backend
 */
class GoogleSignInManager
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) {
        companion object {
            // Web client ID used to request the server auth code
            private const val WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID"
        }

        // requestServerAuthCode makes the signed-in account carry a one-time code for this web
        // client, which the backend exchanges. Without it, serverAuthCode would be null and
        // handleSignInResult would always return an error.
        private val gso: GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(WEB_CLIENT_ID) // Request authorization code
                .requestEmail()
                .build()

        private val googleSignInClient = GoogleSignIn.getClient(context, gso)

        /**
         * Initiate sign-in flow - returns intent to launch
         * User will select their Google account and grant permission
         */
        fun signIn(): Intent {
            Timber.d("GoogleSignInManager: Starting sign in process (auth code flow)")
            // Launch this intent for a result; the data intent it returns is what
            // handleSignInResult expects.
            return googleSignInClient.signInIntent
        }

        /**
         * Handle the result from Google Sign-In activity
         * Returns authorization code to exchange with the backend
         *
         * @param data The intent data from the sign-in activity result
         * @return GoogleSignInResult with authorization code on success
         */
        fun handleSignInResult(data: Intent?): GoogleSignInResult {
            Timber.d("GoogleSignInManager: Handling sign in result")

            return try {
                // getResult rethrows the task's failure as ApiException, for example when the user
                // cancels. The first catch maps that to UNKNOWN_ERROR and includes the status
                // code.
                val account =
                    GoogleSignIn.getSignedInAccountFromIntent(data)
                        .getResult(ApiException::class.java)

                val serverAuthCode = account.serverAuthCode

                // A sign-in can succeed and still lack a code, so null is reported as an error
                // rather than as an empty code.
                if (serverAuthCode != null) {
                    Timber.d("GoogleSignInManager: Got authorization code successfully")
                    Timber.d("  - Email: ${account.email}")
                    Timber.d("  - Display Name: ${account.displayName}")
                    // Display name and email may be null on the account; they become empty strings
                    // so Success always holds non-null text.
                    GoogleSignInResult.Success(
                        displayName = account.displayName ?: "",
                        email = account.email ?: "",
                        authCode = serverAuthCode,
                    )
                } else {
                    Timber.e("GoogleSignInManager: Authorization code is null")
                    GoogleSignInResult.Error(
                        ErrorInfo(
                            type = ErrorType.UNKNOWN_ERROR,
                            message = "Failed to get authorization code from Google",
                        ),
                    )
                }
            } catch (e: ApiException) {
                Timber.e(e, "GoogleSignInManager: ApiException - statusCode: ${e.statusCode}")
                GoogleSignInResult.Error(
                    ErrorInfo(
                        type = ErrorType.UNKNOWN_ERROR,
                        message = "Google Sign-In failed (code: ${e.statusCode})",
                    ),
                )
            } catch (e: UnknownHostException) {
                // UnknownHostException is a subclass of IOException, so this catch must stay above
                // the IOException catch to be reported as NO_INTERNET. If the exception message is
                // null, toString yields the text "null".
                Timber.e(e, "GoogleSignInManager: No internet connection")
                GoogleSignInResult.Error(
                    ErrorInfo(
                        type = ErrorType.NO_INTERNET,
                        message = e.message.toString(),
                    ),
                )
            } catch (e: IOException) {
                Timber.e(e, "GoogleSignInManager: Network error")
                GoogleSignInResult.Error(
                    ErrorInfo(
                        type = ErrorType.NETWORK_ERROR,
                        message = e.message.toString(),
                    ),
                )
            } catch (e: Exception) {
                // This catch handles everything not matched above, so callers always receive a
                // GoogleSignInResult instead of an exception.
                Timber.e(e, "GoogleSignInManager: Unexpected error handling sign in result")
                GoogleSignInResult.Error(
                    ErrorInfo(
                        type = ErrorType.UNKNOWN_ERROR,
                        message = e.message.toString(),
                    ),
                )
            }
        }

        /**
         * Sign out from Google (clears Google's session)
         */
        suspend fun signOut() {
            Timber.d("GoogleSignInManager: Signing out from Google")
            // await suspends until the client's sign-out task finishes. Any failure is only
            // logged, so callers cannot tell whether Google's session was actually cleared.
            try {
                googleSignInClient.signOut().await()
                Timber.d("GoogleSignInManager: Sign out successful")
            } catch (e: Exception) {
                Timber.e(e, "GoogleSignInManager: Error during sign out")
            }
        }
    }
