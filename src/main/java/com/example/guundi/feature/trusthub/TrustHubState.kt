/*
 * Immutable snapshot of the screen state whose defaults describe an idle, empty hub, and updates
 * come through copy().
 */
package com.example.guundi.feature.trusthub

import com.example.guundi.data.remote.TrustOfferDto

/**
 * Nothing here keeps error and message exclusive, or requires offer to be one of the offers.
 */
data class TrustHubState(
    val isLoading: Boolean = false,
    val offers: List<TrustOfferDto> = emptyList(),
    val offer: TrustOfferDto? = null,
    val error: String? = null,
    val message: String? = null,
    val isValidated: Boolean = false,
    val organization: String? = null,
)
