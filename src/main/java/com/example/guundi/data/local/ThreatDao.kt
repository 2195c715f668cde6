/*
 * Declares access to threat records: a Flow of all rows, a suspending insert and a delete-all.
 */
package com.example.guundi.data.local

import kotlinx.coroutines.flow.Flow

interface ThreatDao {
    fun getAllThreats(): Flow<List<ThreatEntity>>

    suspend fun insertThreat(threat: ThreatEntity)

    suspend fun deleteAllThreats()
}
