/*
 * Registration body for an organisation, carrying its name, email, phone and password.
 */
package com.example.guundi.data.remote

data class EnterpriseRegistrationRequest(
    val org_name: String,
    val email: String,
    val phone: String,
    val password: String
)
