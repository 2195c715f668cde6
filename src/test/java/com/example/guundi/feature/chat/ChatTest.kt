/*
 * Assistant chat through the app against the backend replacement: a greeting is answered without a
 * verdict badge, a scam message opens the alert screen with its verdict and its whole description
 * (the quoted link's slashes and question mark included) and keeps the verdict badge in its
 * level's colour, the conversation is still there when the screen is opened again (Room), and the
 * clear action empties it. With the backend stopped the error text shows and the message stays.
 */
package com.example.guundi.feature.chat

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.TestBackend
import com.example.guundi.colorOf
import com.example.guundi.core.util.AlertLevel
import com.example.guundi.launchHome
import com.example.guundi.stub.BackendStub
import com.example.guundi.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Drives one launched home through three helpers: openChat enters the assistant from home, send
 * types into the only editable field and presses the send button, and gone reports that no node
 * shows a given text. The first test runs against the shared stub prepared once per class in the
 * companion object. The second test points the base URL property at a stub that stops before any
 * message is sent, and restores the shared URL afterwards. The EmptySessionAndHistory rule (order
 * 0) wraps the compose rule (order 1).
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class ChatTest {
    /**
     * Order 0 makes this the outer rule, so it applies before the compose rule sets up and ends
     * after the compose rule tears down.
     */
    @get:Rule(order = 0)
    val emptyStores = EmptySessionAndHistory()

    /**
     * An empty compose rule launches no activity itself, so each test starts the app with
     * launchHome.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * The link's slashes and '?' let the alert check confirm that the description keeps them
     * intact, and the same string is later looked up verbatim in the restored conversation.
     */
    private val scam = "Vous avez gagné, envoyez votre code sur http://bit.ly/x?ref=sms"

    /**
     * The entry is scrolled to before the click because it may lie outside the visible part of
     * home, and the wait ensures that later input reaches the chat screen.
     */
    private fun openChat() {
        compose.onNodeWithText("Assistant GUUNDI").performScrollTo().performClick()
        compose.waitForText("Faites vérifier un message suspect")
    }

    private fun send(text: String) {
        // onNode fails when several nodes match, so this expects the chat to show exactly one
        // editable field.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("Envoyer").performClick()
    }

    /**
     * Looks in the merged tree for exact matches; it serves both as an assertion and as a
     * waitUntil condition.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test
    fun repliesAlertsKeepsAndClearsTheConversation() {
        compose.launchHome()
        openChat()
        send("Bonjour")
        compose.waitForText("Bonjour ! Envoyez-moi", substring = true)
        // Waiting for idle lets a badge belonging to the same reply be composed before its absence
        // is checked, otherwise the check could pass too early.
        compose.waitForIdle()
        assertTrue("a greeting gets no verdict badge", gone("FAIBLE"))

        send(scam)
        // The alert screen's return button shows that the scam reply moved the app to a different
        // screen.
        compose.waitForText("Retour à l'accueil")
        compose.onNodeWithText("CRITIQUE").assertExists()
        compose.onNodeWithText("Ce message présente des signes d'arnaque", substring = true).assertExists()
        // A substring match on the tail of the description, with the link inside parentheses, is
        // how the test checks that the whole description is shown.
        compose.onNodeWithText("(http://bit.ly/x?ref=sms) et ne communiquez aucun code.", substring = true).assertExists()

        compose.onNodeWithText("Retour à l'accueil").performClick()
        compose.waitForText("Accueil")
        // Reopening rebuilds the chat screen, so the earlier turns can only come from the stored
        // conversation.
        openChat()
        listOf("Bonjour", scam, "CRITIQUE").forEach { compose.waitForText(it) }
        // colorOf reads the colour drawn for the badge text, and the level's raw colour value is
        // wrapped in Color so the two can be compared.
        assertEquals("the badge takes its level's colour", Color(AlertLevel.CRITICAL.color), compose.colorOf("CRITIQUE"))
        compose.onNodeWithText("Bonjour ! Envoyez-moi", substring = true).assertExists()

        compose.onNodeWithContentDescription("Effacer la conversation").performClick()
        // Clearing may complete asynchronously, so the test polls for up to five seconds until all
        // three texts are gone.
        compose.waitUntil(5_000) { gone("Bonjour") && gone(scam) && gone("CRITIQUE") }
    }

    @Test
    fun unreachableBackendShowsTheErrorAndKeepsTheMessage() {
        // The shared stub's URL is kept so that finally can put it back for the tests that run
        // later in the same process.
        val backend = System.getProperty("guundi.api.base.url")
        // Port 0 lets the stub pick any free port, and once the stub stops, that address has
        // nothing listening on it.
        val stopped = BackendStub.start(0)
        System.setProperty("guundi.api.base.url", "http://127.0.0.1:${stopped.port()}/")
        try {
            // Home launches while the stub still answers, so only requests made after the stop
            // below meet a closed port.
            compose.launchHome()
            stopped.stop()
            openChat()
            send("Mon compte est bloqué")
            compose.waitForText("Le serveur Gũundi est injoignable. Vérifiez votre connexion.")
            // The sent text stays in the conversation even though sending it failed.
            compose.onNodeWithText("Mon compte est bloqué").assertExists()
        } finally {
            System.setProperty("guundi.api.base.url", backend)
        }
    }

    companion object {
        /**
         * Reading TestBackend.stub once before the class's tests puts its initialisation in place
         * before any app launch.
         */
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
