/*
 * Stores webhook settings (address, token, on/off switch and real-time switch) in a preferences
 * DataStore and exposes each one as a Flow. Readers collect the flows, and writers call the
 * suspend setters, each of which updates a single key in its own atomic edit. Any key that has
 * never been written reads as the companion default.
 */
package pe.zalvalor.yolaavisa.network

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The network package's store: webhook and Google Sheet settings. */
internal val Context.dataStore by preferencesDataStore("network_settings")

class WebhookConfig(private val context: Context) {

    // Each flow maps the whole preferences snapshot, so a write to any key can make it emit again
    // even when its own value is unchanged.
    val url: Flow<String> = context.dataStore.data.map { it[KEY_URL] ?: DEFAULT_URL }
    val token: Flow<String> = context.dataStore.data.map { it[KEY_TOKEN] ?: DEFAULT_TOKEN }
    val enabled: Flow<Boolean> = context.dataStore.data.map { it[KEY_ENABLED] ?: DEFAULT_ENABLED }
    val realtime: Flow<Boolean> = context.dataStore.data.map { it[KEY_REALTIME] ?: DEFAULT_REALTIME }

    // `edit` suspends until the change is written to disk.
    suspend fun setUrl(url: String) {
        context.dataStore.edit { it[KEY_URL] = url }
    }

    suspend fun setToken(token: String) {
        context.dataStore.edit { it[KEY_TOKEN] = token }
    }

    suspend fun setEnabled(enabled: Boolean) {
        context.dataStore.edit { it[KEY_ENABLED] = enabled }
    }

    suspend fun setRealtime(realtime: Boolean) {
        context.dataStore.edit { it[KEY_REALTIME] = realtime }
    }

    companion object {
        private val KEY_URL = stringPreferencesKey("webhook_url")
        private val KEY_TOKEN = stringPreferencesKey("webhook_token")
        private val KEY_ENABLED = booleanPreferencesKey("webhook_enabled")
        private val KEY_REALTIME = booleanPreferencesKey("webhook_realtime")

        const val DEFAULT_URL = ""
        const val DEFAULT_TOKEN = ""
        const val DEFAULT_ENABLED = false
        /**
         * The real-time flag reads true until it is set, even while `enabled` reads false.
         */
        const val DEFAULT_REALTIME = true
    }
}
