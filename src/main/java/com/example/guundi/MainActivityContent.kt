/*
 * Builds the app's main screen around one NavController that the bottom bar and NavGraph share. It
 * observes the update view model's state and the session's account type. On first composition it
 * passes a settings launcher to collectUpdateEvents, and the launcher's result goes back to the
 * update view model. The account type picks which tabs exist, and the current route decides
 * whether the bar shows. The activity's pending route and the bar's visibility go to
 * handlePendingRoute whenever either changes.
 */
package com.example.guundi

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import com.example.guundi.core.navigation.BottomBarScreen
import com.example.guundi.core.navigation.NavGraph
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.CardBackground
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite

class MainActivityContent(private val activity: MainActivity) {

    @Composable
    operator fun invoke() {
        // Collected as Compose state, so each new update state recomposes this screen and the
        // dialog at the end.
        val updateState by activity.updateViewModel.state.collectAsState()

        // Returns from the "install unknown apps" settings screen
        val installPermissionLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult()
        ) {
            // The callback ignores the activity result code and checks the permission itself once
            // the user comes back from settings.
            if (activity.packageManager.canRequestPackageInstalls()) {
                activity.updateViewModel.continueInstallation()
            } else {
                activity.updateViewModel.installPermissionDenied()
            }
        }

        // Keyed on Unit, so it runs once when this content enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            collectUpdateEvents(activity, installPermissionLauncher)
        }

        val navController = rememberNavController()
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        val currentDestination = navBackStackEntry?.destination
        // With initial = null, the first frames use the five-tab list until the real account type
        // arrives.
        val currentAccountType by activity.sessionManager.accountType.collectAsState(initial = null)
        // Enterprise accounts only get the hub tab
        val items = if (currentAccountType == "ENTERPRISE") {
            listOf(BottomBarScreen.Hub)
        } else {
            listOf(
                BottomBarScreen.Home,
                BottomBarScreen.Protection,
                BottomBarScreen.History,
                BottomBarScreen.Hub,
                BottomBarScreen.Profile
            )
        }

        // A route missing from items hides the bar, e.g. Home for an ENTERPRISE account whose list
        // holds only Hub. A null destination also hides it.
        val showBottomBar = items.any { it.route == currentDestination?.route }

        // Read during composition so that its current value becomes a key of the effect below.
        val pendingRouteValue = activity.pendingRoute.value
        // Restarts when either key changes; currentDestination is the value captured from this
        // composition, but it is not a key.
        LaunchedEffect(pendingRouteValue, showBottomBar) {
            handlePendingRoute(pendingRouteValue, showBottomBar, activity, currentDestination, navController)
        }

        Scaffold(
            modifier = Modifier.fillMaxSize(),
            bottomBar = {
                if (showBottomBar) {
                    NavigationBar(
                        modifier = Modifier.heightIn(min = 64.dp),
                        containerColor = CardBackground,
                        tonalElevation = 8.dp,
                        windowInsets = NavigationBarDefaults.windowInsets
                    ) {
                        items.forEach { screen ->
                            val selected =
                                currentDestination?.hierarchy?.any { it.route == screen.route } == true
                            NavigationBarItem(
                                selected = selected,
                                onClick = {
                                    navController.navigate(screen.route) {
                                        // Popping back to the start destination keeps one copy of
                                        // each tab on the back stack, and saveState stores the
                                        // state of the entries it pops.
                                        popUpTo(navController.graph.findStartDestination().id) {
                                            saveState = true
                                        }
                                        // Prevents a second copy of the current tab when it is
                                        // tapped again; restoreState then brings back what
                                        // saveState kept for the target tab.
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                },
                                icon = {
                                    BottomBarIcon(screen)
                                },
                                label = {
                                    BottomBarLabel(screen, selected)
                                },
                                colors = NavigationBarItemDefaults.colors(
                                    selectedIconColor = Primary,
                                    selectedTextColor = Primary,
                                    indicatorColor = Color.Transparent,
                                    unselectedIconColor = TextWhite,
                                    unselectedTextColor = SecondaryText
                                )
                            )
                        }
                    }
                }
            },
            containerColor = Background
        ) { innerPadding ->
            NavGraph(
                navController = navController,
                innerPadding = innerPadding,
                sessionManager = activity.sessionManager
            )
        }

        // Given the current update state and the view model's handlers by method reference.
        AppUpdateDialog(
            state = updateState,
            onDownload = activity.updateViewModel::download,
            onDismiss = activity.updateViewModel::dismiss,
            onRetry = activity.updateViewModel::retry
        )
    }
}
