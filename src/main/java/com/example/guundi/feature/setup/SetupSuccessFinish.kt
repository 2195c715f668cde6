/*
 * Enables all three protections, starts file monitoring when permanent scanning is ready, then
 * calls onFinish.
 */
package com.example.guundi.feature.setup

import android.content.Context
import android.content.Intent

import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.security.ProtectionPermissionState
import com.example.guundi.service.FileMonitorService

internal suspend fun finishSetupSuccess(
    sessionManager: SessionManager,
    context: Context,
    onFinish: () -> Unit,
) {
    sessionManager.setShieldEnabled(true)
    sessionManager.setWebProtectionEnabled(true)
    sessionManager.setSmsProtectionEnabled(true)
    // Reads permission state at call time.
    if (ProtectionPermissionState.read(context).permanentScanReady) {
        // A failed service start is ignored so onFinish still runs.
        runCatching {
            context.startForegroundService(Intent(context, FileMonitorService::class.java))
        }
    }
    onFinish()
}
