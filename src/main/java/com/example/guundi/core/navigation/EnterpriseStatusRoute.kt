/*
 * Gives the enterprise status screen a single exit, which leads back to a fresh auth entry.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.auth.enterprise.EnterpriseStatusScreen

class EnterpriseStatusRoute(
    private val navController: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onDone = remember(navController) { {
            navController.navigate(Screen.Auth.route) {
                // Popping up to auth inclusively clears it and everything above before the new
                // auth is pushed, so [Auth, EnterpriseRegister, EnterpriseStatus] becomes [Auth].
                popUpTo(Screen.Auth.route) { inclusive = true }
            }
        }}
        EnterpriseStatusScreen(onBackToLogin = onDone)
    }
}
