/*
 * Stores the tracked packages as one JSON string in a Preferences DataStore, falling back to the
 * YAPE-only defaults when none is stored. A background collector copies each stored change into a
 * cache, so isTracked and getAppName answer without suspending and see the defaults until the
 * first emission. add and remove rewrite the whole list inside one DataStore edit, and destroy
 * stops the collector.
 */
package pe.zalvalor.yolaavisa.config

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal val Context.dataStore by preferencesDataStore("tracked_packages")

class TrackedPackagesManager(private val context: Context) {

    companion object {
        private val KEY_PACKAGES = stringPreferencesKey("packages_list")
        private val gson = Gson()
        private val defaults = listOf(TrackedPackage.YAPE)
    }

    // Written by the IO collector and read from any thread, so each new list must be visible
    // without locking.
    @Volatile
    private var cachedList: List<TrackedPackage> = defaults
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    init {
        // Runs until destroy cancels scope, and each emission replaces the cache wholesale.
        scope.launch {
            context.dataStore.data.collect { prefs ->
                cachedList = loadList(prefs[KEY_PACKAGES])
            }
        }
    }

    /** Synchronous lookup against the cached list */
    fun isTracked(packageName: String): Boolean =
        cachedList.any { it.packageName == packageName }

    fun getAppName(packageName: String): String? =
        cachedList.find { it.packageName == packageName }?.appName

    /** Observable flow of the stored list */
    val allPackages: Flow<List<TrackedPackage>> =
        context.dataStore.data.map { prefs -> loadList(prefs[KEY_PACKAGES]) }

    suspend fun add(pkg: TrackedPackage) {
        context.dataStore.edit { prefs ->
            val current = loadList(prefs[KEY_PACKAGES])
            // A duplicate package name leaves the stored JSON untouched.
            if (current.none { it.packageName == pkg.packageName }) {
                val updated = current + pkg
                prefs[KEY_PACKAGES] = gson.toJson(updated)
            }
        }
    }

    suspend fun remove(packageName: String) {
        context.dataStore.edit { prefs ->
            val current = loadList(prefs[KEY_PACKAGES])
            // With nothing stored this persists the defaults minus the name, so removing YAPE
            // stores an empty list, not the defaults again.
            val updated = current.filter { it.packageName != packageName }
            prefs[KEY_PACKAGES] = gson.toJson(updated)
        }
    }

    fun destroy() { scope.cancel() }

    private fun loadList(json: String?): List<TrackedPackage> =
        if (json != null) {
            // TypeToken keeps the generic List type, so Gson builds TrackedPackage elements rather
            // than raw maps.
            val type = object : TypeToken<List<TrackedPackage>>() {}.type
            gson.fromJson<List<TrackedPackage>>(json, type)!!
        } else defaults
}
