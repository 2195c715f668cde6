/*
 * Renders the home screen and turns each of its three callbacks into a plain push onto the shared
 * controller, so back returns to home.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.guundi.feature.home.HomeScreen

/**
 * Home destination, with entry points to News, the chat assistant and defense setup.
 */
internal class NavGraphHomeContent(
    private val navController: NavHostController,
) {
    /**
     * The parameters match a destination content lambda's animation scope and back-stack entry;
     * neither is read here.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        HomeScreen(
            onOpenNews = { navController.navigate(Screen.News.route) },
            onOpenAI = { navController.navigate(Screen.Chat.route) },
            onEnableDefense = { navController.navigate(Screen.SetupInit.route) },
        )
    }
}
