/*
 * File scan through the app against the backend replacement: a quick scan of Download
 * reports the EICAR file, the ZIP holding it and the APK named facture.doc (not the clean file),
 * deletes one on request, and its counts reach the result screen, home and the history; a full
 * scan reports an installed app of the seed list (with Android's uninstall request) and a file the
 * backend confirms. Then FileScanner's inspection branches.
 */
package com.example.guundi.feature.scanner

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.guundi.EICAR
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.TestBackend
import com.example.guundi.core.data.local.entity.MalwareEntity
import com.example.guundi.core.di.AppModule
import com.example.guundi.core.util.ApkAnalyzer
import com.example.guundi.data.local.GuundiDatabase
import com.example.guundi.downloadDir
import com.example.guundi.feature.protection.ScanMode
import com.example.guundi.feature.scanner.util.FileScanner
import com.example.guundi.launchHome
import com.example.guundi.waitForText
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Two tests drive the app's UI from home on a 400 by 2000 dp screen; the third calls FileScanner
 * directly on an in-memory database.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class ScannerTest {
    /**
     * Order 0 makes this rule the outer one: its setup runs before the compose rule's and its
     * teardown after it.
     */
    @get:Rule(order = 0)
    val emptyStores = EmptySessionAndHistory()

    /**
     * An empty compose rule launches no activity; the UI tests call compose.launchHome() once
     * their files and packages are in place.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** A ZIP archive (deflated entries) holding the given name/content pairs. */
    private fun zipOf(vararg entries: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            entries.forEach { (name, content) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(content.toByteArray())
                // closeEntry ends each entry before the next, and use closes the stream before the
                // buffer is copied, so the bytes form a complete archive; e.g. zipOf("eicar.txt"
                // to EICAR) gives an archive with one entry.
                zip.closeEntry()
            }
        }
    }.toByteArray()

    /**
     * hasClickAction picks the tappable Protection node over any plain text with the same word;
     * the wait of up to 30 seconds for VOIR LE RÉSULTAT is what the callers take as the end of the
     * scan.
     */
    private fun startScan(label: String) {
        compose.onNode(hasText("Protection") and hasClickAction()).performClick()
        compose.onNodeWithText(label).performScrollTo().performClick()
        compose.waitForText("VOIR LE RÉSULTAT", timeoutMillis = 30_000)
    }

    @Test
    fun quickScanReportsThreatsDeletesOneAndRecordsTheCounts() {
        val dir = downloadDir()
        // facture.doc is a ZIP holding AndroidManifest.xml and classes.dex, so its content is
        // shaped like an APK while its name says .doc.
        val threats = listOf(
            File(dir, "eicar.com").apply { writeText(EICAR) },
            File(dir, "photos.zip").apply { writeBytes(zipOf("eicar.txt" to EICAR)) },
            File(dir, "facture.doc").apply { writeBytes(zipOf("AndroidManifest.xml" to "<manifest/>", "classes.dex" to "dex")) }
        )
        // A control in the same folder: it must stay on disk and keep the count at 3.
        val clean = File(dir, "courses.txt").apply { writeText("Riz, huile, savon") }
        compose.launchHome()

        startScan("Analyse rapide")
        compose.onNodeWithText("Menaces détectées : 3").assertExists()
        listOf("Virus de test EICAR détecté", "Menace détectée à l'intérieur de l'archive ZIP", "Fichier APK déguisé en .doc")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // Takes what follows the colon, e.g. Fichiers analysés : 4 gives 4, so the later screens
        // are checked against the same number without fixing it here.
        val scanned = compose.onNodeWithText("Fichiers analysés : ", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].single().text.substringAfter(": ")

        // The order of the rows is not pinned down, so the check only counts what is left: two
        // threats and the clean file.
        compose.onAllNodesWithText("SUPPRIMER")[0].performClick()
        compose.waitForText("Fichier supprimé")
        assertEquals(2, threats.count { it.exists() })
        assertTrue(clean.exists())

        // Result, home and history still show 3 after the deletion: they keep what was detected,
        // not what remains on disk.
        compose.onNodeWithText("VOIR LE RÉSULTAT").performClick()
        compose.waitForText("3 Menace(s) détectée(s)")
        compose.onNodeWithText(scanned).assertExists()
        compose.onNodeWithText("RETOUR AU DASHBOARD").performScrollTo().performClick()
        compose.waitForText("3 menace(s) détectée(s)")
        compose.onNode(hasText("Historique") and hasClickAction()).performClick()
        // The history joins the number read earlier with its label, e.g. 4 fichiers analysés, and
        // lists each threat as name : reason.
        compose.waitForText("$scanned fichiers analysés")
        compose.waitForText("• facture.doc : Fichier APK déguisé en .doc")
    }

    @Test
    fun fullScanReportsASeededAppAndAFileConfirmedByTheBackend() {
        // A package whose name the seeded list holds; the scan must flag it and offer its
        // uninstall.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.whatsapp.gold"
            applicationInfo = ApplicationInfo().apply { packageName = "com.whatsapp.gold" }
        })
        File(Environment.getExternalStorageDirectory(), "Documents").apply { mkdirs() }
            .resolve("colis.bin").writeText("GUUNDI-TEST-MALWARE-SAMPLE-1\n")
        // The app's database is created through AppModule, whose seed is awaited before the scan.
        lateinit var db: GuundiDatabase
        // lateinit because the lambda reads db: it must not run before provideDatabase returns, or
        // that read throws.
        db = AppModule.provideDatabase(app) { db.getMalwareDao() }
        // Polls every 20 ms with no time limit; the loop ends only once the seeded row for the
        // package is found.
        runBlocking { while (db.getMalwareDao().findByPackageName("com.whatsapp.gold") == null) delay(20) }
        db.close()
        compose.launchHome()

        startScan("Analyse complète")
        compose.onNodeWithText("Application identifiée comme malveillante").assertExists()
        compose.onNodeWithText("Malware confirmé par la base souveraine (Echantillon de test GUUNDI 1 (faux cheval de Troie SMS))").assertExists()
        compose.onNodeWithText("DÉSINSTALLER").performClick()
        // Robolectric records the uninstall request instead of acting on it, so its action and
        // package URI can be read back.
        val uninstall = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, uninstall.action)
        assertEquals("package:com.whatsapp.gold", uninstall.dataString)
    }

    @Test
    fun fileScannerInspectionBranches() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(app, GuundiDatabase::class.java).build()
        val known = "GUUNDI-ESPION-CONNU\n"
        // Lowercase hex with two digits per byte of the SHA-256 of the bytes written to
        // releve.bin, so the stored signature matches that file.
        val sha = MessageDigest.getInstance("SHA-256").digest(known.toByteArray()).joinToString("") { "%02x".format(it) }
        db.getMalwareDao().insertSignatures(listOf(MalwareEntity("k1", "Espion connu", "Spyware", sha, null, 5)))
        val dir = downloadDir()
        File(dir, "releve.bin").writeText(known)                                         // local hash
        File(dir, "gros.zip").writeBytes(zipOf("a.txt" to "A".repeat(8188) + EICAR))     // marker across two reads
        File(dir, "gros.txt").writeText("B".repeat(2000) + EICAR)                        // too big for the EICAR check
        File(dir, "rapport.docx").writeBytes(zipOf("AndroidManifest.xml" to "x"))        // whitelisted office ZIP
        File(dir, "jeu.apk").writeBytes(zipOf("AndroidManifest.xml" to "x"))             // admits to being an APK
        File(dir, "archive.doc").writeBytes(zipOf("lisez-moi.txt" to "x"))               // PK without a manifest
        // Only the copy under Android/media is expected among the threats: the .cache and
        // Android/data copies are left out.
        listOf(".cache", "Android/data/x", "Android/media/x").forEach {
            File(dir, it).apply { mkdirs() }.resolve("eicar.com").writeText(EICAR)
        }
        val scanner = FileScanner(db.getMalwareDao(), apkAnalyzer = ApkAnalyzer(app))

        val progress = scanner.scan(ScanMode.QUICK).toList()
        assertTrue("each emission keeps its own threats", progress.all { it.detectedThreats.size == it.threatsFound })
        val last = progress.last()
        assertTrue(last.isFinished)
        // Seven files counted: releve.bin, gros.zip, gros.txt, rapport.docx, jeu.apk, archive.doc
        // and Android/media/x/eicar.com.
        assertEquals(7, last.scannedCount)
        // associate keys by file name, so two threats named eicar.com would fold into one; the
        // path check below shows which copy was reported.
        assertEquals(
            mapOf(
                "releve.bin" to "Malware identifié : Espion connu",
                "gros.zip" to "Menace détectée à l'intérieur de l'archive ZIP",
                "eicar.com" to "Virus de test EICAR détecté"
            ),
            last.detectedThreats.associate { it.fileName to it.reason }
        )
        assertTrue(File(dir, "Android/media/x/eicar.com").absolutePath in last.detectedThreats.map { it.filePath })
        // The first emission of scanSingleFile is its verdict: true for the hash match, false for
        // gros.txt.
        assertTrue(scanner.scanSingleFile(File(dir, "releve.bin")).first())
        assertFalse(scanner.scanSingleFile(File(dir, "gros.txt")).first())
        db.close()
    }

    /**
     * Reading TestBackend.stub forces that object's initialisation before the class's tests; the
     * value itself is dropped.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
