/*
 * Job 5 (protection tab): the health card lists nothing while every grant is given and what is
 * missing once grants are withdrawn (read again on resume); the shield stays off without file
 * access; a malformed address gets its French error; the privacy centre lists an app holding
 * CAMERA under "Caméra". Also holds the sign-in and grant helpers of jobs 5, 6 and 13.
 */
package com.example.guundi.feature.protection

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.guundi.MainActivity
import com.example.guundi.TestBackend
import com.example.guundi.core.data.local.manager.ScanHistoryManager
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.service.FileMonitorService
import com.example.guundi.service.GuundiNotificationListener
import com.example.guundi.service.WebProtectionService
import com.example.guundi.waitForText
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSettings

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class ProtectionScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun protectionTabShowsHealthShieldLinkErrorAndPrivacyCentre() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        grantAllProtections(app)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "bf.exemple.lampe"
            requestedPermissions = arrayOf(Manifest.permission.CAMERA)
            requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED)
            applicationInfo = ApplicationInfo().apply {
                packageName = "bf.exemple.lampe"
                nonLocalizedLabel = "Lampe Torche"
            }
        })
        signInOnStub(TestBackend.stub.port(), "Awa")
        runBlocking { SessionManager(app).setShieldEnabled(false) }

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openProtectionTab(compose, "Awa")
            compose.waitForText("Toutes les protections essentielles sont actives.")
            assertEquals(0, compose.onAllNodesWithTag("missing_permission").fetchSemanticsNodes().size)

            // Grants withdrawn in the system pages: the card reads them again when the screen resumes.
            shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
            setAllFilesAccess(app, false)
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            compose.waitForText("Scan permanent des fichiers")
            compose.onNodeWithText("Affichage des alertes").assertExists()
            assertEquals(2, compose.onAllNodesWithTag("missing_permission").fetchSemanticsNodes().size)

            // Without file access the shield cannot be switched on: the monitor is stopped instead.
            compose.onNodeWithTag("switch_shield").performScrollTo().performClick()
            var stopped: Intent? = null
            compose.waitUntil(5_000) { compose.waitForIdle(); stopped = shadowOf(app).nextStoppedService; stopped != null }
            assertEquals(FileMonitorService::class.java.name, stopped?.component?.className)
            assertEquals(null, shadowOf(app).nextStartedService)
            compose.onNodeWithTag("switch_shield").assertIsOff()
            assertEquals(false, runBlocking { SessionManager(app).isShieldEnabled.first() })

            compose.onNodeWithTag("link_input").performScrollTo().performTextReplacement("http://exa mple.com")
            compose.onNodeWithTag("link_check").performScrollTo().performClick()
            compose.waitForText("L'adresse Web est invalide.")

            compose.waitUntil(10_000) { compose.onAllNodesWithTag("category_CAMERA").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithTag("category_CAMERA").performScrollTo()
            compose.onNodeWithText("Caméra").assertExists()
            compose.onNodeWithText("Lampe Torche").assertExists()
        }
    }

    @After
    fun emptyStores() = clearSessionAndHistory()

    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}

/** The DataStore delegates outlive a test (they are process-wide): leave session and history empty. */
internal fun clearSessionAndHistory() = runBlocking {
    val app = ApplicationProvider.getApplicationContext<Application>()
    SessionManager(app).clearSession()
    ScanHistoryManager(app).clearHistory()
}

/** Registers a new public account on the stub at [port], stores its tokens as sign-in does and returns the access token. */
internal fun signInOnStub(port: Int, firstName: String): String {
    val connection = URL("http://127.0.0.1:$port/api/v1/auth/register").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/json")
    connection.outputStream.use {
        it.write("""{"first_name":"$firstName","last_name":"Kaboré","email":"u${System.nanoTime()}@exemple.bf","password":"motdepasse1"}""".toByteArray())
    }
    val tokens = JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
    val access = tokens["access_token"].asString
    runBlocking {
        SessionManager(ApplicationProvider.getApplicationContext()).setSession(
            "PUBLIC", true, firstName, access, tokens["refresh_token"].asString
        )
    }
    return access
}

/** Gives the five grants ProtectionPermissionState reads, so the splash goes home. */
internal fun grantAllProtections(app: Application) {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    setAllFilesAccess(app, true)
    ShadowSettings.setCanDrawOverlays(true)
    Settings.Secure.putString(
        app.contentResolver, "enabled_notification_listeners",
        ComponentName(app, GuundiNotificationListener::class.java).flattenToString()
    )
    Settings.Secure.putString(
        app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        ComponentName(app, WebProtectionService::class.java).flattenToString()
    )
}

/** Waits for home, then opens the protection tab of the bottom bar. */
internal fun openProtectionTab(compose: ComposeTestRule, firstName: String) {
    compose.waitForText("Bonjour, $firstName")
    val tab = hasText("Protection") and isSelectable()
    compose.waitUntil(15_000) { compose.onAllNodes(tab).fetchSemanticsNodes().isNotEmpty() }
    compose.onNode(tab).performClick()
    compose.waitForText("Vos boucliers, vos analyses et vos liens")
}

/** All-files access as its system page sets it: the app-op Environment.isExternalStorageManager reads (on the first external dir). */
internal fun setAllFilesAccess(app: Application, allowed: Boolean) {
    ShadowEnvironment.addExternalDir("sdcard")
    shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
    )
}
