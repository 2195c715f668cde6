/*
 * Restarts the file-monitoring foreground service after boot completes, only when the stored
 * permission state reports permanent scanning ready; any exception from starting the service is
 * swallowed.
 */
package com.example.guundi.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.example.guundi.core.security.ProtectionPermissionState

class DeviceBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        if (!ProtectionPermissionState.read(context).permanentScanReady) return

        val serviceIntent = Intent(context, FileMonitorService::class.java)
        runCatching { context.startForegroundService(serviceIntent) }
    }
}
