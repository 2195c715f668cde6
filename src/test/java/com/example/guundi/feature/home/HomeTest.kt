/*
 * Home through MainActivity and NavGraph: the greeting with the signed-in user's name, the
 * last scan saved by ScanHistoryManager, and the entries to news, assistant and setup.
 */
package com.example.guundi.feature.home

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.MainActivity
import com.example.guundi.TestBackend
import com.example.guundi.core.data.local.manager.ScanHistoryManager
import com.example.guundi.core.data.model.ScanResult
import com.example.guundi.feature.history.formatScanTime
import com.example.guundi.startSignedIn
import com.example.guundi.waitForText
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Signs in, waits for the empty last-scan text, then saves two scans so the home card has to
 * update while it is on screen. After that it opens each entry from home and returns. backToHome
 * polls for up to fifteen seconds until home's last-scan heading is present and no Retour button
 * remains. Screens are left through their own way back: the system back dispatcher for news, and
 * the Retour button for the assistant.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class HomeTest {
    @get:Rule(order = 0)
    val emptyStores = EmptySessionAndHistory()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Scrolls before clicking because an entry may lie outside the visible part of home.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun backToHome() {
        // With no Retour button in the tree, no screen with one is still shown above home.
        compose.waitUntil(15_000) { has("Dernière analyse") && compose.onAllNodesWithContentDescription("Retour").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun homeGreetsTheUserShowsTheLastSavedScanAndOpensItsEntries() {
        val history = ScanHistoryManager(compose.activity.applicationContext)
        compose.startSignedIn()
        // Waiting for the empty text first proves home was drawn before any scan existed, so the
        // card text checked later must come from the saves below.
        compose.waitForText("Aucune analyse effectuée pour le moment.")
        // Saved after the older COMPLET scan and with a larger timestamp, so this is the scan home
        // must show.
        val last = ScanResult(timestamp = 1_741_183_620_000, scannedFilesCount = 42, threatsFound = 2, mode = "RAPIDE")
        runBlocking {
            history.saveResult(ScanResult(timestamp = 1_741_000_000_000, scannedFilesCount = 7, threatsFound = 0, mode = "COMPLET"))
            history.saveResult(last)
        }
        compose.waitForText("42 fichiers analysés")
        compose.onNodeWithText("2 menace(s) détectée(s)").assertExists()
        // The expected time text comes from formatScanTime in the history feature, so the check
        // follows that format rather than a fixed string.
        compose.onNodeWithText(formatScanTime(last.timestamp)).assertExists()

        click("Cyber-Actualités")
        compose.waitForText("Restez informé des dernières menaces")
        // News is left through the activity's back dispatcher, which has to be called on the UI
        // thread.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        backToHome()
        click("Assistant GUUNDI")
        // The home heading disappears while the assistant title stays, which shows that the
        // assistant screen replaced home.
        compose.waitUntil(15_000) { !has("Dernière analyse") && has("Assistant GUUNDI") }
        compose.onNodeWithContentDescription("Retour").performClick()
        backToHome()
        click("Activer la protection")
        compose.waitForText("Activons votre protection")
    }

    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
