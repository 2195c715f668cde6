/*
 * Exposes the shield, web and SMS protection switches as StateFlows backed by SessionManager, each
 * reading true until the stored value arrives, and writes changes back in viewModelScope. Turning
 * the shield on or off also starts or stops FileMonitorService, so the stored flag and the running
 * service change together.
 */
package com.example.guundi.feature.protection

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.security.ProtectionPermissionState
import com.example.guundi.service.FileMonitorService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ProtectionViewModel @Inject constructor(
    private val sessionManager: SessionManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Upstream collection stops five seconds after the last subscriber leaves.
     */
    val isShieldEnabled = sessionManager.isShieldEnabled.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), true
    )
    val isWebProtectionEnabled = sessionManager.isWebProtectionEnabled.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), true
    )
    val isSmsProtectionEnabled = sessionManager.isSmsProtectionEnabled.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), true
    )

    fun toggleShield(enabled: Boolean) {
        viewModelScope.launch {
            // The shield can only be switched on once permanent scanning is possible.
            val allow = enabled && ProtectionPermissionState.read(context).permanentScanReady
            sessionManager.setShieldEnabled(allow)
            val intent = Intent(context, FileMonitorService::class.java)
            if (allow) {
                // runCatching drops any exception from starting the foreground service, which
                // leaves the stored flag true even if the service never starts.
                runCatching { context.startForegroundService(intent) }
            } else {
                // Also reached when enabled is true but permanent scanning isn't ready.
                context.stopService(intent)
            }
        }
    }

    fun toggleWebProtection(enabled: Boolean) {
        viewModelScope.launch { sessionManager.setWebProtectionEnabled(enabled) }
    }

    fun toggleSmsProtection(enabled: Boolean) {
        viewModelScope.launch { sessionManager.setSmsProtectionEnabled(enabled) }
    }
}
