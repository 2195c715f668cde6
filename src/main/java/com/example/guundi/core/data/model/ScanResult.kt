/*
 * One scan outcome. By default it is a file scan with no URL, verdict, explanation or score set.
 * Its id reads the clock, so results created within one millisecond share an id.
 */
package com.example.guundi.core.data.model

data class ScanResult(
    val id: Long = System.currentTimeMillis(),
    val timestamp: Long = System.currentTimeMillis(),
    val scannedFilesCount: Int,
    val threatsFound: Int,
    val mode: String,
    val detectedThreats: List<DetectedThreat> = emptyList(),
    val entryType: String = "FILE_SCAN",
    val url: String? = null,
    val verdict: String? = null,
    val explanation: String? = null,
    val score: Int? = null
)
