/*
 * Signs in with Google by getting an ID token from the credential API and exchanging it through
 * the view model. A submitting flag blocks concurrent attempts.
 */
package com.example.guundi.feature.auth

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.credentials.exceptions.GetCredentialCancellationException

internal suspend inline fun googleSignIn(
    context: Context,
    model: AuthViewModel,
    submitting: Boolean,
    onSubmittingChange: (Boolean) -> Unit,
    onLoginSuccess: () -> Unit,
    authError: MutableState<String?>,
) {
    if (submitting) return
    onSubmittingChange(true)
    try {
        val idToken = requestGoogleIdToken(context, "")
        // A failed Result from the exchange is shown with the public auth message, and does not
        // reach the catch blocks below.
        model.loginWithGoogle(idToken)
            .onSuccess { onLoginSuccess() }
            .onFailure { authError.value = publicAuthErrorMessage(it) }
    } catch (_: GetCredentialCancellationException) {
        // The user dismissed the credential picker; no error is shown.
    } catch (throwable: Throwable) {
        // Exceptions thrown while getting or exchanging the token are shown with the
        // Google-specific message.
        authError.value = throwable.googleAuthErrorMessage()
    } finally {
        onSubmittingChange(false)
    }
}
