/*
 * Wraps the refresh token that is sent to obtain a new access token.
 */
package com.example.guundi.data.remote

data class RefreshRequest(
    val refresh_token: String,
)
