/*
 * Registers background work with WorkManager each time the application process starts, and gives
 * WorkManager a worker factory backed by Hilt. onCreate calls five scheduling helpers in turn.
 * Each helper builds a request for one worker type, with its own constraints and interval, and
 * enqueues it under a fixed unique name. Because the names are fixed, later process starts reuse
 * the same work entries instead of adding duplicates. The injected workerFactory is shared state
 * that workManagerConfiguration hands to WorkManager, so workers are created with their
 * dependencies from Hilt.
 */
package com.example.guundi

import android.app.Application
import android.content.Intent
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.example.guundi.core.data.sync.MalwareSyncWorker
import com.example.guundi.core.data.sync.PeriodicScanWorker
import com.example.guundi.core.update.AppUpdateCheckWorker
import com.example.guundi.core.update.PublicationCheckWorker
import com.example.guundi.service.FileMonitorService
import dagger.hilt.android.HiltAndroidApp
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@HiltAndroidApp
class GuundiApp : Hilt_GuundiApp(), Configuration.Provider {
    
    /**
     * Hilt sets this during super.onCreate(). Reading it earlier throws
     * UninitializedPropertyAccessException, because it is a lateinit property.
     */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory
    
    override fun onCreate() {
        // This call must come first: it performs the Hilt injection, and the
        // WorkManager.getInstance calls in the helpers below can read workManagerConfiguration,
        // which needs workerFactory.
        super.onCreate()
        
        // Schedule periodic malware signature sync
        scheduleMalwareSync()

        // Trigger one immediate sync once network is available
        scheduleImmediateMalwareSync()
        
        // Schedule periodic file scan
        schedulePeriodicScan()
        
        // Schedule periodic in-app update checks
        scheduleAppUpdateChecks()

        // Schedule periodic publication/announcement checks
        schedulePublicationChecks()
    }
    
    /**
     * WorkManager reads this when it builds its configuration. Supplying workerFactory lets it
     * construct the worker classes scheduled below through Hilt.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
    
    // Not called anywhere; the real-time file monitor is not started.
    private fun startFileMonitorService() {
        startForegroundService(Intent(this, FileMonitorService::class.java))
    }
    
    /**
     * Schedule periodic file scan every 12 hours, only when battery is not low.
     */
    private fun schedulePeriodicScan() {
        val constraints = Constraints.Builder()
            .setRequiresBatteryNotLow(true)
            .build()
        
        val periodicWork = PeriodicWorkRequestBuilder<PeriodicScanWorker>(
            12, TimeUnit.HOURS  // Repeat every 12 hours
        )
            .setConstraints(constraints)
            .build()
        
        // KEEP leaves an existing PeriodicScanWork entry untouched, so its 12-hour cycle does not
        // restart on every launch. It also means a changed interval or constraint here has no
        // effect on a device that already has the entry.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "PeriodicScanWork",
            ExistingPeriodicWorkPolicy.KEEP,  // Don't replace existing schedule
            periodicWork
        )
    }
    
    /**
     * Fire-and-forget immediate sync (OneTimeWorkRequest with CONNECTED constraint).
     * This makes new/updated signatures available without waiting for
     * the periodic schedule.
     */
    private fun scheduleImmediateMalwareSync() {
        val immediate = OneTimeWorkRequestBuilder<MalwareSyncWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        // REPLACE cancels any pending or running MalwareSyncImmediate and enqueues this one, so at
        // most one immediate sync is queued after each start.
        WorkManager.getInstance(this).enqueueUniqueWork(
            "MalwareSyncImmediate",
            ExistingWorkPolicy.REPLACE,
            immediate
        )
    }

    private fun scheduleMalwareSync() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        
        val periodicWork = PeriodicWorkRequestBuilder<MalwareSyncWorker>(
            24, TimeUnit.HOURS  // Repeat every 24 hours
        )
            .setConstraints(constraints)
            .build()
        
        // UPDATE applies this request's interval and constraints to an existing entry while
        // keeping its schedule timing, unlike KEEP for the scan.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "MalwareSyncWork",
            ExistingPeriodicWorkPolicy.UPDATE,
            periodicWork
        )
    }

    /**
     * Schedule periodic app update checks using WorkManager.
     * - Runs every 12 hours
     * - Only when connected to network
     * - Only when battery is not low
     */
    private fun scheduleAppUpdateChecks() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(true)
            .build()

        val periodicWork = PeriodicWorkRequestBuilder<AppUpdateCheckWorker>(
            12, TimeUnit.HOURS
        )
            .setConstraints(constraints)
            .build()

        // With UPDATE, a change to the interval or constraints here reaches existing installs on
        // their next launch.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "GuundiAppUpdateCheck",
            ExistingPeriodicWorkPolicy.UPDATE,
            periodicWork
        )
    }

    /**
     * Schedule periodic publication/announcement checks every hour
     * while connected to network.
     */
    private fun schedulePublicationChecks() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // One hour is above WorkManager's 15-minute minimum period. It is the shortest interval
        // scheduled in this class.
        val periodicWork = PeriodicWorkRequestBuilder<PublicationCheckWorker>(
            1, TimeUnit.HOURS
        )
            .setConstraints(constraints)
            .build()

        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "GuundiPublicationCheck",
            ExistingPeriodicWorkPolicy.UPDATE,
            periodicWork
        )
    }
}
