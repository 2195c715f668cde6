/*
 * Chooses the wording of a camera or microphone alert. A named app gives a medium alert titled
 * with that name, while an unknown one gives a high alert with a fixed title. The sensor supplies
 * the possessive phrase in the explanation and the subject text.
 */
package com.example.guundi.core.util

/**
 * Politique PURE des alertes micro/caméra : contenu FR utilisateur selon que l'application en
 * cause est identifiée ou non. Aucune dépendance Android.
 */
object SensorAlertPolicy {

    /** Application identifiée comme cause = légitime supposée (niveau moyen) ;
     * sinon application en arrière-plan = anomalie haute. */
    fun message(sensor: WatchedSensor, appName: String?): AlertMessage = if (appName != null) {
        // For MICROPHONE and "Radio", the body reads "Radio semble utiliser votre micro en ce
        // moment."
        AlertMessage(
            level = AlertLevel.MEDIUM,
            title = appName,
            explanation = "$appName semble utiliser ${sensor.possessive} en ce moment.",
            advice = "Si vous n'avez rien demandé, fermez cette application et retirez-lui " +
                "cet accès.",
            subject = sensor.alertTitle
        )
    } else {
        // With a null name, the title stays generic and only the sensor phrase varies.
        AlertMessage(
            level = AlertLevel.HIGH,
            title = "Application en arrière-plan",
            explanation = "Une application que vous n'êtes pas en train d'utiliser se sert de " +
                "${sensor.possessive}.",
            advice = "Si vous n'êtes pas en communication, vérifiez dans Gũundi quelles " +
                "applications ont cet accès.",
            subject = sensor.alertTitle
        )
    }
}
