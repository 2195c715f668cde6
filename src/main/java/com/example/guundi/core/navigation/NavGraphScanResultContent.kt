/*
 * Shows the scan result and, when done, returns to a fresh home screen.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.guundi.feature.scanner.ScanResultScreen

internal class NavGraphScanResultContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        ScanResultScreen(
            onDone = {
                navController.navigate(Screen.Home.route) {
                    // Popping up to and including the existing home before pushing a new one drops
                    // the scan flow, so home ends up on top with no scanner or result entries
                    // above it.
                    popUpTo(Screen.Home.route) { inclusive = true }
                }
            },
        )
    }
}
