/*
 * Shows the privacy screen as a destination whose back action pops the back stack, returning to
 * whichever screen opened it.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.profile.PrivacyScreen

internal class PrivacyDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The back stack entry is not used here.
        PrivacyScreen(onBack = {
            navController.popBackStack()
        })
    }
}
