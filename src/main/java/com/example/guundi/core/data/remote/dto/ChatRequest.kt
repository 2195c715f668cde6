/*
 * Carries the message the user asks the assistant about.
 */
package com.example.guundi.core.data.remote.dto

data class ChatRequest(
    val message: String,
)
