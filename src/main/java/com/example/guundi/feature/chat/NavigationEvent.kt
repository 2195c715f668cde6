/*
 * Immutable value pairing a verdict with a description; data-class equality compares both fields.
 */
package com.example.guundi.feature.chat

data class NavigationEvent(
    val verdict: String,
    val description: String
)
