/*
 * Reads the scan mode from the back-stack arguments, shows the scanner with it, and on a result
 * replaces the scanner entry with the result screen.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.guundi.feature.protection.ScanMode
import com.example.guundi.feature.scanner.ScannerScreen

internal class NavGraphScannerContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing or unknown mode argument falls back to a quick scan.
        val modeName = backStackEntry.arguments?.getString("mode") ?: "QUICK"
        // valueOf matches only the exact constant name, so a lower-case "quick" also throws and
        // lands on the fallback below.
        val mode = try {
            ScanMode.valueOf(modeName)
        } catch (e: Exception) {
            ScanMode.QUICK
        }
        ScannerScreen(
            mode = mode,
            onResult = {
                navController.navigate(Screen.ScanResult.route) {
                    // Removing the scanner inclusively means back from the result screen skips the
                    // finished scan instead of restarting it.
                    popUpTo(Screen.Scanner.route) { inclusive = true }
                }
            },
        )
    }
}
