/*
 * Holds two fixed composable lambdas for the profile screen: an untinted-description notifications
 * icon in textWhite and the bold white logout label.
 */
package com.example.guundi.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.guundi.ui.theme.TextWhite

object ProfileScreenContent {
    /**
     * The null contentDescription means accessibility services will not announce this icon.
     */
    internal var notificationsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Notifications,
            null,
            tint = TextWhite
        )
    }

    /**
     * Because this is a RowScope extension, it can only be invoked from a Row-scoped slot.
     */
    internal var logoutLabel: @Composable RowScope.() -> Unit = {
        Text(
            "DÉCONNEXION",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
