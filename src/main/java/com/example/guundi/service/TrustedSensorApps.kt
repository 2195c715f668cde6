/*
 * Stores per-sensor opt-outs as boolean flags in a private SharedPreferences file, keyed by sensor
 * and package.
 */
package com.example.guundi.service

import android.content.Context
import android.content.SharedPreferences
import com.example.guundi.core.util.WatchedSensor

/**
 * Applications que l'utilisateur a choisi de ne plus voir dans ses alertes
 * caméra / micro, mémorisées localement.
 */
class TrustedSensorApps(context: Context) {

    private val prefs = context.getSharedPreferences("guundi_sensor_trust", Context.MODE_PRIVATE)

    fun isTrusted(sensor: WatchedSensor, packageName: String): Boolean =
        prefs.getBoolean(key(sensor, packageName), false)

    fun trust(sensor: WatchedSensor, packageName: String) {
        // apply() writes to disk asynchronously, but isTrusted sees the new value at once.
        prefs.edit().putBoolean(key(sensor, packageName), true).apply()
    }

    /**
     * Counts stored keys, so a package trusted for both sensors counts twice.
     */
    fun count(): Int = prefs.all.size

    fun clear() {
        prefs.edit().clear().apply()
    }

    // Clé « capteur:package » : la confiance est accordée par capteur.
    private fun key(sensor: WatchedSensor, packageName: String) = "${sensor.name}:$packageName"
}
