/*
 * Backs the sensor-permission screen. refresh() runs the permission scan off the main thread and
 * publishes the result together with the trusted-app count. The alert master switch is read from
 * and written to SessionManager, and the trusted set is held in TrustedSensorApps. Nothing is
 * scanned until refresh() is called, so apps stays null until then.
 */
package com.example.guundi.feature.protection

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.util.SensitiveApp
import com.example.guundi.core.util.SensitivePermissionScanner
import com.example.guundi.service.TrustedSensorApps
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists apps holding sensitive sensor permissions (camera / microphone) and
 * manages the set of trusted apps whose alerts are muted.
 */
@HiltViewModel
class AppPermissionsViewModel @Inject constructor(
    private val scanner: SensitivePermissionScanner,
    private val sessionManager: SessionManager,
    @ApplicationContext context: Context,
) : ViewModel() {

    private val trusted = TrustedSensorApps(context)

    /** null while the first scan is running. */
    private val _apps = MutableStateFlow<List<SensitiveApp>?>(null)
    val apps: StateFlow<List<SensitiveApp>?> = _apps.asStateFlow()

    /**
     * Read once, synchronously, at construction. Later changes only show here after refresh() or
     * restoreAllAlerts().
     */
    private val _trustedCount = MutableStateFlow(trusted.count())
    val trustedCount: StateFlow<Int> = _trustedCount.asStateFlow()

    /** Master switch for "camera/microphone in use" alerts. */
    val sensorAlerts: StateFlow<Boolean> = sessionManager.isSensorAlertsEnabled.map { it ?: true }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), true
    )

    fun refresh() {
        viewModelScope.launch {
            // The scan runs on the IO dispatcher and its result is assigned back on the launching
            // dispatcher, so apps leaves null only when the first scan finishes.
            _apps.value = withContext(Dispatchers.IO) { scanner.scan() }
            // Re-read after the scan so that trusted-set changes made since construction are
            // picked up.
            _trustedCount.value = trusted.count()
        }
    }

    fun toggleSensorAlerts(enabled: Boolean) {
        // Only persists the choice; sensorAlerts changes when SessionManager's flow emits the new
        // value.
        viewModelScope.launch { sessionManager.setSensorAlertsEnabled(enabled) }
    }

    /** Clears all trusted apps so their alerts show again. */
    fun restoreAllAlerts() {
        trusted.clear()
        // Set to zero directly rather than re-counted, which relies on clear() leaving the set
        // empty.
        _trustedCount.value = 0
    }
}
