package com.example.guundi.feature.news

/** State for the news submission screens. */
data class SubmitState(
    val sending: Boolean = false,
    val confirmation: String? = null,
    val error: String? = null,
)
