/*
 * Renders the onboarding screen as a navigation destination and, once onboarding finishes, moves
 * on to the auth route.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.onboarding.OnboardingScreen

internal class OnboardingDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        OnboardingScreen(onFinished = {
            navController.navigate(Screen.Auth.route) {
                // Removing the onboarding entry itself from the back stack stops Back on the auth
                // screen from returning to onboarding.
                popUpTo(Screen.Onboarding.route) { inclusive = true }
            }
        })
    }
}
