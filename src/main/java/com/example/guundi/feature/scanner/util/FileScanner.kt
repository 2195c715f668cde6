/*
 * Walks readable external storage folders, optionally adds installed-app threats from the app
 * scanner, and inspects each file locally before batching unknown SHA-256 hashes for confirmation
 * by the remote API. scan runs as a flow on the IO dispatcher in order: file discovery, the app
 * scan, per-file inspection with periodic server flushes, a final flush, then a completed
 * emission. inspectFile applies its checks in a fixed order: EICAR marker, marker inside ZIP
 * entries, local hash lookup, then disguised-APK detection. Files that pass locally hand back
 * their hash for the server, and a failed server call adds no threats.
 */
package com.example.guundi.feature.scanner.util

import android.os.Environment
import android.util.Log

import com.example.guundi.core.data.local.dao.MalwareDao
import com.example.guundi.core.data.model.DetectedThreat
import com.example.guundi.core.util.ApkAnalyzer
import com.example.guundi.core.util.AppScanner
import com.example.guundi.data.remote.GuundiApi
import com.example.guundi.data.remote.MalwareHashCheckRequest
import com.example.guundi.feature.protection.ScanMode

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.zip.ZipInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Each optional collaborator switches off one stage when null: without appScanner no apps are
 * counted, without guundiApi no hash is confirmed remotely, and without apkAnalyzer no disguised
 * APK is reported.
 */
