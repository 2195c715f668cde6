/*
 * News: the news route lists the backend replacement's articles (trending ones badged)
 * and its stored scam reports, and a report sent through the sheet is confirmed and listed; a too
 * short story is refused (sheet check, then the server's 422); with the backend stopped both lists
 * say they are unavailable and retry reloads them once it is back; the report error mapping.
 */
package com.example.guundi.feature.news

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.TestBackend
import com.example.guundi.core.navigation.Screen
import com.example.guundi.data.remote.GuundiApi
import com.example.guundi.data.remote.ScamReportAck
import com.example.guundi.data.remote.ScamReportRequest
import com.example.guundi.openGraph
import com.example.guundi.registerPublic
import com.example.guundi.signIn
import com.example.guundi.stub.BackendStub
import com.example.guundi.stubData
import com.example.guundi.stubPost
import com.example.guundi.waitForText
import java.io.IOException
import java.lang.reflect.Proxy
import java.net.ServerSocket
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response

/**
 * Uses an empty compose rule, opens the navigation graph directly at the news route, and signs in
 * afterwards. The first test seeds a report from a separately registered account through stubPost
 * before the screen loads, then checks every article in news.json for the trending badge. The
 * stopped-backend test reserves a free port, points the base URL property at it, and starts a stub
 * on that port partway through. The error-mapping test drives NewsViewModel directly with an API
 * built from a proxy, and overrides only report submission.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class NewsTest {
    @get:Rule(order = 0)
    val emptyStores = EmptySessionAndHistory()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * hasText also matches a field's label, so combining it with hasSetTextAction picks the sheet
     * field with that label.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    @Test
    fun newsListsArticlesAndReportsAndSendsAReport() {
        // A separate registered account supplies the access token used to post the seeded report.
        val other = registerPublic()
        // Posts the seeded report as that account, so the Signalements list already holds an entry
        // before the screen opens.
        stubPost(
            "scam-reports",
            """{"scam_type":"faux_gain","channel":"sms","title":"Faux gain de loterie","story":"On m'a demandé des frais pour recevoir un gain."}""",
            other["access_token"].asString
        )
        compose.openGraph(Screen.News.route)
        signIn()

        // The expected articles are read from news.json through stubData, so these checks follow
        // that file's contents.
        val articles = stubData("news.json")
        compose.waitForText(articles.first()["title"].asString)
        articles.forEach { article ->
            val title = article["title"].asString
            // Scrolls the list that contains a LIRE button until the title is composed, because
            // items outside the viewport are absent from the tree.
            compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("LIRE"))).performScrollToNode(hasText(title))
            val badge = hasAnyDescendant(hasText("EN HAUSSE"))
            // The title's parent has the badge only when is_trending is true; the negated matcher
            // fails if a non-trending article shows the badge.
            compose.onNodeWithText(title).onParent().assert(if (article["is_trending"].asBoolean) badge else !badge)
        }

        compose.onNodeWithText("Signalements").performClick()
        compose.waitForText("Faux gain de loterie")

        // useUnmergedTree reaches the text inside a clickable node whose semantics are merged.
        compose.onNodeWithText("Raconter ma propre arnaque", useUnmergedTree = true).performClick()
        type("Titre", "Faux agent de banque")
        type("Que s'est-il passé ?", "Un faux conseiller m'a demandé mon code par téléphone.")
        compose.onNodeWithText("Envoyer mon signalement").performScrollTo().performClick()
        compose.waitForText("✅  Merci ! Votre signalement a été publié et protège d'autres personnes.")
        compose.onNodeWithContentDescription("Fermer").performClick()
        // Excludes the title field, which still holds the same text, so only the listed report can
        // match.
        val newReport = hasText("Faux agent de banque") and !hasSetTextAction()
        // Waits up to fifteen seconds for the sent report to appear among the listed reports.
        compose.waitUntil(15_000) { compose.onAllNodes(newReport).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun tooShortStoryIsRefusedByTheSheetThenByTheServer() {
        // The nav controller is kept so the current entry's view model can be fetched below.
        val (_, nav) = compose.openGraph(Screen.News.route)
        signIn()
        compose.onNodeWithText("Raconter ma propre arnaque", useUnmergedTree = true).performClick()
        type("Titre", "Faux agent de banque")
        type("Que s'est-il passé ?", "Trop court")
        // 'Trop court' is too short for the sheet's own check, so the send button stays disabled.
        compose.onNodeWithText("Envoyer mon signalement").assertIsNotEnabled()

        // The sheet never sends it; the same story sent by the screen's model gets the server's 422.
        val model = ViewModelProvider(nav.currentBackStackEntry!!)[NewsViewModel::class.java]
        // Called on the UI thread with the same fields; the result reaches the screen through the
        // model's state.
        compose.runOnUiThread { model.sendReport(ScamReportRequest("faux_gain", "sms", "Faux agent de banque", "Trop court")) }
        compose.waitForText("Un champ est incomplet ou trop court. Vérifiez le titre et le récit.")
    }

    @Test
    fun listsAreUnavailableWhileTheBackendIsStoppedAndRetryReloads() {
        // Binding port 0 gives a free port, and the socket is closed at once so the stub can bind
        // that port later.
        val port = ServerSocket(0).use { it.localPort }
        // Starting and then stopping right away leaves an address with nothing listening on it.
        BackendStub.start(port).stop()
        val sharedUrl = System.getProperty(BASE_URL)
        System.setProperty(BASE_URL, "http://127.0.0.1:$port/")
        // Stays null unless the restart below happens, so finally stops only a stub that was
        // actually started.
        var backend: BackendStub? = null
        try {
            compose.openGraph(Screen.News.route)
            compose.waitForText("Les actualités sont momentanément indisponibles.")
            compose.onNodeWithText("Signalements").performClick()
            compose.waitForText("Les signalements sont momentanément indisponibles.")

            // The stub returns on the same port, so the app's base URL reaches it without any
            // change.
            backend = BackendStub.start(port)
            compose.onNodeWithText("Réessayer").performClick()
            // Retrying on the reports tab reloads that list, and the empty-list text shows the
            // stub answered.
            compose.waitForText("Aucun signalement publié pour le moment.")
            // The articles list still shows its error on the Tout tab until its own retry is
            // pressed.
            compose.onNodeWithText("Tout").performClick()
            compose.onNodeWithText("Réessayer").performClick()
            compose.waitForText(stubData("news.json").first()["title"].asString)
        } finally {
            backend?.stop()
            // The shared URL is restored even if a wait above fails.
            System.setProperty(BASE_URL, sharedUrl)
        }
    }

    @Test
    fun reportErrorsMapToTheirMessages() {
        // A dynamic proxy that answers every method with an empty list; it is reached only through
        // delegation for calls that are not overridden below.
        val noData = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GuundiApi::class.java)) { _, _, _ -> emptyList<Any>() } as GuundiApi
        // Builds a retrofit HttpException with the given status code and an empty JSON body.
        fun http(code: Int) = HttpException(Response.error<Any>(code, "{}".toResponseBody()))
        // Each error thrown by submitScamReport is paired with its expected message: the 500 case
        // shows its status code in the text, and IllegalStateException gets the generic text.
        mapOf(
            IOException("refused") to "Le serveur GUUNDI est injoignable. Vérifiez votre connexion.",
            http(422) to "Un champ est incomplet ou trop court. Vérifiez le titre et le récit.",
            http(401) to "Votre session a expiré. Reconnectez-vous puis réessayez.",
            http(429) to "Vous avez déjà envoyé plusieurs signalements. Réessayez dans une heure.",
            http(500) to "Le serveur a refusé l'envoi (500).",
            IllegalStateException() to "Envoi impossible. Réessayez.",
        ).forEach { (error, message) ->
            val model = NewsViewModel(object : GuundiApi by noData {
                // Everything is delegated to noData except submission, which throws the current
                // case's error.
                override suspend fun submitScamReport(request: ScamReportRequest): ScamReportAck = throw error
            })
            // The assertion follows immediately, so the test expects submit to hold the error as
            // soon as sendReport returns.
            model.sendReport(ScamReportRequest("faux_gain", "sms", "Faux gain", "Une histoire assez longue."))
            // Compared as a whole, so every other field has to equal its value in
            // SubmitState(error = message).
            assertEquals(SubmitState(error = message), model.submit.value)
        }
    }

    companion object {
        /**
         * The system property used as the backend address; the stopped-backend test swaps it and
         * then restores it.
         */
        private const val BASE_URL = "guundi.api.base.url"

        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
