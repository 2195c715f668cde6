/*
 * Wires the first setup step. Forward pushes the notifications permission step and back pops this
 * entry, with both callbacks remembered per controller.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.setup.SetupInitScreen

class SetupInitRoute(
    private val navController: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A plain push keeps this step on the stack, so going back from notifications lands here
        // again.
        val onNavigate = remember(navController) { {
            navController.navigate(Screen.PermNotifications.route)
        }}
        // Typed as () -> Unit so that popBackStack's Boolean result is discarded.
        val onBack = remember<() -> Unit>(navController) { {
            navController.popBackStack()
        }}
        SetupInitScreen(
            onNavigateToPerm = onNavigate,
            onNavigateBack = onBack
        )
    }
}
