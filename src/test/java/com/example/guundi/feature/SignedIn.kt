/*
 * Test support for the feature tests (jobs 4, 8, 12): while the splash waits, grants what
 * ProtectionPermissionState checks and stores a session whose tokens the backend replacement
 * issued, so the splash routes to home as it does for a signed-in, protected user.
 */
package com.example.guundi.feature

import android.Manifest
import android.content.ComponentName
import android.provider.Settings
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import com.example.guundi.MainActivity
import com.example.guundi.TestBackend
import com.example.guundi.service.WebProtectionService
import com.example.guundi.waitForText
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSettings

/** Registers "Awa Ouédraogo" with the backend replacement and lands on home signed in. */
fun AndroidComposeTestRule<*, MainActivity>.startSignedIn() {
    val app = activity.application
    // Environment.isExternalStorageManager() reads the first external folder, then the app op or this permission.
    ShadowEnvironment.addExternalDir("sdcard")
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    ShadowSettings.setCanDrawOverlays(true)
    Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "${app.packageName}/.service.GuundiNotificationListener")
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, ComponentName(app, WebProtectionService::class.java).flattenToString())

    val http = URL("http://127.0.0.1:${TestBackend.stub.port()}/api/v1/auth/register").openConnection() as HttpURLConnection
    http.requestMethod = "POST"
    http.doOutput = true
    http.setRequestProperty("Content-Type", "application/json")
    http.outputStream.use {
        it.write("""{"first_name":"Awa","last_name":"Ouédraogo","email":"awa.${System.nanoTime()}@exemple.bf","password":"motdepasse1"}""".toByteArray())
    }
    val tokens = JsonParser.parseString(http.inputStream.bufferedReader().readText()).asJsonObject
    runBlocking {
        activity.sessionManager.setSession("PUBLIC", true, "Awa Ouédraogo", tokens["access_token"].asString, tokens["refresh_token"].asString)
    }
    waitForText("Bonjour, Awa Ouédraogo")
}
