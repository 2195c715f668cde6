/*
 * Holds a newly issued access token, its token type and the user's type.
 */
package com.example.guundi.data.remote

data class RefreshResponse(
    val access_token: String,
    val token_type: String,
    val user_type: String,
)
