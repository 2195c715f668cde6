/*
 * Test support for the news and trust hub tests (jobs 10, 11): shows the app's NavGraph in
 * MainActivity on a controller the test holds (signed out first), opens an account on the backend replacement over
 * HTTP and stores its session as the sign-in screen would.
 */
package com.example.guundi.feature.news

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.guundi.MainActivity
import com.example.guundi.TestBackend
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.navigation.NavGraph
import com.example.guundi.core.navigation.Screen
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** Launches MainActivity with the session of [account] (none: signed out) and the NavGraph at [route]. */
internal fun ComposeTestRule.openGraph(route: String, account: JsonObject? = null): Pair<MainActivity, NavHostController> {
    lateinit var activity: MainActivity
    lateinit var nav: NavHostController
    ActivityScenario.launch(MainActivity::class.java).onActivity { main ->
        activity = main
        signOut()
        account?.let { main.signIn(it) }
        main.setContent {
            nav = rememberNavController()
            NavGraph(nav, PaddingValues(), main.sessionManager)
            LaunchedEffect(nav) { nav.navigate(route) { popUpTo(Screen.Splash.route) { inclusive = true } } }
        }
    }
    waitForIdle()
    return activity to nav
}

/**
 * Clears the stored session: the DataStore outlives a test in this JVM (an edit left waiting on an
 * ended test's main thread would block it, hence the time limit).
 */
internal fun signOut() = runBlocking {
    withTimeout(10_000) { SessionManager(ApplicationProvider.getApplicationContext()).clear() }
}

/** Posts [json] to the backend replacement and returns its JSON answer. */
internal fun stubPost(path: String, json: String, token: String? = null): JsonObject {
    val connection = URL("http://127.0.0.1:${TestBackend.stub.port()}/api/v1/$path").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/json")
    token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
    connection.outputStream.use { it.write(json.toByteArray()) }
    return JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
}

/** A new public account of the backend replacement (its tokens). */
internal fun registerPublic(): JsonObject = stubPost(
    "auth/register",
    """{"first_name":"Awa","last_name":"Sawadogo","email":"awa${System.nanoTime()}@example.org","password":"motdepasse1"}"""
)

/** Stores the session of a log-in or registration answer, as the sign-in screen does. */
internal fun MainActivity.signIn(answer: JsonObject) = runBlocking {
    sessionManager.setSession(
        answer["user_type"].asString, answer["is_validated"].asBoolean, "Awa",
        answer["access_token"].asString, answer["refresh_token"].asString
    )
}

/** One of the backend replacement's data files (data/news.json, data/trust_offers.json). */
internal fun stubData(name: String): List<JsonObject> =
    (JsonParser.parseString(TestBackend::class.java.classLoader!!.getResource("data/$name")!!.readText()) as JsonArray)
        .map { it.asJsonObject }
