/*
 * Background work, signature sync and periodic scan, with the workers built by the app's
 * HiltWorkerFactory: MalwareSyncWorker asks for a retry without a session, then fills the
 * signature table from the backend replacement and records the sync time; PeriodicScanWorker
 * saves its quick scan's result to the history.
 */
package com.example.guundi.core.data.sync

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.guundi.EICAR
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.GuundiApp
import com.example.guundi.TestBackend
import com.example.guundi.core.data.local.manager.ScanHistoryManager
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.data.local.GuundiDatabase
import com.example.guundi.downloadDir
import com.example.guundi.signIn
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SyncWorkersTest {
    private val app = ApplicationProvider.getApplicationContext<GuundiApp>()

    /**
     * Set up around every test; the first run of the sync test expects no session, so it relies on
     * the state this rule leaves.
     */
    @get:Rule
    val emptyStores = EmptySessionAndHistory()

    /**
     * Builds W with the app's own worker factory, so the worker gets the same dependencies as in
     * the app; startWork() returns a future and get() blocks until the worker's Result is ready.
     */
    private inline fun <reified W : ListenableWorker> run() =
        TestListenableWorkerBuilder<W>(app).setWorkerFactory(app.workerFactory).build().startWork().get()

    @Test
    fun signatureSyncFillsTheTableFromTheBackend() {
        // Reads the stored session, so the lastSyncTimestamp check below sees the time the worker
        // wrote.
        val session = SessionManager(app)
        // With no session, the worker answers retry rather than failure, so WorkManager would run
        // it again later.
        assertEquals(ListenableWorker.Result.retry(), run<MalwareSyncWorker>())

        signIn()
        assertEquals(ListenableWorker.Result.success(), run<MalwareSyncWorker>())
        // Opens the app's database by its file name; the lookups below pass only if the worker's
        // rows were written to it.
        val db = Room.databaseBuilder(app, GuundiDatabase::class.java, "guundi_db").build()
        runBlocking {
            assertEquals("Fausse lampe torche espionne", db.getMalwareDao().findByPackageName("com.torch.light.free.spy")?.name)
            assertEquals("sig_test_sample_2",
                db.getMalwareDao().findByIndicator("ec445194cd34b2cea329d171b052e4a6892d65407cb943649fe5d3eb25a51ce3")?.id)
            assertNotNull(session.lastSyncTimestamp.first())
        }
        db.close()
    }

    @Test
    fun periodicScanSavesItsResult() {
        // The EICAR test string in the download folder is what the quick scan has to find.
        File(downloadDir(), "eicar.com").writeText(EICAR)
        assertEquals(ListenableWorker.Result.success(), run<PeriodicScanWorker>())
        // Takes the first list the history flow emits, then the first record in it; after the
        // rule's reset, this scan's record is expected there.
        val saved = runBlocking { ScanHistoryManager(app).scanHistory.first().first() }
        assertEquals("RAPIDE", saved.mode)
        assertEquals(1, saved.threatsFound)
        assertEquals("eicar.com", saved.detectedThreats.single().fileName)
    }

    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
