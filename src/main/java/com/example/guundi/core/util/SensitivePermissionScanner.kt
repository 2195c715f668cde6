/*
 * Builds the privacy centre's list by reading every installed package, with its permissions, from
 * PackageManager. For each enabled app, granted permissions go through SensitivePermissionRules.
 * Special accesses that are not plain grants are then added: all-files and overlay through AppOps,
 * and accessibility through the secure setting of enabled services. Apps left with no access are
 * dropped and the rest are sorted by case-insensitive name. Every call repeats the full scan,
 * since nothing is cached.
 */
package com.example.guundi.core.util

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.graphics.drawable.toBitmap
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SensitivePermissionScanner @Inject constructor(@ApplicationContext private val context: Context) {

    /** Toutes les applications activées qui ont au moins un accès sensible, triées par nom. */
    fun scan(): List<SensitiveApp> {
        val pm = context.packageManager
        // Read once before the loop, so every package is checked against the same set.
        val a11yPackages = enabledAccessibilityPackages()
        return installedPackages(pm).mapNotNull { pkg ->
            val info = pkg.applicationInfo ?: return@mapNotNull null
            if (!info.enabled) return@mapNotNull null
            val access = SensitivePermissionRules.classify(
                grantedPermissions(pkg),
                info.targetSdkVersion,
                Build.VERSION.SDK_INT
            ).toMutableMap()
            val requested = pkg.requestedPermissions.orEmpty()
            // Only apps that declare all-files access are checked. An allowed op replaces any
            // media wording classify put under FILES.
            if (MANAGE_STORAGE in requested && isAllowed(OP_MANAGE_STORAGE, info)) {
                access[SensitiveCategory.FILES] = "Tous les fichiers du téléphone"
            }
            if ("android.permission.SYSTEM_ALERT_WINDOW" in requested &&
                isAllowed("android:system_alert_window", info)
            ) {
                access[SensitiveCategory.OVERLAY] = "Par-dessus les autres applications"
            }
            if (pkg.packageName in a11yPackages) {
                access[SensitiveCategory.ACCESSIBILITY] = "Service d'accessibilité activé"
            }
            // Apps holding only non-sensitive permissions are left out entirely.
            if (access.isEmpty()) return@mapNotNull null
            // An app counts as system only if it has FLAG_SYSTEM and no launcher entry, so a
            // preinstalled app with a launcher icon is listed as non-system.
            SensitiveApp(
                packageName = pkg.packageName,
                name = pm.getApplicationLabel(info).toString(),
                isSystem = info.flags and ApplicationInfo.FLAG_SYSTEM != 0 &&
                    pm.getLaunchIntentForPackage(pkg.packageName) == null,
                access = access,
                icon = runCatching {
                    // Icons are drawn at 96×96; any failure leaves icon null rather than dropping
                    // the app.
                    pm.getApplicationIcon(info).toBitmap(96, 96)
                }.getOrNull()
            )
        }.sortedBy { it.name.lowercase() }
    }

    /**
     * GET_PERMISSIONS is what fills requestedPermissions and their flags. API 33 and later take
     * the long-based flags object.
     */
    private fun installedPackages(pm: PackageManager) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong()))
        } else {
            @Suppress("DEPRECATION")
            pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)
        }

    private fun grantedPermissions(pkg: PackageInfo): Set<String> {
        val names = pkg.requestedPermissions ?: return emptySet()
        val flags = pkg.requestedPermissionsFlags ?: return emptySet()
        // Names and flags are parallel arrays; an index with no flag counts as 0, meaning not
        // granted.
        return names.filterIndexed { i, _ ->
            flags.getOrElse(i) { 0 } and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0
        }.toSet()
    }

    /**
     * Only MODE_ALLOWED counts. Any other mode, or any exception thrown during the lookup, gives
     * false.
     */
    private fun isAllowed(op: String, info: ApplicationInfo): Boolean = runCatching {
        val manager = context.getSystemService(AppOpsManager::class.java)!!
        // From API 29 the unsafe variant takes the op name string; older devices use
        // checkOpNoThrow with the same arguments.
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            manager.unsafeCheckOpNoThrow(op, info.uid, info.packageName)
        } else {
            @Suppress("DEPRECATION")
            manager.checkOpNoThrow(op, info.uid, info.packageName)
        }
        mode == AppOpsManager.MODE_ALLOWED
    }.getOrDefault(false)

    private fun enabledAccessibilityPackages(): Set<String> {
        val raw = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ).orEmpty()
        // The setting holds flattened component names separated by colons. An absent setting
        // becomes "", whose single empty piece fails to unflatten and is dropped, giving an empty
        // set.
        return raw.split(':')
            .mapNotNull { ComponentName.unflattenFromString(it)?.packageName }
            .toSet()
    }

    /**
     * AppOps name for all-files access, checked together with the manifest permission name.
     */
    private companion object {
        const val MANAGE_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE"
        const val OP_MANAGE_STORAGE = "android:manage_external_storage"
    }
}
