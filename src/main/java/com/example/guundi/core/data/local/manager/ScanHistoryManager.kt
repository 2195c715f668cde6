/*
 * Keeps a scan history as one JSON array of ScanResult under a single DataStore preference key.
 * The scanHistory flow decodes that array again on every DataStore change, and a missing key reads
 * as an empty list. saveResult and clearHistory change the stored value only inside DataStore edit
 * transactions, so the flow picks up their writes.
 */
package com.example.guundi.core.data.local.manager

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.example.guundi.core.data.model.ScanResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "scan_history")

@Singleton
class ScanHistoryManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val gson = Gson()

    private val HISTORY_KEY = stringPreferencesKey("history_json")

    val scanHistory: Flow<List<ScanResult>> = context.dataStore.data
        .map { preferences ->
            val json = preferences[HISTORY_KEY] ?: "[]"
            val type = object : TypeToken<List<ScanResult>>() {}.type
            gson.fromJson(json, type)
        }

    suspend fun saveResult(result: ScanResult) {
        // Decoding, changing and re-encoding inside one edit block means concurrent saves apply
        // one after another and do not overwrite each other's entries.
        context.dataStore.edit { preferences ->
            val json = preferences[HISTORY_KEY] ?: "[]"
            val type = object : TypeToken<MutableList<ScanResult>>() {}.type
            val list: MutableList<ScanResult> = gson.fromJson(json, type)

            // Drop earlier entries for the same dangerous URL seen within the last five minutes
            if (result.entryType == "DANGEROUS_URL") {
                // This is 300000 ms. An older entry at timestamp 1000 is removed when the new
                // result has timestamp 200000, because the gap of 199000 is under the limit.
                val fiveMinutesInMs = 5 * 60 * 1000
                list.removeAll { item ->
                    item.entryType == "DANGEROUS_URL" &&
                            item.url == result.url &&
                            (result.timestamp - item.timestamp) < fiveMinutesInMs
                }
            }

            // Inserting at the front keeps the newest result first, so the trim below always drops
            // the oldest entries.
            list.add(0, result)

            while (list.size > 50) {
                list.removeAt(list.lastIndex)
            }

            preferences[HISTORY_KEY] = gson.toJson(list)
        }
    }

    /**
     * With the key removed, scanHistory falls back to "[]" and emits an empty list.
     */
    suspend fun clearHistory() {
        context.dataStore.edit { preferences ->
            preferences.remove(HISTORY_KEY)
        }
    }
}
