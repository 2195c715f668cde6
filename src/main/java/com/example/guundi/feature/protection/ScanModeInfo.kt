/*
 * Pairs a ScanMode with the label, description, duration text, icon and item strings shown for it.
 */
package com.example.guundi.feature.protection

import androidx.compose.ui.graphics.vector.ImageVector

data class ScanModeInfo(
    val mode: ScanMode,
    val label: String,
    val description: String,
    val duration: String,
    val icon: ImageVector,
    val items: List<String>
)
