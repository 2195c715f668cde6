/*
 * Shows an alert built from the entry's type and description arguments, and leaving the alert
 * returns to a fresh home screen.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.alert.AlertScreen

internal class AlertDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The fixed fallback texts apply when the arguments bundle or either key is absent.
        val type = backStackEntry.arguments?.getString("type") ?: "Menace"
        val desc = backStackEntry.arguments?.getString("desc") ?: "Une activité suspecte a été détectée."
        
        AlertScreen(
            type = type,
            description = desc,
            onBack = {
                navController.navigate(Screen.Home.route) {
                    // Popping up to and including the old home entry before pushing home again
                    // drops the alert and everything above home, leaving a single home entry.
                    popUpTo(Screen.Home.route) { inclusive = true }
                }
            }
        )
    }
}
