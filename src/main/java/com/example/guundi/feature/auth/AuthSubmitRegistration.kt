/*
 * Registers a public account from name, email and password, then calls the success callback.
 */
package com.example.guundi.feature.auth

import androidx.compose.runtime.MutableState

internal suspend inline fun submitRegistration(
    model: AuthViewModel,
    firstName: String,
    lastName: String,
    email: String,
    password: String,
    submitting: Boolean,
    onSubmittingChange: (Boolean) -> Unit,
    onSuccess: () -> Unit,
    authError: MutableState<String?>,
) {
    // The same re-entry guard, finally reset and error mapping are used as for the email login, so
    // the two submissions behave alike.
    if (submitting) return
    onSubmittingChange(true)
    try {
        val result = model.registerPublic(firstName, lastName, email, password)
        if (result.isSuccess) onSuccess()
        result.exceptionOrNull()?.let { authError.value = publicAuthErrorMessage(it) }
    } finally {
        onSubmittingChange(false)
    }
}
