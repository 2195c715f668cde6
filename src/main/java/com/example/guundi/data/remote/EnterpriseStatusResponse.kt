/*
 * Validation state of the signed-in enterprise and its organisation name.
 */
package com.example.guundi.data.remote

data class EnterpriseStatusResponse(
    val is_validated: Boolean,
    val organization: String? = null,
)
