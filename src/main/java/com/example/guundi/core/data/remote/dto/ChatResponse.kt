/*
 * The assistant's answer: a verdict, its explanation and a confidence between 0 and 1.
 */
package com.example.guundi.core.data.remote.dto

data class ChatResponse(
    val verdict: String,
    val explication: String,
    val confidence: Double? = null,
)
