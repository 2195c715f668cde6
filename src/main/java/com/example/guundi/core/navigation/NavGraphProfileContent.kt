/*
 * Shows the profile with the shared session manager and maps each menu callback to a plain push of
 * its destination, so back from any of them returns to profile.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.feature.profile.ProfileScreen

internal class NavGraphProfileContent(
    private val sessionManager: SessionManager,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        ProfileScreen(
            sessionManager = sessionManager,
            onSettings = { navController.navigate(Screen.Settings.route) },
            onOpenNews = { navController.navigate(Screen.News.route) },
            onPrivacy = { navController.navigate(Screen.Privacy.route) },
            onHelpSupport = { navController.navigate(Screen.HelpSupport.route) },
            onAbout = { navController.navigate(Screen.About.route) },
            onSignOut = {
                navController.navigate(Screen.Auth.route) {
                    // Sign-out pops everything up to and including home before pushing auth, so
                    // home, profile and anything stacked above them are removed and back from auth
                    // cannot reach them.
                    popUpTo(Screen.Home.route) { inclusive = true }
                }
            },
        )
    }
}
