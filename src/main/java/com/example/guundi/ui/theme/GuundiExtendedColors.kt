/*
 * Groups nine theme-dependent colors into one value so a whole palette can be provided and swapped
 * at once.
 */
package com.example.guundi.ui.theme

import androidx.compose.ui.graphics.Color

data class GuundiExtendedColors(
    val background: Color,
    val cardBackground: Color,
    val cardElevated: Color,
    val primaryDim: Color,
    val secondaryDim: Color,
    val dangerDim: Color,
    val text: Color,
    val secondaryText: Color,
    val divider: Color
)
