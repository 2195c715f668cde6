/*
 * Turns the auth screen's three exits into navigation calls, each callback remembered per
 * controller so the screen gets the same lambda on every recomposition. The setup and trust-hub
 * exits replace the auth entry. Enterprise registration is pushed on top of it, so going back from
 * there returns to auth.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.auth.AuthScreen

class AuthRoute(
    private val navController: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on the controller, the lambda is rebuilt only when a different controller instance
        // is passed.
        val onSetupInit = remember(navController) { {
            navController.navigate(Screen.SetupInit.route) {
                // Inclusive pop removes auth itself, so the stack [Auth] becomes [SetupInit]
                // rather than [Auth, SetupInit].
                popUpTo(Screen.Auth.route) { inclusive = true }
            }
        }}
        val onTrustHub = remember(navController) { {
            navController.navigate(Screen.TrustHub.route) {
                popUpTo(Screen.Auth.route) { inclusive = true }
            }
        }}
        // No popUpTo here, so auth stays below registration.
        val onEnterpriseRegister = remember(navController) { {
            navController.navigate(Screen.EnterpriseRegister.route)
        }}
        AuthScreen(
            onNavigateToSetup = onSetupInit,
            onNavigateToTrustHub = onTrustHub,
            onNavigateToEnterpriseRegister = onEnterpriseRegister
        )
    }
}
