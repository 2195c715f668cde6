/*
 * Defines the closed set of navigation destinations as singleton objects of a sealed class, each
 * carrying the route string used to reach it, so a when over Screen can be exhaustive.
 */
package com.example.guundi.core.navigation

sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Onboarding : Screen("onboarding")
    object Auth : Screen("auth")
    object Home : Screen("home")
    object SetupInit : Screen("setup_init")
    object PermNotifications : Screen("perm_notifications")
    object PermPhishing : Screen("perm_phishing")
    object PermScan : Screen("perm_scan")
    object SetupSuccess : Screen("setup_success")
    object Profile : Screen("profile")
    object EnterpriseStatus : Screen("enterprise_status")
    object EnterpriseRegister : Screen("enterprise_reg")
    /**
     * Braces mark a path argument; createRoute fills the template, so createRoute(42) yields
     * offer_details/42.
     */
    object OfferDetails : Screen("offer_details/{offerId}") {
        fun createRoute(offerId: Long) = "offer_details/$offerId"
    }
    object History : Screen("history")
    /**
     * The {mode} segment must be substituted by the caller, since this object offers no builder
     * for it.
     */
    object Scanner : Screen("scanner/{mode}")
    object ScanResult : Screen("scan_result")
    object Alert : Screen("alert/{type}/{desc}")

    object Privacy : Screen("privacy")
    object HelpSupport : Screen("help_support")
    object TrustHub : Screen("trusthub")
    object News : Screen("news")
    object Chat : Screen("chat")
    object Settings : Screen("settings")
    object About : Screen("about_guundi")
    object Protection : Screen("protection")
    object Phishing : Screen("phishing")
    object Malware : Screen("malware")
}