class FileScanner(
    private val malwareDao: MalwareDao,
    private val appScanner: AppScanner? = null,
    private val guundiApi: GuundiApi? = null,
    private val apkAnalyzer: ApkAnalyzer? = null
) {
    /**
     * Extensions considérées comme des médias sûrs.
     * Ces fichiers ne sont pas soumis à la détection d'APK déguisé.
     */
    private val whitelistExtensions = listOf(
        "jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "ico", // Images
        "mp3", "wav", "ogg", "m4a", "flac", "aac", "mid",         // Audio
        "mp4", "mkv", "avi", "mov", "wmv", "3gp", "webm",         // Vidéo
        "pdf", "docx", "xlsx", "pptx", "txt", "rtf", "odt", "ods", "odp", "csv", // Bureautique/Texte
        "ttf", "otf", "woff", "woff2"                             // Polices système
    )

    /**
     * Marqueur contenu dans le fichier de test antivirus EICAR.
     */
    private val eicarMarker = "EICAR-STANDARD-ANTIVIRUS-TEST-FILE"

    /**
     * A set threat is a final verdict. A set sha256ToConfirm means the file passed the local
     * checks and should be asked about remotely. Both are null for missing files, directories or
     * unreadable content, so nothing is queried for them.
     */
    private data class FileInspection(
        val threat: DetectedThreat? = null,
        val sha256ToConfirm: String? = null
    )

    /**
     * Scanne les dossiers accessibles selon le mode et émet la progression en direct.
     */
    fun scan(mode: ScanMode): Flow<ScanProgress> = flow {
        Log.d("FileScanner", "Scan exhaustif démarré en mode $mode")

        emit(ScanProgress("Recherche des fichiers accessibles…", 0.01f))

        val detectedThreats = mutableListOf<DetectedThreat>()
        val filesToScan = mutableListOf<File>()
        /**
         * In QUICK mode the list holds three fixed folders. In FULL mode it holds the storage root
         * plus the other volumes; distinct only drops exact repeated strings.
         */
        val pathsToScan = getPathsToScan(mode).distinct()

        // FASE 1: Découverte des fichiers
        for (path in pathsToScan) {
            val dir = File(path)
            if (dir.exists() && dir.canRead()) {
                collectFilesRecursive(dir, filesToScan)
            }
        }

        // FASE 2: Scan des applications installées
        var totalApps = 0
        /**
         * Passing true for FULL mode is the only mode-dependent input to the app scan. The scanned
         * apps are counted as already done, so they appear in both the progress numerator and the
         * denominator.
         */
        val appsResult = appScanner?.scanInstalledApps(mode == ScanMode.FULL)
        if (appsResult != null) {
            totalApps = appsResult.scannedCount
            appsResult.threats.forEach {
                detectedThreats.add(DetectedThreat(it, "Application", "Application identifiée comme malveillante", 5))
            }
        }

        /**
         * The floor of 1 keeps the division safe when nothing was found. For example, 40 apps and
         * 160 files give 200, so the first progress value is 40/200 = 0.2.
         */
        val totalFiles = maxOf(1, filesToScan.size + totalApps)
        var filesScanned = totalApps
        /**
         * Files are grouped by hash so identical copies cost one lookup, and one server match then
         * flags every copy. The linked map keeps request order equal to discovery order.
         */
        val pendingServerChecks = linkedMapOf<String, MutableList<File>>()

        /**
         * With no files to inspect, the bar jumps straight to 0.9, because only the closing
         * emissions remain. Until the last one, each emission carries a copy of the threats, since
         * this IO scan keeps adding to the list while a collector on another thread reads it.
         */
        emit(ScanProgress("${filesToScan.size} fichier(s) accessible(s) trouvé(s)", if (filesToScan.isEmpty()) 0.9f else (totalApps.toFloat() / totalFiles).coerceAtMost(0.9f), totalApps, detectedThreats.size, detectedThreats.toList()))

        // FASE 3: Scan des fichiers
        for ((index, file) in filesToScan.withIndex()) {
            filesScanned++
            val inspection = inspectFile(file)
            inspection.threat?.let(detectedThreats::add)
            inspection.sha256ToConfirm?.let { sha256 ->
                pendingServerChecks.getOrPut(sha256) { mutableListOf() }.add(file)
            }

            // The threshold counts distinct hashes, not files, so many duplicates of one file
            // never trigger a flush and each request carries at most 100 hashes.
            if (pendingServerChecks.size >= 100) {
                val serverThreats = confirmHashesWithServer(pendingServerChecks)
                detectedThreats.addAll(serverThreats)
                pendingServerChecks.clear()
            }

            // Mettre à jour l'UI toutes les 10 fichiers et au dernier
            if (index % 10 == 0 || index == filesToScan.size - 1) {
                emit(ScanProgress(
                    currentFile = file.absolutePath.replace(Environment.getExternalStorageDirectory().absolutePath, ""),
                    progress = (filesScanned.toFloat() / totalFiles).coerceIn(0f, 0.99f),
                    scannedCount = filesScanned,
                    threatsFound = detectedThreats.size,
                    detectedThreats = detectedThreats.toList()
                ))
            }
        }

        /**
         * Hashes still pending after the loop are fewer than 100; they are confirmed here before
         * completion.
         */
        if (pendingServerChecks.isNotEmpty()) {
            emit(ScanProgress(
                currentFile = "Confirmation des empreintes inconnues…",
                progress = 0.99f,
                scannedCount = filesScanned,
                threatsFound = detectedThreats.size,
                detectedThreats = detectedThreats.toList()
            ))
            detectedThreats.addAll(confirmHashesWithServer(pendingServerChecks))
        }

        emit(ScanProgress(progress = 1f, scannedCount = filesScanned, threatsFound = detectedThreats.size, detectedThreats = detectedThreats, isFinished = true))
    }.flowOn(Dispatchers.IO)

    /**
     * Vérifie un seul fichier en temps réel
     */
    suspend fun scanSingleFile(file: File): Flow<Boolean> = flow {
        Log.d("FileScanner", "Analyse en temps réel du fichier : ${file.name}")
        val inspection = inspectFile(file)
        // A local verdict wins. Otherwise the single hash is sent alone, and the first returned
        // match is used.
        val threat = inspection.threat ?: inspection.sha256ToConfirm?.let { sha256 ->
            confirmHashesWithServer(linkedMapOf(sha256 to mutableListOf(file))).firstOrNull()
        }

        if (threat != null) {
            Log.w("FileScanner", "⚠️ Menace détectée : ${threat.fileName}")
        }

        // Exactly one value is emitted: true when a local or server threat was found.
        emit(threat != null)
    }.flowOn(Dispatchers.IO)

    private suspend fun inspectFile(file: File): FileInspection {
        // A missing file or a directory yields an empty inspection, so nothing is looked up or
        // queried.
        if (!file.exists() || file.isDirectory) return FileInspection()
        val ext = file.extension.lowercase()

        if (isEicarTestFile(file)) {
            return FileInspection(
                DetectedThreat(
                    file.name,
                    file.absolutePath,
                    "Virus de test EICAR détecté",
                    5
                )
            )
        }

        // 1. Détection de malwares à l'intérieur des ZIP
        if (ext == "zip" && scanInsideZip(file)) {
            return FileInspection(
                DetectedThreat(file.name, file.absolutePath, "Menace détectée à l'intérieur de l'archive ZIP", 5)
            )
        }

        val isPkFile = isPkHeader(file)
        val hash = calculateHash(file)

        // An empty hash means reading failed, so the DAO lookup is skipped and no hash is
        // forwarded.
        val indicator = if (hash.isEmpty()) null else malwareDao.findByIndicator(hash)
        if (indicator != null) {
            return FileInspection(
                DetectedThreat(file.name, file.absolutePath, "Malware identifié : ${indicator.name}", 5)
            )
        }

        // Office formats such as docx are ZIP containers that start with PK, so whitelisting them
        // before the next check keeps them away from the APK analyzer. They are still hash-checked
        // remotely.
        if (ext in whitelistExtensions) return FileInspection(sha256ToConfirm = hash.ifEmpty { null })
        // Only PK-headed files whose extension does not admit to being an archive go to the
        // analyzer; a hit gets severity 4, below the 5 used elsewhere.
        if (isPkFile && ext !in listOf("apk", "zip", "jar")) {
            val isApk = apkAnalyzer?.isActuallyAnApk(file) ?: false
            if (isApk) {
                return FileInspection(
                    DetectedThreat(file.name, file.absolutePath, "Fichier APK déguisé en .$ext", 4)
                )
            }
        }

        return FileInspection(sha256ToConfirm = hash.ifEmpty { null })
    }

    private suspend fun confirmHashesWithServer(pending: Map<String, List<File>>): List<DetectedThreat> {
        // Without an API client, confirmation is skipped entirely and the local result stands.
        val api = guundiApi ?: return emptyList()
        if (pending.isEmpty()) return emptyList()
        return try {
            api.checkMalwareHashes(MalwareHashCheckRequest(pending.keys.toList()))
                .matches.flatMap { match ->
                    val sha256 = match.sha256.lowercase()
                    // An unknown hash maps to no files; a known one yields one threat per file
                    // sharing it, with severity clamped to 1..5.
                    pending[sha256].orEmpty().map { file ->
                        DetectedThreat(
                            fileName = file.name,
                            filePath = file.absolutePath,
                            reason = "Malware confirmé par la base souveraine (${match.source})",
                            severity = match.severity.coerceIn(1, 5)
                        )
                    }
                }
        } catch (e: Throwable) {
            // Any throwable, network or parsing, is swallowed, so the scan continues with local
            // findings only.
            Log.w("FileScanner", "Confirmation serveur indisponible; le verdict local est conservé", e)
            emptyList()
        }
    }

    internal fun isEicarTestFile(file: File): Boolean {
        // The EICAR test file is tiny, so only small files are read.
        if (!file.isFile || file.length() !in 1L until 1024L) return false
        return try {
            file.readText(Charsets.US_ASCII).contains(eicarMarker)
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Déballe les fichiers ZIP à la volée en mémoire (sans les extraire sur le disque)
     * pour y chercher une signature de menace.
     */
    private fun scanInsideZip(file: File): Boolean {
        // Each non-directory entry is searched only for the EICAR marker, and nested archives are
        // not opened. Any read or format exception counts as clean.
        // use closes the stream on every exit, the exceptions included.
        return try {
            ZipInputStream(FileInputStream(file)).use { zipInput ->
                var entry = zipInput.nextEntry
                while (entry != null) {
                    if (!entry.isDirectory) {
                        // Reads from the ZipInputStream stop at the end of the current entry, so
                        // each entry is searched separately.
                        if (streamContainsMarker(zipInput)) return true
                    }
                    entry = zipInput.nextEntry
                }
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Cherche la signature par blocs, sans charger l'entrée entière en mémoire.
     */
    private fun streamContainsMarker(input: InputStream): Boolean {
        val marker = eicarMarker.toByteArray(Charsets.US_ASCII)
        // The extra marker-sized room lets each read add at least 8192 new bytes after the carried
        // tail.
        val buffer = ByteArray(8192 + marker.size)
        var carried = 0
        while (true) {
            val read = input.read(buffer, carried, buffer.size - carried)
            if (read == -1) return false
            val total = carried + read
            // Only positions where the whole 34-byte marker fits are tried. When fewer bytes are
            // buffered the range is empty and the loop is skipped.
            for (i in 0..(total - marker.size)) {
                var matches = true
                for (j in marker.indices) {
                    if (buffer[i + j] != marker[j]) {
                        matches = false
                        break
                    }
                }
                if (matches) return true
            }
            // Keeping the last 33 bytes, or all of them if fewer, lets a marker split across two
            // reads still be found in the next pass.
            carried = minOf(marker.size - 1, total)
            System.arraycopy(buffer, total - carried, buffer, 0, carried)
        }
    }

    private fun isPkHeader(file: File): Boolean {
        // Files under 4 bytes are rejected. Only the first two bytes are compared with "PK", the
        // opening of a ZIP local header.
        if (file.length() < 4) return false
        return try {
            val buffer = ByteArray(2)
            val fis = FileInputStream(file)
            val read = fis.read(buffer)
            fis.close()
            read == 2 && buffer[0] == 0x50.toByte() && buffer[1] == 0x4B.toByte()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Parcourt récursivement pour tout collecter, en ignorant les dossiers cachés ;
     * dans un dossier Android, seul le sous-dossier media est parcouru.
     */
    private fun collectFilesRecursive(dir: File, list: MutableList<File>) {
        // An unreadable folder returns null and is skipped. Hidden folders are skipped, but hidden
        // files are still collected.
        val contents = dir.listFiles() ?: return
        for (file in contents) {
            if (file.isDirectory) {
                // Inside any folder named Android, only its media subfolder is walked; data and
                // obb are never listed.
                if (file.name == "Android") {
                    val mediaDir = File(file, "media")
                    if (mediaDir.exists()) {
                        collectFilesRecursive(mediaDir, list)
                    }
                } else if (!file.name.startsWith(".")) {
                    collectFilesRecursive(file, list)
                }
            } else {
                list.add(file)
            }
        }
    }

    private fun getPathsToScan(mode: ScanMode): List<String> {
        val root = Environment.getExternalStorageDirectory().absolutePath
        return if (mode == ScanMode.QUICK) {
            listOf(
                "$root/Download", "$root/WhatsApp/Media/WhatsApp Documents",
                "$root/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Documents"
            )
        } else {
            // Every child of /storage except self and emulated is added as an extra volume root.
            val allaccessiblePaths = mutableListOf(root)
            val storageDir = File("/storage")
            storageDir.listFiles()?.forEach { dir ->
                if (dir.isDirectory && dir.name != "self" && dir.name != "emulated") {
                    allaccessiblePaths.add(dir.absolutePath)
                }
            }
            allaccessiblePaths
        }
    }

    private fun calculateHash(file: File): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val fis = FileInputStream(file)
            val buffer = ByteArray(8192)
            var bytesRead = fis.read(buffer)
            while (bytesRead != -1) {
                digest.update(buffer, 0, bytesRead)
                bytesRead = fis.read(buffer)
            }
            fis.close()
            val hashBytes = digest.digest()
            // Each byte becomes two lowercase hex digits, giving 64 characters. Any exception
            // returns an empty string, which callers treat as "no hash".
            hashBytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            ""
        }
    }
}
