/*
 * The outcome of analysing one APK; its defaults form the empty result returned on failure.
 */
package com.example.guundi.core.util

data class ApkAnalysisResult(
    val permissions: List<String> = emptyList(),
    val signatureHash: String = "",
    val isSuspicious: Boolean = false,
    val riskReason: String? = null
)
