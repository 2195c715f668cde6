/*
 * Analysis request body, where only contenu is required and the other fields have defaults.
 */
package com.example.guundi.data.remote

data class AnalyzeRequest(
    val type: String = "url",
    val contenu: String,
    val contexte_ai: String = "",
    val source: String = "android"
)
