/*
 * Test support shared by every test: starts the backend replacement of stubs/backend once per test
 * class loader and points the app's base-URL setting at it, before the app builds its Retrofit
 * client; opens accounts on it and stores their session as the sign-in screen does; empties the
 * session and the scan history around each test; gives the grants ProtectionPermissionState reads;
 * waits for texts and conditions; and the files, data and notifications the tests look at.
 */
package com.example.guundi

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.TextLayoutResult
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.guundi.core.data.local.manager.ScanHistoryManager
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.navigation.NavGraph
import com.example.guundi.core.navigation.Screen
import com.example.guundi.service.GuundiNotificationListener
import com.example.guundi.service.WebProtectionService
import com.example.guundi.stub.BackendStub
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSettings

object TestBackend {
    val stub: BackendStub by lazy {
        BackendStub.start(0).also {
            System.setProperty("guundi.api.base.url", "http://127.0.0.1:${it.port()}/")
        }
    }
}

const val EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}\$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!\$H+H*"

private fun app() = ApplicationProvider.getApplicationContext<Application>()

/** Waits (real and virtual time) until a node with [text] exists. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) {
        (this as SemanticsNodeInteractionsProvider).onAllNodesWithText(text, substring = substring)
            .fetchSemanticsNodes().isNotEmpty()
    }
}

/** The colour the app gave the text [text]. */
fun ComposeTestRule.colorOf(text: String): Color {
    val layouts = mutableListOf<TextLayoutResult>()
    onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
    return layouts.first().layoutInput.style.color
}

/** Runs the main looper until [condition] holds (services and workers work on IO threads). */
fun waitFor(condition: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("condition not met")
}

/**
 * Empties the session and the scan history before and after each test: their DataStores live as
 * long as the JVM, not as each test's app. The time limit: an edit left waiting on an ended test's
 * main thread would block it.
 */
class EmptySessionAndHistory : ExternalResource() {
    override fun before() = empty()
    override fun after() = empty()
    private fun empty() = runBlocking {
        withTimeout(10_000) {
            SessionManager(app()).clearSession()
            ScanHistoryManager(app()).clearHistory()
        }
    }
}

/** Posts [json] to the backend the app talks to (or [baseUrl]) and returns its JSON answer. */
fun stubPost(path: String, json: String, token: String? = null, baseUrl: String = System.getProperty("guundi.api.base.url")!!): JsonObject {
    val connection = URL("${baseUrl}api/v1/$path").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/json")
    token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
    connection.outputStream.use { it.write(json.toByteArray()) }
    return JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
}

/** A new public account of the backend replacement (its tokens). */
fun registerPublic(baseUrl: String = System.getProperty("guundi.api.base.url")!!): JsonObject = stubPost(
    "auth/register",
    """{"first_name":"Awa","last_name":"Sawadogo","email":"awa${System.nanoTime()}@exemple.bf","password":"motdepasse1"}""",
    baseUrl = baseUrl
)

/** Stores the session of a log-in or registration [answer] under [name], as the sign-in screen does; returns the access token. */
fun storeSession(answer: JsonObject, name: String = "Awa"): String = runBlocking {
    val access = answer["access_token"].asString
    SessionManager(app()).setSession(answer["user_type"].asString, answer["is_validated"].asBoolean, name, access, answer["refresh_token"].asString)
    access
}

/** Registers a new public account and stores it as the session of [name]; returns the access token. */
fun signIn(name: String = "Awa", baseUrl: String = System.getProperty("guundi.api.base.url")!!): String =
    storeSession(registerPublic(baseUrl), name)

/** Robolectric has no primary external volume, which Environment.isExternalStorageManager reads. */
fun addStorageVolume(): File = ShadowEnvironment.addExternalDir("sdcard")

/** All-files access as its system page sets it: the app op Environment.isExternalStorageManager reads. */
fun setAllFilesAccess(allowed: Boolean) {
    val app = app()
    addStorageVolume()
    shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
    )
}

/** Notifications and all-files access: what permanent scanning needs. */
fun grantFileAccess() {
    shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    setAllFilesAccess(true)
}

/** Gives the five grants ProtectionPermissionState reads, so the splash goes home. */
fun grantAllProtections() {
    val app = app()
    grantFileAccess()
    ShadowSettings.setCanDrawOverlays(true)
    Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
        ComponentName(app, GuundiNotificationListener::class.java).flattenToString())
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        ComponentName(app, WebProtectionService::class.java).flattenToString())
}

/** While the splash of the rule's MainActivity waits: grants all protections, signs [name] in and waits for home. */
fun ComposeTestRule.startSignedIn(name: String = "Awa Ouédraogo") {
    grantAllProtections()
    signIn(name)
    waitForText("Bonjour, $name")
}

/** Grants all protections, signs [name] in, then launches MainActivity and waits for home. */
fun ComposeTestRule.launchHome(name: String = "Awa"): ActivityScenario<MainActivity> {
    grantAllProtections()
    signIn(name)
    return ActivityScenario.launch(MainActivity::class.java).also { waitForText("Bonjour, $name") }
}

/** Launches MainActivity with the session of [account] (none: signed out) and the NavGraph at [route] on a controller the test holds. */
fun ComposeTestRule.openGraph(route: String, account: JsonObject? = null): Pair<MainActivity, NavHostController> {
    lateinit var activity: MainActivity
    lateinit var nav: NavHostController
    ActivityScenario.launch(MainActivity::class.java).onActivity { main ->
        activity = main
        account?.let { storeSession(it) }
        main.setContent {
            nav = rememberNavController()
            NavGraph(nav, PaddingValues(), main.sessionManager)
            LaunchedEffect(nav) { nav.navigate(route) { popUpTo(Screen.Splash.route) { inclusive = true } } }
        }
    }
    waitForIdle()
    return activity to nav
}

/** One of the backend replacement's data files (data/news.json, data/trust_offers.json). */
fun stubData(name: String): List<JsonObject> =
    (JsonParser.parseString(TestBackend::class.java.classLoader!!.getResource("data/$name")!!.readText()) as JsonArray)
        .map { it.asJsonObject }

/** The device's Download folder, where the scans look. */
fun downloadDir(): File = File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }

/** The titles of the notifications posted so far. */
fun notificationTitles() = shadowOf(app().getSystemService(NotificationManager::class.java))
    .allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() }
