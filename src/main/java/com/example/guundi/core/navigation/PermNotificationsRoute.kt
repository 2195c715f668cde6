/*
 * Places the notifications permission step between setup start and the scan permission step,
 * pushing forward and popping back.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.setup.PermNotificationsScreen

class PermNotificationsRoute(
    private val navController: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Pushing without popUpTo grows the stack, for example to [SetupInit, PermNotifications,
        // PermScan], so each back press retraces one step.
        val onNavigate = remember(navController) { {
            navController.navigate(Screen.PermScan.route)
        }}
        // The explicit () -> Unit type stops the lambda from returning popBackStack's Boolean.
        val onBack = remember<() -> Unit>(navController) { {
            navController.popBackStack()
        }}
        PermNotificationsScreen(
            onNavigateToScan = onNavigate,
            onNavigateBack = onBack
        )
    }
}
