/*
 * Maps a verdict label and a 0–100 score to one of four ordered levels, each carrying a display
 * title, a color int and a gauge step.
 */
package com.example.guundi.core.util

enum class AlertLevel(
    val title: String,
    val color: Int,
    val gauge: Int,
) {
    LOW("Pas de danger évident", -14703525, 1),
    MEDIUM("Soyez prudent", -679168, 2),
    HIGH("Danger élevé", -1550068, 3),
    CRITICAL("Danger très élevé", -2085572, 4);

    companion object {
        fun from(verdict: String, score: Int): AlertLevel {
            val label = verdict.trim().lowercase()
            // Keywords are checked in order on the lowercased label, so a label containing both
            // "critique" and "danger" becomes CRITICAL.
            val verdictLevel = when {
                "critique" in label || "critical" in label -> CRITICAL
                "élevé" in label || "eleve" in label ||
                        "danger" in label || "menace" in label ||
                        "phishing" in label -> HIGH

                "moyen" in label || "suspect" in label ||
                        "attention" in label -> MEDIUM

                else -> LOW
            }
            val scoreLevel = when {
                score >= 75 -> CRITICAL
                score >= 50 -> HIGH
                score >= 25 -> MEDIUM
                else -> LOW
            }
            // The more severe of the two wins by ordinal, so declaration order matters. For
            // example, verdict "Suspect" (MEDIUM) with score 80 (CRITICAL) gives CRITICAL.
            return listOf(verdictLevel, scoreLevel).maxBy { it.ordinal }
        }
    }
}
