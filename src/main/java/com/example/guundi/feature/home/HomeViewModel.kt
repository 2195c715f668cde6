/*
 * Turns the stored scan history and the session's user name into state flows for the home screen.
 * Both are shared in viewModelScope with WhileSubscribed(5000), so upstream collection stops five
 * seconds after the last collector leaves, and a brief rotation does not restart it.
 */
package com.example.guundi.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.guundi.core.data.local.manager.ScanHistoryManager
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.data.model.ScanResult

import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * lastScanResult is null before the first emission and whenever the history is empty, while
 * userName starts at a fixed placeholder, so screens must handle both.
 */
class HomeViewModel @Inject constructor(
    scanHistoryManager: ScanHistoryManager,
    sessionManager: SessionManager
) : ViewModel() {

    /** Premier scan de l'historique stocké */
    val lastScanResult: StateFlow<ScanResult?> = scanHistoryManager.scanHistory
        .map { history -> history.firstOrNull() } // On prend le premier
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )

    /** Nom de l'utilisateur */
    val userName: StateFlow<String> = sessionManager.userName.map { it ?: "Utilisateur" }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = "Utilisateur"
        )
}
