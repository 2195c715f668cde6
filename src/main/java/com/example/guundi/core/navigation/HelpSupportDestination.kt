/*
 * Shows the help and support screen as a destination, and its back callback pops the back stack to
 * the screen that opened it.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.profile.HelpSupportScreen

internal class HelpSupportDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // No route arguments are read from the entry.
        HelpSupportScreen(onBack = {
            navController.popBackStack()
        })
    }
}
