/*
 * Checks installed apps against the local malware table, matching by package name only.
 * scanInstalledApps lists applications from the package manager and skips system apps unless asked
 * to include them. It looks each remaining package up through MalwareDao, one suspending call per
 * app, and reports how many apps were checked and which package names matched.
 */
package com.example.guundi.core.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.example.guundi.core.data.local.dao.MalwareDao
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppScanner @Inject constructor(
    @ApplicationContext private val context: Context,
    private val malwareDao: MalwareDao
) {

    suspend fun scanInstalledApps(includeSystemApps: Boolean = false): InstalledAppScanResult {
        val pm = context.packageManager
        val installedPackages = pm.getInstalledApplications(PackageManager.GET_META_DATA)
        val detected = mutableListOf<String>()
        var scannedCount = 0

        for (appInfo in installedPackages) {
            val isSystemApp = (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            // When includeSystemApps is false, system apps are left out of both the count and the
            // threat list.
            if (!includeSystemApps && isSystemApp) continue

            // scannedCount counts only apps that were actually looked up, not every installed
            // application.
            scannedCount++
            
            // Vérification par Package Name
            val knownMalware = malwareDao.findByPackageName(appInfo.packageName)
            // A non-null row means the package name is known malware; threats keeps the names in
            // the order the package manager listed them.
            if (knownMalware != null) {
                detected.add(appInfo.packageName)
            }
        }

        return InstalledAppScanResult(
            scannedCount = scannedCount,
            threats = detected
        )
    }
}
