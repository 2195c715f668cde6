/*
 * Wires the scan permission step. Forward pushes the phishing permission step and back pops to the
 * notifications step beneath it.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.setup.PermScanScreen

class PermScanRoute(
    private val navController: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Plain push: this entry stays below phishing, so going back from phishing returns to
        // scan.
        val onNavigate = remember(navController) { {
            navController.navigate(Screen.PermPhishing.route)
        }}
        // Typed as () -> Unit so that popBackStack's Boolean result is dropped.
        val onBack = remember<() -> Unit>(navController) { {
            navController.popBackStack()
        }}
        PermScanScreen(
            onNavigateToPhishing = onNavigate,
            onNavigateBack = onBack
        )
    }
}
