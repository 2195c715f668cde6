/*
 * Runs a foreground service that watches a fixed set of shared-storage folders for new files,
 * scans each one, and raises an alert notification when the scan reports malware. onCreate
 * promotes the service to the foreground first, then checks permissions and either stops or
 * installs one FileObserver per existing folder. Observer callbacks pass work to handleNewFile,
 * which runs on the IO scope, checks the shield setting and collects the scanner's results.
 * onDestroy stops every observer in the shared list and cancels the scope's job.
 */
package com.example.guundi.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Environment
import android.os.FileObserver
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.example.guundi.R
import com.example.guundi.core.data.local.dao.MalwareDao
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.security.ProtectionPermissionState
import com.example.guundi.data.remote.GuundiApi
import com.example.guundi.feature.scanner.util.FileScanner

import dagger.hilt.android.AndroidEntryPoint

import java.io.File

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

@AndroidEntryPoint
class FileMonitorService : Hilt_FileMonitorService() {

    @Inject lateinit var guundiApi: GuundiApi
    @Inject lateinit var malwareDao: MalwareDao
    @Inject lateinit var sessionManager: SessionManager
    /**
     * A SupervisorJob keeps one failing scan from cancelling the other scans that are running at
     * the same time.
     */
    private val serviceJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)
    /**
     * These references keep the observers reachable, because a garbage-collected FileObserver
     * stops delivering events, and they let onDestroy stop each one.
     */
    private val observers = mutableListOf<FileObserver>()

    override fun onCreate() {
        super.onCreate()
        // This runs before the permission check, so a service started with startForegroundService
        // still calls startForeground promptly, even when it stops right after.
        startInForeground()
        val permissionState = ProtectionPermissionState.read(this)
        if (!permissionState.permanentScanReady) {
            Log.w("FileMonitor", "Surveillance arrêtée : autorisations de fichiers ou notifications absentes")
            stopSelf()
            return
        }
        setupMultipleObservers()
    }

    private fun startInForeground() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel("file_monitor_channel", "Protection Active Gũundi", NotificationManager.IMPORTANCE_LOW)
        manager.createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(this, "file_monitor_channel")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("Bouclier Gũundi Actif")
            .setContentText("Scan permanent des fichiers activé")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        // On Q and later the data-sync foreground type is passed; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(1001, notification)
        }
    }

    private fun setupMultipleObservers() {
        val storageRoot = Environment.getExternalStorageDirectory().absolutePath
        
        // LISTE DES LIEUX À SURVEILLER
        val pathsToWatch = listOf(
            "$storageRoot/Download",
            "$storageRoot/WhatsApp/Media/WhatsApp Documents",
            "$storageRoot/Telegram/Telegram Documents",
            "$storageRoot/Xender/app",
            "$storageRoot/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Documents"
        )

        for (path in pathsToWatch) {
            val dir = File(path)
            // Missing folders are skipped and are not watched later, even if they appear, until
            // the service is created again.
            if (dir.exists()) {
                try {
                    val observer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The CREATE mask catches files written in place, CLOSE_WRITE scans them
                        // again once their writer has finished, and the MOVED_TO mask catches
                        // files renamed or moved into the folder. Events come only from direct
                        // children, not from subfolders.
                        object : FileObserver(dir, FileObserver.CREATE or FileObserver.CLOSE_WRITE or FileObserver.MOVED_TO) {
                            override fun onEvent(event: Int, fileName: String?) {
                                fileName?.let { handleNewFile(path, it) }
                            }
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        object : FileObserver(path, FileObserver.CREATE or FileObserver.CLOSE_WRITE or FileObserver.MOVED_TO) {
                            override fun onEvent(event: Int, fileName: String?) {
                                fileName?.let { handleNewFile(path, it) }
                            }
                        }
                    }
                    observer.startWatching()
                    observers.add(observer)
                    Log.d("FileMonitor", "✅ Surveillance activée sur : $path")
                } catch (e: Exception) {
                    Log.e("FileMonitor", "❌ Erreur lors de l'activation sur $path", e)
                }
            } else {
                Log.w("FileMonitor", "⚠️ Dossier non trouvé (ignoré) : $path")
            }
        }
    }

    private fun handleNewFile(parent: String, fileName: String) {
        // Observer callbacks run on the FileObserver thread, so the scan is moved to the IO scope
        // to keep the callback short.
        serviceScope.launch {
            // The shield setting is read once for each file; when it is off, the file is dropped,
            // not queued.
            if (!sessionManager.shieldEnabled.first()) return@launch

            val file = File(parent, fileName)
            // The file may be gone before the coroutine runs, and new subfolders also fire CREATE,
            // so both cases are ignored.
            if (!file.exists() || file.isDirectory) return@launch
            
            Log.d("FileMonitor", "🕵️ ALERTE : Nouveau fichier détecté : $fileName")
            
            val scanner = FileScanner(malwareDao = malwareDao, guundiApi = guundiApi)
            // Every true value emitted raises its own alert.
            scanner.scanSingleFile(file).collect { isMalware ->
                if (isMalware) {
                    Log.w("FileMonitor", "🚨 MENACE DÉTECTÉE : $fileName")
                    showThreatAlert(fileName)
                }
            }
        }
    }

    private fun showThreatAlert(fileName: String) {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel("threat_alerts", "Alertes de Menaces", NotificationManager.IMPORTANCE_HIGH)
        manager.createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(this, "threat_alerts")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("🚨 Menace Détectée !")
            .setContentText("Le fichier $fileName est malveillant. Gũundi recommande sa suppression.")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()

        // The notification ID is the current time in milliseconds truncated to an Int, so alerts
        // in different milliseconds stay separate, while two alerts in the same millisecond
        // replace each other.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }

    override fun onBind(intent: Intent?): IBinder? = null
    
    override fun onDestroy() {
        super.onDestroy()
        observers.forEach { it.stopWatching() }
        // Cancelling the job stops scans that are still running, and no later launch on this scope
        // will run.
        serviceJob.cancel()
    }
    
    /**
     * START_STICKY asks the system to recreate the service after it is killed; onCreate then
     * repeats the permission check and installs the observers again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY
}
