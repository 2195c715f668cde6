/*
 * Setup flow: a signed-in user without the grants is sent by the splash to the setup
 * start, walks notifications, file access (its system page opened, the grant read again on resume)
 * and phishing, and the success screen turns the three protections on, starts the file monitor
 * and ends on home.
 */
package com.example.guundi.feature.setup

import android.Manifest
import android.app.Application
import android.provider.Settings
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.MainActivity
import com.example.guundi.TestBackend
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.service.FileMonitorService
import com.example.guundi.setAllFilesAccess
import com.example.guundi.signIn
import com.example.guundi.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Drives MainActivity from launch to home on a 400 by 2000 dp screen, with TestBackend.stub
 * touched once before the test.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class SetupFlowTest {
    @get:Rule(order = 0)
    val emptyStores = EmptySessionAndHistory()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Waits for the label and for compose to be idle before scrolling to it and clicking, so the
     * click goes to the layout that has just settled.
     */
    private fun tap(label: String) {
        compose.waitForText(label)
        compose.waitForIdle()
        compose.onNodeWithText(label).performScrollTo().performClick()
    }

    @Test
    fun setupFlowWalksToHomeWithTheThreeProtectionsOn() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        setAllFilesAccess(false)
        // The name signed in here is the one the home greeting must show at the end.
        signIn("Issa")
        val session = SessionManager(app)
        // All three protections start off, so finding them on afterwards shows the success screen
        // turned them on.
        runBlocking { session.setShieldEnabled(false); session.setWebProtectionEnabled(false); session.setSmsProtectionEnabled(false) }

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForText("Activons votre protection")
            tap("COMMENCER")
            compose.waitForText("Autoriser les notifications")
            tap("CONTINUER")

            tap("AUTORISER L'ACCÈS AUX FICHIERS")
            // The file access button opens the system page for this app's all-files grant;
            // Robolectric records the intent instead of opening it.
            assertEquals(
                Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(app).nextStartedActivity?.action
            )
            setAllFilesAccess(true)
            // Moving back to STARTED pauses the activity and RESUMED resumes it, so the screen
            // reads the grant set just above once more.
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            tap("CONTINUER")

            compose.waitForText("Bloquer les liens dangereux")
            tap("CONTINUER")
            tap("ACTIVER ET TERMINER")
            compose.waitForText("Bonjour, Issa")
        }
        runBlocking {
            assertEquals(
                listOf(true, true, true),
                listOf(session.isShieldEnabled.first(), session.isWebProtectionEnabled.first(), session.isSmsProtectionEnabled.first())
            )
        }
        // The start of the file monitor is recorded by Robolectric and read here, after the
        // scenario is closed.
        assertEquals(FileMonitorService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
    }

    /**
     * Touching TestBackend.stub initialises that object before any test of the class runs.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
