/*
 * Immutable snapshot of a scan: progress, counts, detected threats, and finished or error state.
 */
package com.example.guundi.feature.scanner.util

import com.example.guundi.core.data.model.DetectedThreat

/**
 * Defaults describe an unstarted scan.
 */
data class ScanProgress(
    val currentFile: String = "",
    val progress: Float = 0f,
    val scannedCount: Int = 0,
    val threatsFound: Int = 0,
    val detectedThreats: List<DetectedThreat> = emptyList(),
    val isFinished: Boolean = false,
    val errorMessage: String? = null
)
