/*
 * Carries the ID token returned by Google sign-in.
 */
package com.example.guundi.data.remote

data class GoogleAuthRequest(
    val id_token: String,
)
