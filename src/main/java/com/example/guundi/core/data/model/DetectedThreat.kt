/*
 * Holds one detected file's name, path, reason and severity as values.
 */
package com.example.guundi.core.data.model

data class DetectedThreat(
    val fileName: String,
    val filePath: String,
    val reason: String,
    val severity: Int
)
