/*
 * Link analysis: through the protection tab, a demo catalog link answers from the local
 * signatures, an unknown plain-http link from the backend, then from the fresh cache, then, expired
 * and with the backend stopped, from the stale cache; only the dangerous answer goes to history.
 * Also the cache policy's rules and the repository's branches (host indicators, severity, context
 * in the cache key, offline without a cached answer).
 */
package com.example.guundi.core.data.repository

import android.app.Application
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.TestBackend
import com.example.guundi.core.data.local.entity.MalwareEntity
import com.example.guundi.core.data.local.manager.ScanHistoryManager
import com.example.guundi.core.data.local.seed.DemoPhishingCatalog
import com.example.guundi.data.local.GuundiDatabase
import com.example.guundi.data.remote.GuundiApi
import com.example.guundi.feature.protection.openProtectionTab
import com.example.guundi.launchHome
import com.example.guundi.signIn
import com.example.guundi.stub.BackendStub
import com.example.guundi.waitForText
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class UrlAnalysisRepositoryTest {
    @get:Rule(order = 0)
    val emptyStores = EmptySessionAndHistory()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun checkLink(url: String, source: String) {
        compose.onNodeWithTag("link_input").performScrollTo().performTextReplacement(url)
        compose.onNodeWithTag("link_check").performScrollTo().performClick()
        compose.waitForText(source)
    }

    @Test
    fun linkCheckGoesSignaturesBackendFreshCacheThenStaleOffline() {
        val history = ScanHistoryManager(app)
        val unknown = "http://boutique-promo.example/offre"

        compose.launchHome().use {
            openProtectionTab(compose)
            checkLink(DemoPhishingCatalog.PRIMARY_DEMO_URL, "Source : liste locale des liens dangereux")
            checkLink(unknown, "Source : serveur GUUNDI")
            // A blank entry is not analysed and leaves the last result's site in place.
            compose.onNodeWithTag("link_input").performScrollTo().performTextReplacement("")
            compose.onNodeWithTag("link_check").performScrollTo().performClick()
            compose.onNodeWithText("boutique-promo.example").assertExists()
            checkLink(unknown, "Source : résultat récent en mémoire")

            // The cached answer expires (written through the DAO on the app's database file), then the
            // backend goes away.
            val db = Room.databaseBuilder(app, GuundiDatabase::class.java, "guundi_db").build()
            runBlocking {
                val dao = db.getUrlAnalysisCacheDao()
                val key = UrlAnalysisCachePolicy.requestHash(UrlAnalysisCachePolicy.normalizeUrl(unknown), "")
                val entry = dao.findAny(key)!!
                dao.upsert(entry.copy(expiresAt = entry.cachedAt))
            }
            db.close()
            ownBackend.stop()
            checkLink(unknown, "Source : dernier résultat connu (hors connexion)")
        }
        val saved = runBlocking { history.scanHistory.first() }
        assertEquals(listOf(DemoPhishingCatalog.PRIMARY_DEMO_URL), saved.map { it.url })
        assertEquals("DANGEROUS_URL", saved.single().entryType)
    }

    @Test
    fun cachePolicyNormalizesRejectsHashesAndPicksLifetimes() {
        val policy = UrlAnalysisCachePolicy
        assertEquals("https://example.com/", policy.normalizeUrl("  Example.COM:443 "))
        assertEquals("http://a.example:8080/p?q=1", policy.normalizeUrl("HTTP://A.example:8080/p?q=1#haut"))
        assertEquals("http://a.example/", policy.normalizeUrl("http://a.example:80"))
        assertEquals("https://xn--bcher-kva.example/", policy.normalizeUrl("https://Bücher.example"))
        listOf(
            "   " to "L'adresse Web est vide.",
            "http://exa mple.com" to "L'adresse Web est invalide.",
            "https://moi:secret@a.example/" to "Les adresses contenant des identifiants ne sont pas acceptées.",
            "https://a_b.example/" to "Le nom de domaine est invalide.",
        ).forEach { (raw, message) ->
            assertEquals(message, assertThrows(IllegalArgumentException::class.java) { policy.normalizeUrl(raw) }.message)
        }

        val url = policy.normalizeUrl("a.example")
        assertEquals(policy.requestHash(url, "SMS"), policy.requestHash(url, "  SMS "))
        assert(policy.requestHash(url, "SMS") != policy.requestHash(url, ""))
        assertEquals(64, policy.requestHash(url, "").length)

        val hour = 3_600_000L
        assertEquals(listOf(6 * hour, hour, hour, 7 * 24 * hour), listOf(24, 25, 49, 50).map(policy::ttlMillis))
    }

    @Test
    fun repositoryMatchesHostsClampsSeverityKeysByContextAndFailsOfflineWithoutCache() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(app, GuundiDatabase::class.java).build()
        val malware = db.getMalwareDao()
        malware.insertSignatures(listOf(
            MalwareEntity("h", "Hôte piégé", "Phishing", "https://piege.example", null, 2),
            MalwareEntity("u", "Lien piégé", "Phishing", "http://x.example/a", null, 9),
        ))
        val history = ScanHistoryManager(app)
        val token = signIn(baseUrl = "http://127.0.0.1:${TestBackend.stub.port()}/")
        val online = UrlAnalysisRepository(api(TestBackend.stub.port(), token), db.getUrlAnalysisCacheDao(), malware, history)
        val offline = UrlAnalysisRepository(api(1, token), db.getUrlAnalysisCacheDao(), malware, history)

        val byHost = offline.analyze("HTTPS://Piege.example/connexion?x=1")
        assertEquals(LocalCacheState.LOCAL_SIGNATURE, byHost.cacheState)
        assertEquals(50 to "ÉLEVÉ", byHost.response.score to byHost.response.verdict)
        val clamped = offline.analyze("http://x.example/a").response
        assertEquals(100 to "CRITIQUE", clamped.score to clamped.verdict)

        val link = "http://inconnu.example/promo"
        assertThrows(IOException::class.java) { runBlocking { offline.analyze(link, context = "SMS") } }
        val fromNetwork = online.analyze(link, context = "SMS")
        assertEquals(LocalCacheState.NETWORK, fromNetwork.cacheState)
        assertEquals(fromNetwork.cachedAt!! + UrlAnalysisCachePolicy.ttlMillis(fromNetwork.response.score), fromNetwork.expiresAt)
        // Same link, other context: not the cached entry.
        assertThrows(IOException::class.java) { runBlocking { offline.analyze(link, context = "WhatsApp") } }
        val cached = offline.analyze(link, context = " SMS ")
        assertEquals(LocalCacheState.FRESH, cached.cacheState)
        assertEquals(listOf("android-cache:hit") + fromNetwork.response.pipeline, cached.response.pipeline)
        assertEquals(fromNetwork.response.signals, cached.response.signals)

        assertEquals(listOf("http://x.example/a", "https://piege.example/connexion?x=1"), history.scanHistory.first().map { it.url })
        db.close()
    }

    private fun api(port: Int, token: String): GuundiApi = Retrofit.Builder()
        .baseUrl("http://127.0.0.1:$port/")
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(GuundiApi::class.java)

    companion object {
        /** The backend the app talks to in this class; the job test stops it. */
        private lateinit var ownBackend: BackendStub
        private var sharedUrl: String? = null

        @BeforeClass @JvmStatic
        fun backend() {
            TestBackend.stub
            sharedUrl = System.getProperty("guundi.api.base.url")
            ownBackend = BackendStub.start(0)
            System.setProperty("guundi.api.base.url", "http://127.0.0.1:${ownBackend.port()}/")
        }

        @AfterClass @JvmStatic
        fun restore() {
            System.setProperty("guundi.api.base.url", sharedUrl!!)
            runCatching { ownBackend.stop() }
        }
    }
}
