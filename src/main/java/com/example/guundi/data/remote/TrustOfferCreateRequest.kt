/*
 * Carries a new offer for the remote layer; offer_kind and the first four fields are required, and
 * the rest default to null.
 */
package com.example.guundi.data.remote

data class TrustOfferCreateRequest(
    val title: String,
    val description: String,
    val category: String,
    val level: String,
    val deadline: String? = null,
    val contact_email: String? = null,
    val contact_phone: String? = null,
    val official_url: String? = null,
    val offer_kind: String,
    val contract_type: String? = null
)
