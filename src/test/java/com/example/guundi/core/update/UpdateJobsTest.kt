/*
 * Update and publication checks (the notifications' route opening its tab) and in-app update (the
 * dialog, and the download's size, hash and package checks) against the backend replacement's
 * release and publications.
 */
package com.example.guundi.core.update

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.guundi.EXTRA_OPEN_ROUTE
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.GuundiApp
import com.example.guundi.MainActivity
import com.example.guundi.TestBackend
import com.example.guundi.grantAllProtections
import com.example.guundi.notificationTitles
import com.example.guundi.signIn
import com.example.guundi.stub.BackendStub
import com.example.guundi.waitForText
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class UpdateJobsTest {
    /**
     * Order 0 is the outer rule, so the stores are reset before the compose rule starts.
     */
    @get:Rule(order = 0)
    val emptyStores = EmptySessionAndHistory()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<GuundiApp>()
    /**
     * The backend replacement is shared with every other test class; serve locks on it while it
     * swaps the release.
     */
    private val stub = TestBackend.stub

    /** Serves [bytes] as the latest release. */
    private fun serve(bytes: ByteArray, versionCode: Int = 17, mandatory: Boolean = false) = synchronized(stub) {
        // setRelease reads all the bytes at once, so the temporary file only has to last until
        // that call; deleteOnExit removes it when the JVM ends.
        val file = File.createTempFile("release", ".apk").apply { writeBytes(bytes); deleteOnExit() }
        // The version name follows the code: 17 gives "1.0.15" and any other code gives "1.0.14".
        // The dialog test waits for "GUUNDI 1.0.15" because 17 is serve's default.
        stub.setRelease(versionCode, if (versionCode == 17) "1.0.15" else "1.0.14", mandatory, file.toPath())
    }

    /** The release is shared by later tests. */
    @After
    fun restore() = serve(BackendStub::class.java.getResourceAsStream("/data/guundi-release.apk")!!.readBytes(), 16)

    /**
     * With no intent given, MainActivity starts with no route extra.
     */
    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) = ActivityScenario.launch<MainActivity>(intent)

    /**
     * Calls the suspend doWork directly inside runBlocking, so W must be a CoroutineWorker and no
     * future is involved.
     */
    private inline fun <reified W : CoroutineWorker> runWorker() = runBlocking {
        TestListenableWorkerBuilder.from(app, W::class.java).setWorkerFactory(app.workerFactory).build().doWork()
    }

    @Test
    fun dialogShowsTheNotesAndAMandatoryReleaseCannotBeDismissed() {
        // The content does not matter because this test never downloads; only the mandatory flag
        // and version are read.
        serve(ByteArray(2048), mandatory = true)
        launch().use { scenario ->
            compose.waitForText("Mise à jour GUUNDI 1.0.15")
            compose.onNodeWithText("• Analyse des liens plus rapide", substring = true).assertExists()
            compose.onNodeWithText("Cette mise à jour de sécurité est nécessaire.", substring = true).assertExists()
            // A mandatory release shows no "PLUS TARD" button at all.
            compose.onAllNodesWithText("PLUS TARD").assertCountEquals(0)
            // Neither the back key nor a direct dismiss() removes a mandatory dialog; the title is
            // still there after the UI settles.
            Espresso.pressBack()
            scenario.onActivity { it.updateViewModel.dismiss() }
            compose.waitForIdle()
            compose.onNodeWithText("Mise à jour GUUNDI 1.0.15").assertExists()
        }
    }

    @Test
    fun downloadRejectsAWrongSizeAWrongHashAndAFileThatIsNoApk() {
        // The size and hash of these 4096 bytes are what the dialog reads at launch. The checks
        // that follow compare each download against that first read, while the replacement serves
        // other bytes.
        val announced = ByteArray(4096) { 7 }
        serve(announced)
        launch().use {
            // Waits for the dialog before swapping the file, so the announced metadata is already
            // read.
            compose.waitForText("METTRE À JOUR")
            // 100 bytes against 4096 announced: the size check fails first.
            serve(ByteArray(100))
            compose.onNodeWithText("METTRE À JOUR").performClick()
            compose.waitForText("Le téléchargement de la mise à jour est incomplet.")
            // Same size, 4096, but different bytes: the size passes and the hash check fails.
            serve(ByteArray(4096) { 8 })
            compose.onNodeWithText("RÉESSAYER").performClick()
            compose.waitForText("La mise à jour reçue n'est pas authentique.")
            // Size and hash now match, but zero-like filler bytes are not a package, so only the
            // package check is left to fail.
            serve(announced)
            compose.onNodeWithText("RÉESSAYER").performClick()
            compose.waitForText("Le fichier téléchargé n'est pas une application Android valide.")
        }
    }

    @Test
    fun updateWorkerNotifiesOnlyWhenANewerReleaseExists() {
        // Cancels the work the app enqueued, so only the direct runs below can post notifications.
        WorkManager.getInstance(app).cancelAllWork().result.get()
        assertEquals(ListenableWorker.Result.success(), runWorker<AppUpdateCheckWorker>())
        assertEquals(emptyList<String>(), notificationTitles())
        // The default code is 17, newer than the installed app, so this run posts the update
        // notification.
        serve(ByteArray(10))
        assertEquals(ListenableWorker.Result.success(), runWorker<AppUpdateCheckWorker>())
        assertEquals(listOf("Mise à jour GUUNDI disponible"), notificationTitles())

        // Once that release is installed, it is no longer offered.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 17
        // Clears the first notification, so the next check sees only what the next run posts.
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        // Its Result is not checked; only the absence of a new notification matters.
        runWorker<AppUpdateCheckWorker>()
        assertEquals(emptyList<String>(), notificationTitles())
    }

    @Test
    fun publicationWorkerNotifiesEachNewItemOnceOrASummary() {
        WorkManager.getInstance(app).cancelAllWork().result.get()
        signIn()
        // The shadow keeps every notification posted, which lets the test filter them by subtext.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(ListenableWorker.Result.success(), runWorker<PublicationCheckWorker>())
        // The replacement's data: three articles of less than three days, and recent offers (two in
        // its file, more when another test has published one on the shared replacement).
        fun postedFor(subText: String) = notifications.allNotifications.filter { it.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)?.toString() == subText }
        val news = postedFor("Cyberactu")
        assertEquals(3, news.size)
        assertTrue(postedFor("Hub de confiance").isNotEmpty())
        // The total equals news plus offers, so the first run posts no summary or other extra
        // notification.
        assertEquals(news.size + postedFor("Hub de confiance").size, notifications.allNotifications.size)
        // The tap intent of a news notification carries the "news" route, the route that
        // newsRouteExtraOpensTheNewsScreen shows opening the news screen.
        assertEquals("news", shadowOf(news.first().contentIntent).savedIntent.getStringExtra(EXTRA_OPEN_ROUTE))

        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        // A second run posts nothing, because items already notified are remembered between runs.
        runWorker<PublicationCheckWorker>()
        assertEquals(0, notifications.allNotifications.size)

        // Five articles newer than the last one seen: a single summary.
        app.getSharedPreferences("guundi_publications", 0).edit().putLong("last_seen_news", 100).commit()
        // Only the summary title appears, so offers already seen stay silent while the news count
        // is recomputed.
        runWorker<PublicationCheckWorker>()
        assertEquals(listOf("5 nouvelles publications"), notificationTitles())
    }

    @Test
    fun newsRouteExtraOpensTheNewsScreen() {
        signIn()
        // Signed in with every protection granted, so the start is not held on the protection
        // setup screen that a fresh registration reaches.
        grantAllProtections()
        launch(Intent(app, MainActivity::class.java).putExtra(EXTRA_OPEN_ROUTE, "news")).use {
            compose.waitForText("Restez informé des dernières menaces")
        }
    }

    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
