/*
 * Shows the details of the offer whose id comes from the entry's arguments, and pops back to the
 * previous screen on back.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.trusthub.OfferDetailsScreen

internal class OfferDetailsDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing bundle gives id 0, the same value getLong returns for a missing key.
        val offerId = backStackEntry.arguments?.getLong("offerId") ?: 0L
        OfferDetailsScreen(
            offerId = offerId,
            onBack = {
                navController.popBackStack()
            }
        )
    }
}
