/*
 * Analysis result with a score, verdict and explanation, while pipeline, signals and ai_used have
 * constructor defaults.
 */
package com.example.guundi.data.remote

data class AnalyzeResponse(
    val score: Int,
    val verdict: String,
    val explanation: String,
    val pipeline: List<String> = emptyList(),
    val signals: List<String> = emptyList(),
    val ai_used: Boolean = false
)
