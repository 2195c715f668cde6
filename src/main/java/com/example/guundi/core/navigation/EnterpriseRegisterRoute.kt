/*
 * Connects the enterprise registration screen to the graph. Forward pushes the status destination
 * and back pops this entry, with both callbacks remembered per controller.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.auth.enterprise.EnterpriseRegisterScreen

class EnterpriseRegisterRoute(
    private val navController: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A plain push keeps registration underneath status on the stack.
        val onNavigate = remember(navController) { {
            navController.navigate(Screen.EnterpriseStatus.route)
        }}
        // The explicit () -> Unit type argument makes the lambda drop the Boolean that
        // popBackStack returns.
        val onBack = remember<() -> Unit>(navController) { {
            navController.popBackStack()
        }}
        EnterpriseRegisterScreen(
            onNavigateToStatus = onNavigate,
            onNavigateBack = onBack
        )
    }
}
