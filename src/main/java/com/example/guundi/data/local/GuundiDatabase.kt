/*
 * Defines the Room database base class, which exposes the chat, malware and URL analysis cache
 * DAOs, and the step that upgrades a version 3 database to version 4. Both statements use IF NOT
 * EXISTS, so running the step again on a database that already has the table and index changes
 * nothing.
 */
package com.example.guundi.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.guundi.core.data.local.dao.ChatDao
import com.example.guundi.core.data.local.dao.MalwareDao
import com.example.guundi.core.data.local.dao.UrlAnalysisCacheDao
import com.example.guundi.core.data.local.entity.ChatMessageEntity
import com.example.guundi.core.data.local.entity.MalwareEntity
import com.example.guundi.core.data.local.entity.UrlAnalysisCacheEntity

@Database(
    entities = [MalwareEntity::class, ChatMessageEntity::class, UrlAnalysisCacheEntity::class],
    version = 4,
    exportSchema = false
)
abstract class GuundiDatabase : RoomDatabase() {
    abstract fun getChatDao(): ChatDao
    abstract fun getMalwareDao(): MalwareDao
    abstract fun getUrlAnalysisCacheDao(): UrlAnalysisCacheDao

    companion object {
        // Adds the URL analysis cache table and its expiry index.
        val MIGRATION_3_4 = object : Migration(3, 4) {
            // The columns must match the cache entity, because Room checks the migrated schema
            // when it opens the database.
            override fun migrate(db: SupportSQLiteDatabase) {
                // requestHash is the primary key, so each request has at most one row, and aiUsed
                // is stored as an INTEGER because SQLite has no boolean type.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `url_analysis_cache` (
                        `requestHash` TEXT NOT NULL,
                        `score` INTEGER NOT NULL,
                        `verdict` TEXT NOT NULL,
                        `explanation` TEXT NOT NULL,
                        `pipelineJson` TEXT NOT NULL,
                        `signalsJson` TEXT NOT NULL,
                        `aiUsed` INTEGER NOT NULL,
                        `cachedAt` INTEGER NOT NULL,
                        `expiresAt` INTEGER NOT NULL,
                        PRIMARY KEY(`requestHash`)
                    )
                    """.trimIndent()
                )
                // Serves queries that filter or sort by expiresAt.
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS
                    `index_url_analysis_cache_expiresAt`
                    ON `url_analysis_cache` (`expiresAt`)
                    """.trimIndent()
                )
            }
        }
    }
}
