/*
 * Shows the about screen as a destination, and its back action pops this entry to reveal the
 * previous screen.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.profile.AboutGuundiScreen

internal class AboutGuundiDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Nothing from the back stack entry is used.
        AboutGuundiScreen(onBack = {
            navController.popBackStack()
        })
    }
}
