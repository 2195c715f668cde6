/*
 * Onboarding and sign-in through MainActivity, NavGraph and the backend replacement: onboarding then the
 * sign-in screen; public registration; the public form's errors (wrong password, Google's blank
 * client id); enterprise registration, pending screen, then log-in once validated (hub tab only);
 * sign-out from the profile and a restart. Also the mapping of backend failures to French texts.
 */
package com.example.guundi.feature.auth

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.MainActivity
import com.example.guundi.TestBackend
import com.example.guundi.grantAllProtections
import com.example.guundi.waitForText
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class AuthFlowTest {
    @get:Rule(order = 0)
    val emptyStores = EmptySessionAndHistory()

    /**
     * The activity launches before each test, after rule 0 has reset the stores, so every test
     * starts from onboarding with no session.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so it always reads the current activity's SessionManager.
     */
    private val session get() = compose.activity.sessionManager

    /**
     * Scrolls the node into view before clicking, because form buttons can sit below the visible
     * area.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Finds the editable field by the label text it shows; hasSetTextAction excludes plain texts
     * with the same words.
     */
    private fun type(label: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(value)

    /**
     * Requiring Role.Tab keeps a title or button with the same text from counting as a tab.
     */
    private fun tab(name: String) = hasText(name) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    /**
     * fetchSemanticsNodes returns an empty list instead of failing, so this can test for absence
     * as well as presence.
     */
    private fun hasTab(name: String) = compose.onAllNodes(tab(name)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Skips the onboarding slides and stops at the role choice, where every auth test begins.
     */
    private fun toRoleChoice() {
        compose.waitForText("Passer")
        compose.onNodeWithText("Passer").performClick()
        compose.waitForText("Bienvenue")
    }

    /**
     * The backend replacement keeps users across tests, so a reused address would get the 409
     * "already exists" answer; the nanoTime suffix gives a new address on each call.
     */
    private fun uniqueEmail(name: String) = "$name.${System.nanoTime()}@exemple.bf"

    @Test
    fun onboardingSlidesEndOnTheSignInScreen() {
        compose.waitForText("Votre téléphone sous bonne garde")
        repeat(3) { compose.onNodeWithText("Suivant").performClick(); compose.waitForIdle() }
        compose.waitForText("Un espace de confiance")
        compose.onNodeWithText("Commencer").performClick()
        compose.waitForText("Bienvenue")
        compose.waitForText("Particulier")
    }

    @Test
    fun publicRegistrationLandsOnSetupWithTheNameStored() {
        toRoleChoice()
        click("Particulier")
        click("Pas encore de compte ? Créer un compte")
        // The spaces typed around the first name are absent from the stored name checked below.
        type("Prénom", " Awa ")
        type("Nom", "Ouédraogo")
        type("Email", uniqueEmail("awa"))
        type("Mot de passe", "motdepasse1")
        type("Confirmer le mot de passe", "motdepasse1")
        click("CRÉER MON COMPTE")
        compose.waitForText("Activons votre protection")
        runBlocking {
            assertEquals("Awa Ouédraogo", session.userName.first())
            assertEquals("PUBLIC", session.accountType.first())
        }
    }

    @Test
    fun publicSignInErrorsShowOnTheForm() {
        toRoleChoice()
        click("Particulier")
        // An address never registered fails like a wrong password: a 401 with the credentials
        // message.
        type("Email", uniqueEmail("inconnu"))
        type("Mot de passe", "mauvaispasse")
        click("SE CONNECTER")
        compose.waitForText("Email ou mot de passe incorrect.")
        // The error leaves the user on the sign-in form rather than navigating away.
        compose.onNodeWithText("Connexion").assertExists()
        click("Continuer avec Google")
        compose.waitForText("L'identifiant Google du projet GUUNDI n'est pas configuré.")
        // Neither failure stores a token.
        runBlocking { assertNull(session.token.first()) }
    }

    @Test
    fun enterpriseRegistersWaitsThenLogsInToTheHubOnceValidated() {
        val email = uniqueEmail("contact")
        toRoleChoice()
        click("Entreprise")
        click("INSCRIRE MON ENTREPRISE")
        type("Nom de l'organisation", "Faso Numérique")
        type("Email", email)
        type("Téléphone", "70123456")
        type("Mot de passe", "motdepasse1")
        click("ENVOYER MA DEMANDE")
        compose.waitForText("Demande en attente")
        compose.onNodeWithText("Retour à la connexion").performClick()
        compose.waitForText("Bienvenue")

        // True only for a registered ENTERPRISE account, so this also confirms the registration
        // above reached the backend.
        assertTrue(TestBackend.stub.validateEnterprise(email))
        click("Entreprise")
        click("J'AI DÉJÀ UN COMPTE")
        type("Email", email)
        type("Mot de passe", "motdepasse1")
        click("SE CONNECTER")
        compose.waitForText("Organisation validée")
        assertTrue(hasTab("Hub"))
        // A validated enterprise sees the Hub tab alone; each of the public tabs must be absent.
        listOf("Accueil", "Protection", "Historique", "Profil").forEach { assertTrue(it, !hasTab(it)) }
    }

    @Test
    fun signOutFromTheProfileReturnsToSignInAndARestartShowsOnboarding() {
        grantAllProtections()
        // Writes a session directly with a made-up token; no backend call is involved before
        // sign-out.
        runBlocking { session.setSession("PUBLIC", true, "Awa", "jeton") }

        compose.waitUntil(15_000) { hasTab("Profil") }
        compose.onNode(tab("Profil")).performClick()
        click("DÉCONNEXION")
        compose.waitForText("Bienvenue")
        runBlocking { assertNull(session.token.first()) }

        // Closing and relaunching starts the app again from onboarding, because sign-out has
        // cleared the session.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use { compose.waitForText("Passer") }
    }

    @Test
    fun backendFailuresGetFrenchMessages() {
        // Builds the HttpException that Retrofit raises for that status code, with an empty JSON
        // body.
        fun http(code: Int) = HttpException(Response.error<Unit>(code, "{}".toResponseBody()))
        assertEquals("Email ou mot de passe incorrect.", publicAuthErrorMessage(http(401)))
        assertEquals("Un compte existe déjà avec cet email.", publicAuthErrorMessage(http(409)))
        assertEquals("Certaines informations sont invalides. Vérifiez les champs saisis.", publicAuthErrorMessage(http(422)))
        // A network IOException, with no status code, gets the message about the server being
        // unreachable.
        assertEquals("Le serveur GUUNDI est injoignable. Vérifiez votre connexion.", publicAuthErrorMessage(IOException()))
    }

    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
