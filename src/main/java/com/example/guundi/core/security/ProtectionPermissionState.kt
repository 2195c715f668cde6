/*
 * Captures a snapshot of the grants the protection features depend on and derives from them which
 * features can run. read queries the platform once per call, applying version checks to the
 * notification and storage permissions, and builds an immutable state. The derived properties are
 * recomputed from the five flags on each access, and missingLabels turns each absent grant into a
 * French user-facing label in a fixed order. The state never refreshes itself, so read has to be
 * called again after the user returns from a settings screen.
 */
package com.example.guundi.core.security

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.example.guundi.service.WebProtectionService

data class ProtectionPermissionState(
    val notificationsAllowed: Boolean,
    val notificationListenerEnabled: Boolean,
    val storageAccessGranted: Boolean,
    val overlayAllowed: Boolean,
    val accessibilityEnabled: Boolean
) {
    val notificationProtectionReady: Boolean
        get() = notificationsAllowed && notificationListenerEnabled

    val permanentScanReady: Boolean
        get() = storageAccessGranted && notificationsAllowed

    /**
     * notificationsAllowed appears in all three readiness checks, so losing that grant alone makes
     * every feature report not ready.
     */
    val webProtectionReady: Boolean
        get() = accessibilityEnabled && overlayAllowed && notificationsAllowed

    val allEssentialProtectionsReady: Boolean
        get() = notificationProtectionReady && permanentScanReady && webProtectionReady

    val missingLabels: List<String>
        get() = buildList {
            if (!notificationsAllowed) add("Affichage des alertes")
            if (!notificationListenerEnabled) add("Interception des liens reçus")
            if (!storageAccessGranted) add("Scan permanent des fichiers")
            if (!overlayAllowed) add("Alerte au-dessus du navigateur")
            if (!accessibilityEnabled) add("Bouclier de navigation Web")
        }

    companion object {
        fun read(context: Context): ProtectionPermissionState {
            // Before Android 13 notifications need no runtime grant, so the check short-circuits
            // to true.
            val notificationsAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED

            // From Android 11 on, all-files access replaces the read permission as the gate for
            // file scanning.
            val storageAccessGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Environment.isExternalStorageManager()
            } else {
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            }

            return ProtectionPermissionState(
                notificationsAllowed = notificationsAllowed,
                notificationListenerEnabled = NotificationManagerCompat
                    .getEnabledListenerPackages(context)
                    .contains(context.packageName),
                storageAccessGranted = storageAccessGranted,
                overlayAllowed = Settings.canDrawOverlays(context),
                accessibilityEnabled = isAccessibilityEnabled(context)
            )
        }

        // The secure setting holds enabled services as colon-separated flattened component names
        private fun isAccessibilityEnabled(context: Context): Boolean {
            val expectedComponent = ComponentName(context, WebProtectionService::class.java)
            // orEmpty turns a null setting, which occurs when no service has been enabled, into a
            // string that matches nothing.
            val enabledServices = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            ).orEmpty()

            // Comparing parsed ComponentNames rather than raw strings matches both the short and
            // the fully qualified class-name forms of the same service.
            return enabledServices.split(':')
                .mapNotNull { ComponentName.unflattenFromString(it) }
                .any { it == expectedComponent }
        }
    }
}
