/*
 * Renders the protection screen and routes a chosen scan mode to the scanner by putting the enum
 * name in the route path, for example QUICK becomes "scanner/QUICK".
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.guundi.feature.protection.ProtectionScreen
import com.example.guundi.feature.protection.ScanMode

internal class NavGraphProtectionContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        // The mode travels as its exact constant name so the scanner can rebuild it with valueOf;
        // renaming a constant changes the route text.
        ProtectionScreen(
            onScan = { mode: ScanMode -> navController.navigate("scanner/${mode.name}") },
            onSetup = { navController.navigate(Screen.SetupInit.route) },
        )
    }
}
