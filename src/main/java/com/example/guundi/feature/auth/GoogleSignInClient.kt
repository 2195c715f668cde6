/*
 * Asks Credential Manager for a Google ID token and returns it as a string, or throws. The
 * blank-id check runs first, then the Google option is wrapped in a request, and the suspending
 * getCredential call shows the account picker. Cancellation or no credential surfaces as an
 * exception to the caller.
 */
package com.example.guundi.feature.auth

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

suspend fun requestGoogleIdToken(context: Context, serverClientId: String): String {
    // A blank id fails with IllegalArgumentException before any UI appears.
    require(serverClientId.isNotBlank()) { "L'identifiant Google du projet GUUNDI n'est pas configuré." }

    // Offers every Google account on the device, not only previously authorized ones, and never
    // signs in silently.
    val googleIdOption = GetGoogleIdOption.Builder()
        .setFilterByAuthorizedAccounts(false)
        .setServerClientId(serverClientId)
        .setAutoSelectEnabled(false)
        .build()

    val request = GetCredentialRequest.Builder()
        .addCredentialOption(googleIdOption)
        .build()

    val result = CredentialManager.create(context).getCredential(context, request)
    val googleCredential = result.credential

    // Any other credential class or type falls through to error, which throws
    // IllegalStateException.
    if (googleCredential is CustomCredential) {
        if (googleCredential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            val credential = GoogleIdTokenCredential.createFrom(googleCredential.data)
            return credential.idToken
        }
    }

    error("Google n'a pas retourné une identité compatible.")
}
