/*
 * Turns sign-in and registration failures into the French messages shown on the auth forms: HTTP
 * statuses of the backend, a missing connection, and the errors of the Google credential request.
 */
package com.example.guundi.feature.auth

import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import java.io.IOException
import retrofit2.HttpException

/**
 * 401 means wrong credentials, 409 an email already in use, 400 and 422 a field the server
 * refused; an IOException means no response arrived.
 */
internal fun publicAuthErrorMessage(error: Throwable): String = when (error) {
    is IOException -> "Le serveur GUUNDI est injoignable. Vérifiez votre connexion."
    is HttpException -> when (error.code()) {
        401 -> "Email ou mot de passe incorrect."
        409 -> "Un compte existe déjà avec cet email."
        400, 422 -> "Certaines informations sont invalides. Vérifiez les champs saisis."
        else -> "Le serveur a refusé la demande (${error.code()})."
    }
    else -> "Connexion impossible. Réessayez."
}

/**
 * Errors of the credential request get their own texts; any other error (such as the blank
 * client-id check of requestGoogleIdToken) shows its own message.
 */
internal fun Throwable.googleAuthErrorMessage(): String = when (this) {
    is NoCredentialException -> "Aucun compte Google n'est disponible sur cet appareil."
    is GetCredentialException -> "La connexion Google a échoué. Réessayez."
    else -> localizedMessage ?: "La connexion Google a échoué. Réessayez."
}
