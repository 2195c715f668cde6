/*
 * Reports how many apps were checked and which package names matched.
 */
package com.example.guundi.core.util

data class InstalledAppScanResult(
    val scannedCount: Int,
    val threats: List<String>
)
