/*
 * Profile and settings through MainActivity and NavGraph: the profile shows the session's name and account type,
 * each of its entries (settings, news, privacy, help, about) opens its screen and back returns to
 * the profile, and the help screen's contact buttons do no harm on a device without a mail or
 * dialer app; the settings' dark mode switch turns the running app light and stays so after a
 * relaunch.
 */
package com.example.guundi.feature.profile

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.MainActivity
import com.example.guundi.TestBackend
import com.example.guundi.colorOf
import com.example.guundi.startSignedIn
import com.example.guundi.ui.theme.DarkTextColor
import com.example.guundi.ui.theme.LightTextColor
import com.example.guundi.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class ProfileSettingsTest {
    @get:Rule(order = 0)
    val emptyStores = EmptySessionAndHistory()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun openProfile() {
        compose.startSignedIn()
        compose.onNodeWithText("Profil").performClick()
        compose.waitForText("DÉCONNEXION")
    }

    @Test
    fun profileShowsTheSessionAndEachEntryOpensItsScreenAndBackReturns() {
        openProfile()
        compose.onNodeWithText("Awa Ouédraogo").assertExists()
        compose.onNodeWithText("Compte particulier").assertExists()
        listOf(
            "Réglages" to "Paramètres",
            "Actualités" to "Restez informé des dernières menaces",
            "Vie privée" to "Confidentialité",
            "Aide" to "Aide et support",
            "À propos" to "À propos de GUUNDI"
        ).forEach { (entry, title) ->
            compose.onNodeWithText(entry).performScrollTo().performClick()
            compose.waitForText(title)
            // On a device with no mail or dialer app, the contact buttons leave the help screen open.
            if (entry == "Aide") {
                shadowOf(compose.activity.application).checkActivities(true)
                listOf("Écrire par e-mail", "Appeler le premier numéro").forEach { compose.onNodeWithText(it).performClick() }
                compose.onNodeWithText(title).assertExists()
            }
            if (entry == "Actualités") compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
            else compose.onNodeWithContentDescription("Retour").performClick()
            compose.waitUntil(15_000) { has("Compte particulier") && !has(title) }
        }
    }

    @Test
    fun darkModeSwitchTurnsTheAppLightAndSurvivesARelaunch() {
        runBlocking { compose.activity.sessionManager.setDarkMode(true) }
        openProfile()
        compose.onNodeWithText("Réglages").performScrollTo().performClick()
        compose.waitForText("Paramètres")
        assertEquals(DarkTextColor, compose.colorOf("Paramètres"))

        compose.onNodeWithTag("switch_dark_mode").performClick()
        compose.waitUntil(15_000) { compose.colorOf("Paramètres") == LightTextColor }
        compose.onNodeWithTag("switch_dark_mode").assertIsOff()
        runBlocking { assertEquals(false, compose.activity.sessionManager.darkMode.first()) }

        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Bonjour, Awa Ouédraogo")
            compose.waitUntil(15_000) { compose.colorOf("Bonjour, Awa Ouédraogo") == LightTextColor }
        }
    }

    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
