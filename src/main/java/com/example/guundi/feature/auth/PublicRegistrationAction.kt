/*
 * Holds the scope, view model, submitting flag, success callback and error state for a four-string
 * callback, and forwards them with first name, last name, email and password to
 * launchPublicRegistration.
 */
package com.example.guundi.feature.auth

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class PublicRegistrationAction(
    private val scope: CoroutineScope,
    private val model: AuthViewModel,
    private val submitting: MutableState<Boolean>,
    private val onSuccess: () -> Unit,
    private val authError: MutableState<String?>,
) : (String, String, String, String) -> Unit {
    override fun invoke(firstName: String, lastName: String, email: String, password: String) = launchPublicRegistration(scope, model, submitting, onSuccess, authError, firstName, lastName, email, password)
}
