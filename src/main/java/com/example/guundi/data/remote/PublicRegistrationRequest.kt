/*
 * Carries a new account's name, email and password for public sign-up.
 */
package com.example.guundi.data.remote

data class PublicRegistrationRequest(
    val first_name: String,
    val last_name: String,
    val email: String,
    val password: String,
)
