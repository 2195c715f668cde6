/*
 * Runs one file scan at a time and exposes its progress to the UI as a StateFlow. startScan
 * launches collection of the FileScanner progress flow in viewModelScope and copies every emission
 * into uiState. If the flow fails, the state is replaced by an error-only progress. Each progress
 * marked finished is turned into a ScanResult and passed to scanHistoryManager. retry cancels the
 * running job first, because startScan ignores calls while a scan is active.
 */
package com.example.guundi.feature.scanner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.guundi.core.data.local.dao.MalwareDao
import com.example.guundi.core.data.local.manager.ScanHistoryManager
import com.example.guundi.core.data.model.ScanResult
import com.example.guundi.core.util.ApkAnalyzer
import com.example.guundi.core.util.AppScanner
import com.example.guundi.data.remote.GuundiApi
import com.example.guundi.feature.protection.ScanMode
import com.example.guundi.feature.scanner.util.FileScanner
import com.example.guundi.feature.scanner.util.ScanProgress
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

@HiltViewModel
class ScannerViewModel @Inject constructor(
    private val malwareDao: MalwareDao,
    private val scanHistoryManager: ScanHistoryManager,
    private val appScanner: AppScanner,
    private val apkAnalyzer: ApkAnalyzer,
    private val guundiApi: GuundiApi
) : ViewModel() {

    private val _uiState = MutableStateFlow(ScanProgress())
    val uiState: StateFlow<ScanProgress> = _uiState.asStateFlow()

    /**
     * Built here from the injected dependencies, so it lives as long as this ViewModel.
     */
    private val fileScanner = FileScanner(malwareDao, appScanner, guundiApi, apkAnalyzer)
    private var scanJob: Job? = null

    fun startScan(mode: ScanMode) {
        // A call during an active scan does nothing, and its mode is ignored.
        if (scanJob?.isActive == true) return

        // Resetting the state first clears earlier counts and errors before the first progress
        // arrives.
        _uiState.value = ScanProgress(currentFile = "Préparation du scan…")
        scanJob = viewModelScope.launch {
            // catch only handles failures thrown upstream by the scan flow, not exceptions from
            // the collect block below.
            fileScanner.scan(mode)
                .catch { error ->
                    _uiState.value = ScanProgress(
                        errorMessage = "Le scan n'a pas pu accéder aux fichiers. Vérifiez l'autorisation de stockage puis réessayez."
                    )
                }
                .collect { progress ->
                    _uiState.value = progress
                    if (progress.isFinished) {
                        // Sauvegarder le résultat du scan dans l'historique.
                        val result = ScanResult(
                            scannedFilesCount = progress.scannedCount,
                            threatsFound = progress.threatsFound,
                            mode = if (mode == ScanMode.QUICK) "RAPIDE" else "COMPLET",
                            detectedThreats = progress.detectedThreats
                        )
                        scanHistoryManager.saveResult(result)
                    }
                }
        }
    }

    fun retry(mode: ScanMode) {
        // Cancelling first is required, because otherwise startScan would see an active job and
        // return without restarting.
        scanJob?.cancel()
        scanJob = null
        startScan(mode)
    }
}
