/*
 * Answer of a log-in, registration or Google sign-in: the account type, its validation flag, both
 * tokens and the names the app joins into the display name.
 */
package com.example.guundi.data.remote

data class LoginResponse(
    val user_type: String,
    val is_validated: Boolean = false,
    val access_token: String,
    val refresh_token: String,
    val organization: String? = null,
    val first_name: String? = null,
    val last_name: String? = null,
)
