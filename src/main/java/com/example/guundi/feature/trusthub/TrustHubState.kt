/*
 * Immutable snapshot of the screen state whose defaults describe an idle, empty hub, and updates
 * come through copy().
 */
package com.example.guundi.feature.trusthub

import com.example.guundi.data.remote.TrustOfferDto

/**
 * Nothing here keeps error and success exclusive, or requires selectedOffer to be one of the
 * offers.
 */
data class TrustHubState(
    val loading: Boolean = false,
    val offers: List<TrustOfferDto> = emptyList(),
    val selectedOffer: TrustOfferDto? = null,
    val error: String? = null,
    val success: String? = null,
    val isValidated: Boolean = false,
    val organization: String? = null,
)
