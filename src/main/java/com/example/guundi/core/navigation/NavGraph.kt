/*
 * The app's navigation graph on the controller that MainActivityContent shares with the bottom
 * bar. Splash comes first and routes by the stored session; every other route of Screen that has
 * a destination in this package is registered here, with the argument types its destination reads.
 */
package com.example.guundi.core.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.feature.splash.SplashScreen

/**
 * Builds every destination holder once, then registers one composable per route; the holders carry
 * the navController, and four of them also carry the sessionManager they read or navigate with.
 */
@Composable
fun NavGraph(
    navController: NavHostController,
    innerPadding: PaddingValues,
    sessionManager: SessionManager
) {
    // Leaving the splash removes it from the back stack, so back never returns to it.
    fun leaveSplash(route: String) = navController.navigate(route) {
        popUpTo(Screen.Splash.route) { inclusive = true }
    }
    // Keyed on navController: recomposition reuses each holder, and a new controller rebuilds all
    // of them.
    val onboarding = remember(navController) { OnboardingDestination(navController) }
    val auth = remember(navController) { AuthRoute(navController) }
    val enterpriseRegister = remember(navController) { EnterpriseRegisterRoute(navController) }
    val enterpriseStatus = remember(navController) { EnterpriseStatusRoute(navController) }
    val home = remember(navController) { NavGraphHomeContent(navController) }
    val setupInit = remember(navController) { SetupInitRoute(navController) }
    val permNotifications = remember(navController) { PermNotificationsRoute(navController) }
    val permScan = remember(navController) { PermScanRoute(navController) }
    val permPhishing = remember(navController) { PermPhishingRoute(navController) }
    // Holders that need the session receive sessionManager when first built; it is not part of the
    // remember key.
    val setupSuccess = remember(navController) { SetupSuccessDestination(sessionManager, navController) }
    val protection = remember(navController) { NavGraphProtectionContent(navController) }
    val scanner = remember(navController) { NavGraphScannerContent(navController) }
    val scanResult = remember(navController) { NavGraphScanResultContent(navController) }
    val profile = remember(navController) { NavGraphProfileContent(sessionManager, navController) }
    val settings = remember(navController) { SettingsDestination(sessionManager, navController) }
    val privacy = remember(navController) { PrivacyDestination(navController) }
    val helpSupport = remember(navController) { HelpSupportDestination(navController) }
    val about = remember(navController) { AboutGuundiDestination(navController) }
    val trustHub = remember(navController) { NavGraphTrustHubContent(sessionManager, navController) }
    val offerDetails = remember(navController) { OfferDetailsDestination(navController) }
    val chat = remember(navController) { ChatDestination(navController) }
    val alert = remember(navController) { AlertDestination(navController) }

    // The padding is applied to the whole host, so every destination is laid out inside
    // innerPadding.
    NavHost(
        navController = navController,
        startDestination = Screen.Splash.route,
        modifier = Modifier.padding(innerPadding)
    ) {
        composable(Screen.Splash.route) {
            // SplashScreen calls one of its four callbacks, and each goes through leaveSplash, so
            // whichever route follows becomes the bottom of the back stack.
            SplashScreen(
                sessionManager = sessionManager,
                onNavigateToOnboarding = { leaveSplash(Screen.Onboarding.route) },
                onNavigateToHome = { leaveSplash(Screen.Home.route) },
                onNavigateToProtectionSetup = { leaveSplash(Screen.SetupInit.route) },
                onNavigateToEnterpriseHome = { leaveSplash(Screen.TrustHub.route) }
            )
        }
        // with(onboarding) brings the holder's member extension invoke into scope, so it runs with
        // this composable's AnimatedContentScope as its receiver.
        composable(Screen.Onboarding.route) { with(onboarding) { invoke(it) } }
        // auth and the holders called the same way below take the AnimatedContentScope as an
        // explicit first argument, along with the back-stack entry.
        composable(Screen.Auth.route) { auth(this, it) }
        composable(Screen.EnterpriseRegister.route) { enterpriseRegister(this, it) }
        composable(Screen.EnterpriseStatus.route) { enterpriseStatus(this, it) }
        composable(Screen.Home.route) { home(this, it) }
        composable(Screen.SetupInit.route) { setupInit(this, it) }
        composable(Screen.PermNotifications.route) { permNotifications(this, it) }
        composable(Screen.PermScan.route) { permScan(this, it) }
        composable(Screen.PermPhishing.route) { permPhishing(this, it) }
        composable(Screen.SetupSuccess.route) { with(setupSuccess) { invoke(it) } }
        composable(Screen.Protection.route) { protection(this, it) }
        // mode is declared as a string argument, so the scanner destination reads it from the
        // back-stack entry as a String.
        composable(
            Screen.Scanner.route,
            arguments = listOf(navArgument("mode") { type = NavType.StringType })
        ) { scanner(this, it) }
        composable(Screen.ScanResult.route) { scanResult(this, it) }
        // History and News take ready-made content lambdas from NavGraphSingletons instead of a
        // holder built here.
        composable(Screen.History.route, content = NavGraphSingletons.historyContent)
        composable(Screen.News.route, content = NavGraphSingletons.newsContent)
        composable(Screen.Profile.route) { profile(this, it) }
        composable(Screen.Settings.route) { with(settings) { invoke(it) } }
        composable(Screen.Privacy.route) { with(privacy) { invoke(it) } }
        composable(Screen.HelpSupport.route) { with(helpSupport) { invoke(it) } }
        composable(Screen.About.route) { with(about) { invoke(it) } }
        composable(Screen.TrustHub.route) { trustHub(this, it) }
        // offerId is parsed as a Long, so a route navigated to must carry a number in that slot.
        composable(
            Screen.OfferDetails.route,
            arguments = listOf(navArgument("offerId") { type = NavType.LongType })
        ) { with(offerDetails) { invoke(it) } }
        composable(Screen.Chat.route) { with(chat) { invoke(it) } }
        // type and desc are both strings and reach the alert destination through its back-stack
        // entry.
        composable(
            Screen.Alert.route,
            arguments = listOf(
                navArgument("type") { type = NavType.StringType },
                navArgument("desc") { type = NavType.StringType }
            )
        ) { with(alert) { invoke(it) } }
    }
}
