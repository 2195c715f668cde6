/*
 * Room access to the link analysis cache: lookup of an entry still valid at a given time or of any
 * entry for a request, insert-or-replace, removal of expired rows, and trimming the table to its
 * newest rows.
 */
package com.example.guundi.core.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.guundi.core.data.local.entity.UrlAnalysisCacheEntity

@Dao
interface UrlAnalysisCacheDao {
    /** The entry for this request if it has not expired at [now]. */
    @Query("SELECT * FROM url_analysis_cache WHERE requestHash = :requestHash AND expiresAt > :now LIMIT 1")
    suspend fun findFresh(requestHash: String, now: Long): UrlAnalysisCacheEntity?

    /** The entry for this request, expired or not. */
    @Query("SELECT * FROM url_analysis_cache WHERE requestHash = :requestHash LIMIT 1")
    suspend fun findAny(requestHash: String): UrlAnalysisCacheEntity?

    /** A new analysis of the same request replaces the older row. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entry: UrlAnalysisCacheEntity)

    @Query("DELETE FROM url_analysis_cache WHERE expiresAt <= :now")
    suspend fun deleteExpired(now: Long)

    /** Keeps the [maxEntries] most recently cached rows. */
    @Query(
        "DELETE FROM url_analysis_cache WHERE requestHash NOT IN " +
            "(SELECT requestHash FROM url_analysis_cache ORDER BY cachedAt DESC LIMIT :maxEntries)"
    )
    suspend fun trimToSize(maxEntries: Int)
}
