/*
 * Defines one reusable row-scoped composable that renders the bold finish-configuration label as
 * text.
 */
package com.example.guundi.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val finishSetupLabel: @Composable (RowScope.() -> Unit) = { Text("TERMINER LA CONFIGURATION", fontWeight = FontWeight.Bold) }
