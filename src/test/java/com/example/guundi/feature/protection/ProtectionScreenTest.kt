/*
 * Protection tab: the health card lists nothing while every grant is given and what is
 * missing once grants are withdrawn (read again on resume); the shield stays off without file
 * access; a malformed address gets its French error; the privacy centre lists an app holding
 * CAMERA under "Caméra". Also holds openProtectionTab, which the link analysis test uses too.
 */
package com.example.guundi.feature.protection

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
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
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.TestBackend
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.launchHome
import com.example.guundi.service.FileMonitorService
import com.example.guundi.setAllFilesAccess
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
 * Prepares the environment before launch: it installs a package granted CAMERA in Robolectric's
 * package manager and turns the shield setting off through SessionManager. A single launched
 * scenario then goes through the tab, withdrawing grants partway and moving the activity through
 * STARTED and RESUMED so the card reads them again. The shield switch is checked against the
 * services Robolectric records as started and stopped, and against the stored setting.
 * openProtectionTab, outside the class, waits for a selectable node named Protection, then for the
 * tab's subtitle.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class ProtectionScreenTest {
    @get:Rule(order = 0)
    val emptyStores = EmptySessionAndHistory()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun protectionTabShowsHealthShieldLinkErrorAndPrivacyCentre() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The package requests CAMERA with the granted flag, which gives the privacy centre an app
        // to list under that category.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "bf.exemple.lampe"
            requestedPermissions = arrayOf(Manifest.permission.CAMERA)
            // Flags line up index by index with requestedPermissions, so this one marks CAMERA as
            // granted.
            requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED)
            applicationInfo = ApplicationInfo().apply {
                packageName = "bf.exemple.lampe"
                // nonLocalizedLabel supplies the displayed name Lampe Torche without any
                // resources.
                nonLocalizedLabel = "Lampe Torche"
            }
        })
        // The shield starts off, so the switch click below is an attempt to turn it on.
        runBlocking { SessionManager(app).setShieldEnabled(false) }

        // use closes the scenario when the block ends, including on failure.
        compose.launchHome().use { scenario ->
            openProtectionTab(compose)
            compose.waitForText("Toutes les protections essentielles sont actives.")
            // Each missing grant shows a row tagged missing_permission, and none appear while
            // every grant is given.
            assertEquals(0, compose.onAllNodesWithTag("missing_permission").fetchSemanticsNodes().size)

            // Grants withdrawn in the system pages: the card reads them again when the screen resumes.
            shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
            setAllFilesAccess(false)
            // Going down to STARTED and then back to RESUMED pauses and resumes the activity,
            // which is when the card reads the grants again.
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            compose.waitForText("Scan permanent des fichiers")
            compose.onNodeWithText("Affichage des alertes").assertExists()
            // Exactly two rows, one for each withdrawn grant: file scanning and alert display.
            assertEquals(2, compose.onAllNodesWithTag("missing_permission").fetchSemanticsNodes().size)

            // Without file access the shield cannot be switched on: the monitor is stopped instead.
            compose.onNodeWithTag("switch_shield").performScrollTo().performClick()
            // Set inside the wait condition below and checked after the wait.
            var stopped: Intent? = null
            // waitForIdle inside the condition lets the switch handling run before each poll;
            // nextStoppedService takes the next recorded stop intent.
            compose.waitUntil(5_000) { compose.waitForIdle(); stopped = shadowOf(app).nextStoppedService; stopped != null }
            assertEquals(FileMonitorService::class.java.name, stopped?.component?.className)
            // No service start was recorded after the click.
            assertEquals(null, shadowOf(app).nextStartedService)
            compose.onNodeWithTag("switch_shield").assertIsOff()
            assertEquals(false, runBlocking { SessionManager(app).isShieldEnabled.first() })

            // The space inside the host makes the address malformed.
            compose.onNodeWithTag("link_input").performScrollTo().performTextReplacement("http://exa mple.com")
            compose.onNodeWithTag("link_check").performScrollTo().performClick()
            compose.waitForText("L'adresse Web est invalide.")

            // The CAMERA category may appear after the rest of the tab, so the test polls for up
            // to ten seconds.
            compose.waitUntil(10_000) { compose.onAllNodesWithTag("category_CAMERA").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithTag("category_CAMERA").performScrollTo()
            compose.onNodeWithText("Caméra").assertExists()
            compose.onNodeWithText("Lampe Torche").assertExists()
        }
    }

    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}

/** Opens the protection tab of home's bottom bar. */
internal fun openProtectionTab(compose: ComposeTestRule) {
    // isSelectable limits the match to a selectable node, such as a bottom-bar item, rather than
    // any text reading Protection.
    val tab = hasText("Protection") and isSelectable()
    compose.waitUntil(15_000) { compose.onAllNodes(tab).fetchSemanticsNodes().isNotEmpty() }
    compose.onNode(tab).performClick()
    // Waits for the tab's subtitle so that callers act on a loaded tab.
    compose.waitForText("Vos boucliers, vos analyses et vos liens")
}
