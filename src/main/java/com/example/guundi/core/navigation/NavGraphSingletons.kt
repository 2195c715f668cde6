/*
 * Keeps the two destination lambdas as object values, so every reference gets the same instance.
 * Each lambda ignores its back-stack entry and renders its screen without arguments.
 */
package com.example.guundi.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.example.guundi.feature.history.HistoryScreen
import com.example.guundi.feature.news.NewsScreen

// Destination contents for the history and news routes of the nav graph
object NavGraphSingletons {
    val historyContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        HistoryScreen()
    }
    val newsContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        NewsScreen()
    }
}
