/*
 * Wires the last permission step. Forward pushes the setup success destination and back pops to
 * the scan step.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.setup.PermPhishingScreen

class PermPhishingRoute(
    private val navController: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Without popUpTo, all the setup steps stay on the stack beneath success, for example
        // [SetupInit, PermNotifications, PermScan, PermPhishing, SetupSuccess].
        val onNavigate = remember(navController) { {
            navController.navigate(Screen.SetupSuccess.route)
        }}
        // The explicit () -> Unit type makes the lambda discard popBackStack's Boolean result.
        val onBack = remember<() -> Unit>(navController) { {
            navController.popBackStack()
        }}
        PermPhishingScreen(
            onNavigateToSuccess = onNavigate,
            onNavigateBack = onBack
        )
    }
}
