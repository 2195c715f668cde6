/*
 * Holds a coroutine scope, a view model, the submitting and error states and a success callback,
 * so that an email-and-password callback can be passed around as one object.
 */
package com.example.guundi.feature.auth

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class PublicLoginAction(
    private val scope: CoroutineScope,
    private val model: AuthViewModel,
    private val submitting: MutableState<Boolean>,
    private val onLoginSuccess: () -> Unit,
    private val authError: MutableState<String?>,
) : (String, String) -> Unit {
    override fun invoke(email: String, password: String) = launchPublicLogin(scope, model, submitting, onLoginSuccess, authError, email, password)
}
