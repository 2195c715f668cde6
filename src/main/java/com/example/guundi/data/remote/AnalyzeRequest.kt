/*
 * Analysis request body, where only data is required and the other fields have defaults.
 */
package com.example.guundi.data.remote

data class AnalyzeRequest(
    val type: String = "url",
    val data: String,
    val texte: String = "",
    val source: String = "android"
)
