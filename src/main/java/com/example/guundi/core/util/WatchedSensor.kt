/*
 * Camera and microphone, each with the possessive phrase and alert title that SensorAlertPolicy
 * uses.
 */
package com.example.guundi.core.util

/** Capteur sensible dont l'activité est surveillée. */
enum class WatchedSensor(val possessive: String, val alertTitle: String) {
    CAMERA("votre caméra", "Caméra utilisée"),
    MICROPHONE("votre micro", "Micro utilisé")
}
