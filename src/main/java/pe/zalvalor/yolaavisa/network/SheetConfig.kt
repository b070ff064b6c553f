package pe.zalvalor.yolaavisa.network

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Google Sheet (Apps Script web app) settings, stored beside the webhook's. */
class SheetConfig(private val context: Context) {

    val url: Flow<String> = context.dataStore.data.map { it[KEY_URL] ?: DEFAULT_URL }
    val enabled: Flow<Boolean> = context.dataStore.data.map { it[KEY_ENABLED] ?: DEFAULT_ENABLED }

    suspend fun setUrl(url: String) {
        context.dataStore.edit { it[KEY_URL] = url }
    }

    suspend fun setEnabled(enabled: Boolean) {
        context.dataStore.edit { it[KEY_ENABLED] = enabled }
    }

    companion object {
        private val KEY_URL = stringPreferencesKey("sheet_url")
        private val KEY_ENABLED = booleanPreferencesKey("sheet_enabled")

        const val DEFAULT_URL = ""
        const val DEFAULT_ENABLED = false
    }
}
