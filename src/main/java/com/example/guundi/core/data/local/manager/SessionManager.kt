/*
 * Keeps the user's session (account type, validation flag, display name, access and refresh
 * tokens, last sync time) and the on/off settings in one Preferences DataStore, each key exposed as
 * a Flow. darkMode, shieldEnabled and webProtectionEnabled default to true when absent; the
 * nullable is* flows leave the default to the collector. Setters write in one edit each, the
 * blocking variants wrap them in runBlocking, clearSession wipes every key and clear() every key
 * but dark mode.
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
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * Declared at top level, so the delegate gives one shared DataStore for this file name per
 * process, whatever the number of SessionManager instances.
 */
private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_session")

/**
 * Manages user session state across process restarts.
 *
 * Backed by Jetpack DataStore (Preferences). Every public `Flow` emits the
 * current snapshot immediately upon collection and re-emits on every change.
 */
@Singleton
class SessionManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * These string names are the stored identifiers, so renaming one makes values saved under the
     * old name unreachable.
     */
    private val ACCOUNT_TYPE_KEY = stringPreferencesKey("account_type")
    private val IS_VALIDATED_KEY = booleanPreferencesKey("is_validated")
    private val USER_NAME_KEY = stringPreferencesKey("user_name")
    private val TOKEN_KEY = stringPreferencesKey("access_token")
    private val REFRESH_TOKEN_KEY = stringPreferencesKey("refresh_token")
    private val LAST_SYNC_TIMESTAMP_KEY = longPreferencesKey("last_sync_timestamp")

    // Settings keys
    private val DARK_MODE_KEY = booleanPreferencesKey("dark_mode")
    private val SHIELD_ENABLED_KEY = booleanPreferencesKey("shield_enabled")
    private val WEB_PROTECTION_ENABLED_KEY = booleanPreferencesKey("web_protection_enabled")
    private val SMS_PROTECTION_ENABLED_KEY = booleanPreferencesKey("sms_protection_enabled")
    private val SENSOR_ALERTS_ENABLED_KEY = booleanPreferencesKey("sensor_alerts_enabled")

    /**
     * A null emission means the key was never written or was removed by clear(). Choosing a
     * default is left to the collector.
     */
    val accountType: Flow<String?> = context.sessionDataStore.data.map { it[ACCOUNT_TYPE_KEY] }
    val isValidated: Flow<Boolean?> = context.sessionDataStore.data.map { it[IS_VALIDATED_KEY] }
    val userName: Flow<String?> = context.sessionDataStore.data.map { it[USER_NAME_KEY] }
    val token: Flow<String?> = context.sessionDataStore.data.map { it[TOKEN_KEY] }
    val refreshToken: Flow<String?> = context.sessionDataStore.data.map { it[REFRESH_TOKEN_KEY] }
    val lastSyncTimestamp: Flow<Long?> = context.sessionDataStore.data.map { it[LAST_SYNC_TIMESTAMP_KEY] }

    // Absent boolean settings read as true, so these options start enabled.
    val darkMode: Flow<Boolean> = context.sessionDataStore.data.map { it[DARK_MODE_KEY] ?: true }
    val shieldEnabled: Flow<Boolean> = context.sessionDataStore.data.map { it[SHIELD_ENABLED_KEY] ?: true }
    val webProtectionEnabled: Flow<Boolean> = context.sessionDataStore.data.map { it[WEB_PROTECTION_ENABLED_KEY] ?: true }

    /**
     * Each settings flow maps the whole preferences snapshot, so it may emit the same value again
     * when an unrelated key changes.
     */
    val isShieldEnabled: Flow<Boolean?> = context.sessionDataStore.data.map { it[SHIELD_ENABLED_KEY] }
    val isWebProtectionEnabled: Flow<Boolean?> = context.sessionDataStore.data.map { it[WEB_PROTECTION_ENABLED_KEY] }
    val isSmsProtectionEnabled: Flow<Boolean?> = context.sessionDataStore.data.map { it[SMS_PROTECTION_ENABLED_KEY] }
    val isSensorAlertsEnabled: Flow<Boolean?> = context.sessionDataStore.data.map { it[SENSOR_ALERTS_ENABLED_KEY] }

    val isDarkMode: Flow<Boolean?> = context.sessionDataStore.data.map { it[DARK_MODE_KEY] }

    /**
     * All fields are written in one edit, so collectors never observe a half-written session.
     */
    suspend fun setSession(
        type: String,
        validated: Boolean = false,
        name: String = "Utilisateur",
        token: String? = null,
        refreshToken: String? = null,
    ) {
        context.sessionDataStore.edit { preferences ->
            preferences[ACCOUNT_TYPE_KEY] = type
            preferences[IS_VALIDATED_KEY] = validated
            preferences[USER_NAME_KEY] = name
            // A null token leaves any previously stored token in place. For example,
            // setSession("x") after a session that saved "abc" still reads back "abc".
            token?.let { preferences[TOKEN_KEY] = it }
            refreshToken?.let { preferences[REFRESH_TOKEN_KEY] = it }
        }
    }

    /**
     * Targeted update of the access token; never touches the account type
     * or refresh token.
     */
    suspend fun updateAccessToken(token: String) {
        context.sessionDataStore.edit { preferences ->
            preferences[TOKEN_KEY] = token
        }
    }

    /**
     * Synchronous read of both tokens, wrapped in `runBlocking` for callers
     * that cannot suspend.
     */
    fun readTokensBlocking(): Pair<String?, String?> = runBlocking {
        // first() takes the current snapshot and stops collecting, so the call returns once the
        // read is done.
        val prefs = context.sessionDataStore.data.first()
        prefs[TOKEN_KEY] to prefs[REFRESH_TOKEN_KEY]
    }

    /**
     * Blocks the calling thread until the edit has been written.
     */
    fun updateAccessTokenBlocking(token: String) {
        runBlocking { updateAccessToken(token) }
    }

    fun clearBlocking() {
        runBlocking { clear() }
    }

    /**
     * The value is stored exactly as passed. No unit or ordering is enforced here.
     */
    suspend fun updateLastSyncTimestamp(timestamp: Long) {
        context.sessionDataStore.edit { it[LAST_SYNC_TIMESTAMP_KEY] = timestamp }
    }

    suspend fun setValidationStatus(validated: Boolean, organization: String? = null) {
        context.sessionDataStore.edit { preferences ->
            preferences[IS_VALIDATED_KEY] = validated
            // A null or blank organization such as "  " leaves the stored user name unchanged.
            // Only a non-blank value replaces it.
            organization?.takeIf { it.isNotBlank() }?.let { preferences[USER_NAME_KEY] = it }
        }
    }

    /**
     * Each toggle setter writes only its own key, so the other settings and the session stay
     * untouched.
     */
    suspend fun setShieldEnabled(enabled: Boolean) {
        context.sessionDataStore.edit { it[SHIELD_ENABLED_KEY] = enabled }
    }

    suspend fun setWebProtectionEnabled(enabled: Boolean) {
        context.sessionDataStore.edit { it[WEB_PROTECTION_ENABLED_KEY] = enabled }
    }

    suspend fun setSmsProtectionEnabled(enabled: Boolean) {
        context.sessionDataStore.edit { it[SMS_PROTECTION_ENABLED_KEY] = enabled }
    }

    suspend fun setSensorAlertsEnabled(enabled: Boolean) {
        context.sessionDataStore.edit { it[SENSOR_ALERTS_ENABLED_KEY] = enabled }
    }

    suspend fun setDarkMode(enabled: Boolean) {
        context.sessionDataStore.edit { it[DARK_MODE_KEY] = enabled }
    }

    suspend fun clearSession() {
        // Removing all keys also resets the settings flows to their defaults.
        context.sessionDataStore.edit { it.clear() }
    }

    suspend fun clear() {
        context.sessionDataStore.edit { preferences ->
            // The dark mode preference survives clearing the session.
            val darkMode = preferences[DARK_MODE_KEY]
            preferences.clear()
            // If dark mode was never set, it stays absent after clearing, and isDarkMode emits
            // null rather than false.
            darkMode?.let { preferences[DARK_MODE_KEY] = it }
        }
    }
}
