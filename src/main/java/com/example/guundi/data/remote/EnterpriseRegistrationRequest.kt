/*
 * Registration body for an organisation, carrying its name, email, phone and password.
 */
package com.example.guundi.data.remote

data class EnterpriseRegistrationRequest(
    val organization_name: String,
    val organization_email: String,
    val organization_phone: String,
    val password: String
)
