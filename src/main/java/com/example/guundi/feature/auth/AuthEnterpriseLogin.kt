/*
 * Logs in through the view model and calls the success callback only when the result succeeds.
 */
package com.example.guundi.feature.auth

import androidx.compose.runtime.MutableState

internal suspend inline fun enterpriseLogin(
    model: AuthViewModel,
    email: String,
    password: String,
    onEnterpriseLoginSuccess: () -> Unit,
    authError: MutableState<String?>,
) {
    val result = model.login(email, password)
    if (result.isSuccess) {
        onEnterpriseLoginSuccess()
    }
    // On failure, stores a French error text, using "Inconnue" when the exception has no localized
    // message.
    result.exceptionOrNull()?.let { authError.value = "Erreur: ${it.localizedMessage ?: "Inconnue"}" }
}
