package com.example.guundi.core.util

/**
 * Un message d'alerte prêt à l'emploi : l'explication puis le conseil.
 */
data class AlertMessage(
    val level: AlertLevel,
    /** Nom du site suspect, sans chemin. */
    val subject: String,
    /** Pourquoi on pense qu'il y a un danger, en une phrase simple. */
    val explanation: String,
    /** Que faire maintenant, à voix haute. */
    val advice: String,
    /** Titre court pour l'affichage visuel. */
    val title: String = level.title,
) {
    /**
     * Le texte à faire lire tel quel : explication puis conseil, séparés par
     * un espace.
     */
    fun asPlainText(): String = "$explanation $advice"
}
