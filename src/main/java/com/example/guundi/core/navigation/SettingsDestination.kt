/*
 * Hosts the settings screen, passing the session manager through to it and wiring its two
 * navigation callbacks.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.feature.settings.SettingsScreen

/**
 * The session manager is only handed on to the screen, never called here.
 */
internal class SettingsDestination(
    private val sessionManager: SessionManager,
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Adding contacts pushes the setup route on top of settings, so Back from setup returns
        // here, while onBack pops settings itself.
        SettingsScreen(
            sessionManager = sessionManager,
            onAddContacts = {
                navController.navigate(Screen.SetupInit.route)
            },
            onBack = {
                navController.popBackStack()
            }
        )
    }
}
