/*
 * Decides automatic alerts. Any verdict except FAIBLE alerts, so " faible " with a score of 24
 * does not.
 */
package com.example.guundi.core.util

object AutomaticAlertPolicy {
    fun shouldAlert(verdict: String, score: Int): Boolean {
        val normalizedVerdict = verdict.trim().uppercase()
        // A FAIBLE verdict only alerts when the score is at least 25
        return normalizedVerdict != "FAIBLE" || score >= 25
    }
}
