/*
 * Submits an email-and-password login, and only one can run at a time.
 */
package com.example.guundi.feature.auth

import androidx.compose.runtime.MutableState

internal suspend inline fun submitLogin(
    model: AuthViewModel,
    email: String,
    password: String,
    submitting: Boolean,
    onSubmittingChange: (Boolean) -> Unit,
    onLoginSuccess: () -> Unit,
    authError: MutableState<String?>,
) {
    // Returns without touching state while a request is already in flight, so repeated taps send
    // one login.
    if (submitting) return
    onSubmittingChange(true)
    try {
        val result = model.login(email, password)
        if (result.isSuccess) onLoginSuccess()
        result.exceptionOrNull()?.let { authError.value = publicAuthErrorMessage(it) }
    } finally {
        // Runs in finally so the flag is cleared even if login throws, and the form never stays
        // locked.
        onSubmittingChange(false)
    }
}
