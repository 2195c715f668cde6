/*
 * Defines the fixed set of bottom navigation tabs, each pairing a route taken from Screen with a
 * French label and a Material icon. Because the class is sealed, these five objects are the only
 * tabs, and a when over them can be exhaustive.
 */
package com.example.guundi.core.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Shield
import androidx.compose.ui.graphics.vector.ImageVector

sealed class BottomBarScreen(
    val route: String,
    val title: String,
    val icon: ImageVector
) {
    object Home : BottomBarScreen(
        route = Screen.Home.route,
        title = "Accueil",
        icon = Icons.Default.Home
    )

    object Protection : BottomBarScreen(
        route = Screen.Protection.route,
        title = "Protection",
        icon = Icons.Default.Shield
    )

    object History : BottomBarScreen(
        route = Screen.History.route,
        title = "Historique",
        icon = Icons.Default.History
    )

    /**
     * This tab uses the TrustHub route, so its route differs from its object name.
     */
    object Hub : BottomBarScreen(
        route = Screen.TrustHub.route,
        title = "Hub",
        icon = Icons.Default.Business
    )

    object Profile : BottomBarScreen(
        route = Screen.Profile.route,
        title = "Profil",
        icon = Icons.Default.Person
    )
}
