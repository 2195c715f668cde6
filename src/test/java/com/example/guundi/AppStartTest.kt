/*
 * Cold start: GuundiApp schedules its five unique work entries through the Hilt worker
 * factory, and MainActivity shows the splash, which routes a new user to onboarding.
 */
package com.example.guundi

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun coldStartSchedulesWorkAndLandsOnOnboarding() {
        val app = ApplicationProvider.getApplicationContext<GuundiApp>()
        val workManager = WorkManager.getInstance(app)
        listOf("MalwareSyncWork", "MalwareSyncImmediate", "PeriodicScanWork", "GuundiAppUpdateCheck", "GuundiPublicationCheck")
            .forEach { assertEquals(it, 1, workManager.getWorkInfosForUniqueWork(it).get().size) }
        assert(app.workManagerConfiguration.workerFactory === app.workerFactory)

        compose.waitForText("Gũundi")
        compose.waitForText("Passer")
    }

    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
