/*
 * Test support for the scan, chat and worker tests: a public account registered on the backend
 * replacement and stored as the session, the grants that let the splash route to home, and the
 * files the scans look at (the device's Download folder, the EICAR test string, ZIP contents).
 */
package com.example.guundi.feature.scanner

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.content.ComponentName
import android.os.Environment
import android.provider.Settings
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.guundi.MainActivity
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.service.GuundiNotificationListener
import com.example.guundi.service.WebProtectionService
import com.example.guundi.waitForText
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSettings

const val EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}\$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!\$H+H*"

/** Registers a new public account on the backend at [baseUrl] and stores its tokens as the session. */
fun signIn(baseUrl: String = System.getProperty("guundi.api.base.url")!!) {
    val connection = URL("${baseUrl}api/v1/auth/register").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/json")
    connection.outputStream.use {
        it.write("""{"first_name":"Awa","last_name":"Sawadogo","email":"awa${System.nanoTime()}@exemple.bf","password":"motdepasse1"}""".toByteArray())
    }
    val tokens = JsonParser.parseString(connection.inputStream.reader().use { it.readText() }).asJsonObject
    runBlocking {
        SessionManager(ApplicationProvider.getApplicationContext()).setSession(
            "PUBLIC", true, "Awa", tokens["access_token"].asString, tokens["refresh_token"].asString
        )
    }
}

/** Grants the protections the splash checks, signs in, launches the app and waits for home. */
fun launchHome(compose: ComposeTestRule): ActivityScenario<MainActivity> {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    ShadowEnvironment.addExternalDir("sdcard")
    shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
    ShadowSettings.setCanDrawOverlays(true)
    Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
        ComponentName(app, GuundiNotificationListener::class.java).flattenToString())
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        ComponentName(app, WebProtectionService::class.java).flattenToString())
    signIn()
    return ActivityScenario.launch(MainActivity::class.java).also { compose.waitForText("Accueil") }
}

fun downloadDir(): File = File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }

/** A ZIP archive (deflated entries) holding the given name/content pairs. */
fun zipOf(vararg entries: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { bytes ->
    ZipOutputStream(bytes).use { zip ->
        entries.forEach { (name, content) ->
            zip.putNextEntry(ZipEntry(name))
            zip.write(content.toByteArray())
            zip.closeEntry()
        }
    }
}.toByteArray()
