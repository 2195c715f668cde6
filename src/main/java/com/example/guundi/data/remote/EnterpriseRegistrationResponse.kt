/*
 * Registration reply carrying the new id, a status string and created_at as text.
 */
package com.example.guundi.data.remote

data class EnterpriseRegistrationResponse(
    val id: Long,
    val status: String,
    val created_at: String
)
