/*
 * One cached link analysis, keyed by the hash of the normalized address and its context. The
 * columns are those GuundiDatabase.MIGRATION_3_4 creates, with an index on expiresAt; pipeline and
 * signals are kept as JSON arrays of strings.
 */
package com.example.guundi.core.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "url_analysis_cache",
    indices = [Index(value = ["expiresAt"])]
)
data class UrlAnalysisCacheEntity(
    @PrimaryKey val requestHash: String,
    val score: Int,
    val verdict: String,
    val explanation: String,
    val pipelineJson: String,
    val signalsJson: String,
    val aiUsed: Boolean,
    val cachedAt: Long,
    val expiresAt: Long
)
