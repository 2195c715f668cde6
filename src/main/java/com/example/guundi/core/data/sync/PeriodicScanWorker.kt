/*
 * Runs as a background WorkManager job that performs a quick file scan, with the same installed
 * app check, local signatures, disguised-APK detection and backend hash confirmation as the
 * scanner screen, and saves the final result to the scan history. Hilt supplies the collaborators
 * through assisted injection, alongside the context and parameters that the framework provides.
 */
package com.example.guundi.core.data.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.guundi.core.data.local.dao.MalwareDao
import com.example.guundi.core.data.local.manager.ScanHistoryManager
import com.example.guundi.core.data.model.ScanResult
import com.example.guundi.core.util.ApkAnalyzer
import com.example.guundi.core.util.AppScanner
import com.example.guundi.data.remote.GuundiApi
import com.example.guundi.feature.protection.ScanMode
import com.example.guundi.feature.scanner.util.FileScanner
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.last

@HiltWorker
class PeriodicScanWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    private val malwareDao: MalwareDao,
    private val scanHistoryManager: ScanHistoryManager,
    private val appScanner: AppScanner,
    private val apkAnalyzer: ApkAnalyzer,
    private val guundiApi: GuundiApi
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        // The last emission of the scan flow is the finished one, carrying the final counts.
        val progress = FileScanner(malwareDao, appScanner, guundiApi, apkAnalyzer)
            .scan(ScanMode.QUICK)
            .last()
        scanHistoryManager.saveResult(
            ScanResult(
                scannedFilesCount = progress.scannedCount,
                threatsFound = progress.threatsFound,
                mode = "RAPIDE",
                detectedThreats = progress.detectedThreats
            )
        )
        return Result.success()
    }
}
