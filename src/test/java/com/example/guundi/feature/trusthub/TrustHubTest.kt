/*
 * Trust hub: a visitor sees the backend replacement's offers, narrows them by kind, opens
 * one's details, gets the 404 text for an unknown id and is led to sign-in; a pending enterprise
 * can't publish and is told why, and once validated publishes an offer under the chosen tab's kind
 * that joins that tab's list with the success banner, then signs out.
 */
package com.example.guundi.feature.trusthub

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.TestBackend
import com.example.guundi.core.navigation.Screen
import com.example.guundi.openGraph
import com.example.guundi.stubData
import com.example.guundi.stubPost
import com.example.guundi.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Drives the trust hub graph through openGraph on a 400 by 2000 dp screen; the expected offers
 * come from stubData("trust_offers.json").
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class TrustHubTest {
    @get:Rule(order = 0)
    val emptyStores = EmptySessionAndHistory()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Scrolls the list tagged trusthub_list until a node matching the text or matcher is shown, so
     * later steps can click or assert on it.
     */
    private fun scrollTo(text: String) = scrollTo(hasText(text))
    private fun scrollTo(node: SemanticsMatcher) = compose.onNodeWithTag("trusthub_list").performScrollToNode(node)

    @Test
    fun visitorBrowsesOffersByKindOpensOneAndIsLedToSignIn() {
        // The activity is not needed here; nav is the controller used to check and change the
        // route.
        val (_, nav) = compose.openGraph(Screen.TrustHub.route)
        val offers = stubData("trust_offers.json")
        compose.waitForText(offers.first()["title"].asString)
        // Every offer title of the data file must be reachable by scrolling.
        offers.forEach { scrollTo(it["title"].asString) }

        scrollTo("FORMATION")
        compose.onNodeWithText("FORMATION").performClick()
        // With the FORMATION tab chosen, each card of that kind is present and every card of
        // another kind is gone.
        offers.forEach {
            val card = compose.onNodeWithText(it["title"].asString)
            if (it["offer_kind"].asString == "FORMATION") card.assertExists() else card.assertDoesNotExist()
        }
        // single fails unless the data file holds exactly one FORMATION offer.
        val training = offers.single { it["offer_kind"].asString == "FORMATION" }
        compose.onNodeWithText(training["title"].asString).performClick()
        compose.waitForText(training["description"].asString)
        compose.onNodeWithText(training["official_url"].asString).assertExists()
        compose.onNodeWithText(training["contact_email"].asString).assertExists()

        // Back from the details to the list, where a visitor is shown Se connecter, which must
        // lead to the Auth route.
        compose.onNodeWithContentDescription("Retour").performClick()
        compose.waitForText("Se connecter")
        compose.onNodeWithText("Se connecter").performClick()
        compose.waitUntil { nav.currentDestination?.route == Screen.Auth.route }

        // A large id no listed offer is expected to have, opened directly by route, must show the
        // unavailable text.
        compose.runOnUiThread { nav.navigate(Screen.OfferDetails.createRoute(999_999)) }
        compose.waitForText("Cette publication n’est plus disponible.")
    }

    @Test
    fun pendingEnterpriseCannotPublishUntilValidated() {
        // nanoTime makes the e-mail new on each run, so registration never meets an address
        // already taken.
        val email = "rh${System.nanoTime()}@example.org"
        stubPost(
            "enterprises/register",
            """{"organization_name":"Cyber Faso","organization_email":"$email","organization_phone":"+22670000000","password":"motdepasse1"}"""
        )
        // The login answer is handed to openGraph, which opens the hub signed in as this
        // enterprise.
        val login = stubPost("auth/login", """{"email":"$email","password":"motdepasse1"}""")
        val (activity, nav) = compose.openGraph(Screen.TrustHub.route, login)
        compose.waitForText("Cyber Faso")
        // Still pending: the hub explains why and shows no publish button.
        compose.onNodeWithText("Validation en attente").assertExists()
        compose.onNodeWithText("Votre organisation doit être validée par nos administrateurs avant de publier des offres.").assertExists()
        compose.onNodeWithText("Publier cette offre").assertDoesNotExist()

        // Validated directly on the backend replacement, then the hub route replaces itself
        // (popUpTo inclusive) so the screen loads the status again.
        TestBackend.stub.validateEnterprise(email)
        compose.runOnUiThread { nav.navigate(Screen.TrustHub.route) { popUpTo(Screen.TrustHub.route) { inclusive = true } } }
        compose.waitForText("Organisation validée")
        // The offer kind follows the chosen tab: INFORMATION before any choice, EMPLOI once that
        // tab is clicked.
        compose.onNodeWithText("Type de l'offre : INFORMATION (onglet choisi ci-dessous)").assertExists()
        scrollTo("EMPLOI")
        compose.onNodeWithText("EMPLOI").performClick()
        compose.onNodeWithText("Type de l'offre : EMPLOI (onglet choisi ci-dessous)").assertExists()
        // Each field is found by its label together with a text-input action, after scrolling it
        // into view, and filled with its value.
        mapOf(
            "제목" to "Stage en cybersécurité", "설명" to "Six mois au sein de notre équipe de réponse aux incidents.",
            "카테고리" to "Stage", "레벨 (LV1/LV2/LV3)" to "LV2", "연락 방법 (최소 1개)" to "rh@cyberfaso.example",
        ).forEach { (label, text) ->
            scrollTo(label)
            compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)
        }
        scrollTo("Publier cette offre")
        compose.onNodeWithText("Publier cette offre").performClick()
        compose.waitForText("Votre offre est maintenant publiée dans le Hub.")
        // Shown under the EMPLOI tab, which is still chosen.
        scrollTo(hasText("Stage en cybersécurité") and !hasSetTextAction())

        scrollTo("Se déconnecter")
        compose.onNodeWithText("Se déconnecter").performClick()
        compose.waitUntil { nav.currentDestination?.route == Screen.Auth.route }
        // Signing out must return to Auth and leave the activity's session with no token.
        assertNull(runBlocking { activity.sessionManager.token.first() })
    }

    /**
     * Touching TestBackend.stub initialises that object before any test of the class.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
