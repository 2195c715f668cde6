/*
 * Carries the email and password of a log-in, for public and enterprise accounts alike.
 */
package com.example.guundi.data.remote

data class LoginRequest(
    val email: String,
    val password: String,
)
