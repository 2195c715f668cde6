/*
 * Keeps the session tokens and a few app settings in one Preferences DataStore and exposes the
 * stored values as flows. Each flow maps the store's data to one key and falls back to a default
 * when that key is absent. Writes go through edit, and clearSession wipes every key at once.
 */
package com.example.guundi.core.data.local.manager

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * Declared at top level, so the delegate gives one shared DataStore for this file name per
 * process, whatever the number of SessionManager instances.
 */
private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_session")

class SessionManager(private val context: Context) {

    private val TOKEN_KEY = stringPreferencesKey("access_token")
    private val REFRESH_TOKEN_KEY = stringPreferencesKey("refresh_token")

    private val LAST_SYNC_TIMESTAMP_KEY = longPreferencesKey("last_sync_timestamp")
    private val DARK_MODE_KEY = booleanPreferencesKey("dark_mode_enabled")
    private val SHIELD_ENABLED_KEY = booleanPreferencesKey("shield_enabled")
    private val WEB_PROTECTION_ENABLED_KEY = booleanPreferencesKey("web_protection_enabled")

    // Emits null until a refresh token is stored, and again after clearSession.
    val refreshToken: Flow<String?> = context.sessionDataStore.data.map { it[REFRESH_TOKEN_KEY] }

    // Reads 0L when no sync time has been stored.
    val lastSyncTimestamp: Flow<Long> = context.sessionDataStore.data.map { it[LAST_SYNC_TIMESTAMP_KEY] ?: 0L }
    // Absent boolean settings read as true, so these options start enabled.
    val darkMode: Flow<Boolean> = context.sessionDataStore.data.map { it[DARK_MODE_KEY] ?: true }
    val shieldEnabled: Flow<Boolean> = context.sessionDataStore.data.map { it[SHIELD_ENABLED_KEY] ?: true }
    val webProtectionEnabled: Flow<Boolean> = context.sessionDataStore.data.map { it[WEB_PROTECTION_ENABLED_KEY] ?: true }

    // Stores the access token synchronously, for callers outside a coroutine.
    fun updateAccessTokenBlocking(token: String) {
        // Blocks the calling thread until the edit is committed.
        runBlocking {
            context.sessionDataStore.edit { preferences ->
                preferences[TOKEN_KEY] = token
            }
        }
    }

    suspend fun clearSession() {
        // Removing all keys also resets the settings flows to their defaults.
        context.sessionDataStore.edit { it.clear() }
    }
}
