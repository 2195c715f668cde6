/*
 * History through MainActivity's "Historique" tab: a file scan and a dangerous link saved
 * by ScanHistoryManager are listed newest first, and "Effacer" empties the list. Also the rules of
 * ScanHistoryManager the list rests on: one entry per dangerous link within five minutes, at most
 * fifty entries, newest first.
 */
package com.example.guundi.feature.history

import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.MainActivity
import com.example.guundi.TestBackend
import com.example.guundi.core.data.local.manager.ScanHistoryManager
import com.example.guundi.core.data.model.DetectedThreat
import com.example.guundi.core.data.model.ScanResult
import com.example.guundi.startSignedIn
import com.example.guundi.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Writes entries directly through ScanHistoryManager, then reads them back through its scanHistory
 * flow or inspects them on screen. The link helper builds dangerous-link entries that differ only
 * in URL and time, so the limit test can tell exactly which saves were kept. The first test signs
 * in before saving so the history tab can be reached, and it builds the manager on the activity's
 * application context. The second test needs no UI and uses the test application context.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class HistoryTest {
    /**
     * Order 0 makes this the outer rule, so it is in effect before the activity rule launches
     * MainActivity.
     */
    @get:Rule(order = 0)
    val emptyStores = EmptySessionAndHistory()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Every field except url and the timestamp is fixed, so two calls with the same url differ
     * only in time, as the five-minute rule requires.
     */
    private fun link(url: String, at: Long) = ScanResult(
        timestamp = at, scannedFilesCount = 1, threatsFound = 1, mode = "LIEN WEB",
        entryType = "DANGEROUS_URL", url = url, verdict = "CRITIQUE", explanation = "Adresse IP connue pour l'hameçonnage.", score = 95
    )

    @Test
    fun historyListsAFileScanAndADangerousLinkAndEmptiesOnClear() {
        compose.startSignedIn()
        // Built on the activity's application context; the Historique tab then lists what is saved
        // here.
        val history = ScanHistoryManager(compose.activity.applicationContext)
        runBlocking {
            history.saveResult(ScanResult(
                timestamp = 1_000, scannedFilesCount = 120, threatsFound = 1, mode = "COMPLET",
                detectedThreats = listOf(DetectedThreat("facture.apk", "/sdcard/Download/facture.apk", "APK déguisé", 5))
            ))
            // Its larger timestamp means newest-first order puts the link above the file scan.
            history.saveResult(link("http://203.0.113.45/remboursement", 2_000))
        }
        compose.onNodeWithText("Historique").performClick()
        compose.waitForText("Analyse COMPLET")
        listOf("120 fichiers analysés", "1 menace(s) détectée(s)", "• facture.apk : APK déguisé", "Lien dangereux",
            "http://203.0.113.45/remboursement", "Verdict : CRITIQUE", "Score : 95/100", "Adresse IP connue pour l'hameçonnage.")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // The two top edges are compared in root coordinates: a smaller top means the link card is
        // drawn above the scan card, which means it is listed first.
        assertTrue(compose.onNodeWithText("Lien dangereux").getBoundsInRoot().top < compose.onNodeWithText("Analyse COMPLET").getBoundsInRoot().top)

        compose.onNodeWithText("Effacer").performClick()
        compose.waitForText("Aucune analyse dans l'historique")
        // Clearing also empties the stored list, not only the screen.
        runBlocking { assertEquals(emptyList<ScanResult>(), history.scanHistory.first()) }
    }

    @Test
    fun historyKeepsOneEntryPerDangerousLinkWithinFiveMinutesAndTheFiftyNewest() {
        val history = ScanHistoryManager(ApplicationProvider.getApplicationContext())
        runBlocking {
            // Times are in milliseconds and five minutes is 300 000. a.tk at 0 and a.tk at 400 000
            // are 400 000 apart, so both are saved.
            history.saveResult(link("http://a.tk/", 0))
            history.saveResult(link("http://a.tk/", 400_000))
            history.saveResult(link("http://b.tk/", 450_000))
            // This save comes 100 000 after a.tk at 400 000, inside the window, so only the newer
            // of the two remains. b.tk is a different URL and stays, giving 500 000, 450 000, 0.
            history.saveResult(link("http://a.tk/", 500_000))
            assertEquals(listOf(500_000L, 450_000L, 0L), history.scanHistory.first().map { it.timestamp })

            // Sixty scans with timestamps from 1 000 000 to 1 000 059; together with the three
            // link entries this makes 63, which is over the limit of fifty.
            repeat(60) { history.saveResult(ScanResult(timestamp = 1_000_000L + it, scannedFilesCount = it, threatsFound = 0, mode = "RAPIDE")) }
            val kept = history.scanHistory.first().map { it.timestamp }
            // Only the fifty newest remain, from 1 000 059 down to 1 000 010 (59 − 10 + 1 = 50),
            // so the ten oldest scans and all three link entries are dropped.
            assertEquals(50, kept.size)
            assertEquals(1_000_059L, kept.first())
            assertEquals(1_000_010L, kept.last())
        }
    }

    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
