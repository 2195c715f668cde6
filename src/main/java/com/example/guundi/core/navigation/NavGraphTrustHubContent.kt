/*
 * Shows the trust hub with the shared session manager; an offer click pushes its details route
 * built from the offer id, while sign-in swaps the hub for the auth screen.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.feature.trusthub.TrustHubScreen

internal class NavGraphTrustHubContent(
    private val sessionManager: SessionManager,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        TrustHubScreen(
            sessionManager = sessionManager,
            onOfferClick = { offerId: Long ->
                navController.navigate(Screen.OfferDetails.createRoute(offerId))
            },
            onSignIn = {
                navController.navigate(Screen.Auth.route) {
                    // The hub is popped inclusively, so back from auth does not return to it;
                    // reaching the hub again needs a new navigation.
                    popUpTo(Screen.TrustHub.route) { inclusive = true }
                }
            },
        )
    }
}
