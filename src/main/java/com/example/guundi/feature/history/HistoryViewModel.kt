/*
 * Exposes the scan history held by ScanHistoryManager as a StateFlow tied to this ViewModel's
 * lifetime, and forwards clear requests to the manager inside viewModelScope.
 */
package com.example.guundi.feature.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.guundi.core.data.local.manager.ScanHistoryManager
import com.example.guundi.core.data.model.ScanResult
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HistoryViewModel @Inject constructor(
    private val scanHistoryManager: ScanHistoryManager
) : ViewModel() {

    /**
     * Emits an empty list until the first upstream value arrives, and stops collecting upstream
     * 5000 ms after the last subscriber leaves, so brief gaps in observation do not restart the
     * source.
     */
    val history: StateFlow<List<ScanResult>> = scanHistoryManager.scanHistory
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    fun clearHistory() {
        viewModelScope.launch {
            scanHistoryManager.clearHistory()
        }
    }
}
