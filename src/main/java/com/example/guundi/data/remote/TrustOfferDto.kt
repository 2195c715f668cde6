/*
 * Describes an offer from the remote layer, adding id, organization and created_at to the
 * create-request fields.
 */
package com.example.guundi.data.remote

/**
 * Unlike the create request, offer_kind is optional here: omitting it yields INFORMATION.
 */
data class TrustOfferDto(
    val id: Long,
    val organization: String,
    val title: String,
    val description: String,
    val category: String,
    val level: String,
    val deadline: String? = null,
    val contact_email: String? = null,
    val contact_phone: String? = null,
    val official_url: String? = null,
    val created_at: String,
    val offer_kind: String = "INFORMATION",
    val contract_type: String? = null
)
