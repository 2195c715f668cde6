/*
 * Holds one threat record, and id defaults to 0 when none is given.
 */
package com.example.guundi.data.local

data class ThreatEntity(
    val id: Int = 0,
    val source: String,
    val type: String,
    val score: Int,
    val level: String,
    val date: Long
)
