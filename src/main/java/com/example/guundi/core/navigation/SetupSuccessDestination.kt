/*
 * Shows the end of the setup flow, handing the session manager to the screen, and once the
 * protections are on replaces the whole back stack with a single home entry.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.feature.setup.SetupSuccessScreen

internal class SetupSuccessDestination(
    private val sessionManager: SessionManager,
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        SetupSuccessScreen(
            sessionManager = sessionManager,
            onFinish = {
                navController.navigate(Screen.Home.route) {
                    // The setup steps may sit on home, on settings or alone after the splash;
                    // popping the whole graph leaves home as the only entry in every case.
                    popUpTo(navController.graph.id) { inclusive = true }
                }
            }
        )
    }
}
