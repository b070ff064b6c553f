/*
 * Checks that TrackedPackagesManager keeps a DataStore-backed list of tracked apps, unique by
 * package name, that starts as the Yape default on an empty store. The list is read back through
 * allPackages, while getAppName and isTracked lag behind the store, so those checks poll through
 * eventually.
 */
package pe.zalvalor.yolaavisa.config

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TrackedPackagesManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var manager: TrackedPackagesManager
    private val plin = TrackedPackage("com.plin.app", "Plin")

    @Before fun setUp() {
        // Clearing must finish before the manager is built, so no test sees another test's rows.
        runBlocking { context.dataStore.edit { it.clear() } }
        manager = TrackedPackagesManager(context)
    }

    @After fun tearDown() = manager.destroy()

    /** The cache follows the store on another thread. */
    private fun eventually(check: () -> Boolean) {
        // Polls every 20 ms and fails once 5 s pass without the check holding.
        val end = System.currentTimeMillis() + 5_000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "cache never followed the store" }
            Thread.sleep(20)
        }
    }

    @Test
    fun addIsUniqueByPackageNameAndLookupsFollowTheStore() = runBlocking {
        // A cleared store reads back as the Yape default alone.
        assertEquals(listOf(TrackedPackage.YAPE), manager.allPackages.first())
        manager.add(plin)
        // Same package name under another label: the list keeps one entry, and the name stays
        // Plin.
        manager.add(plin.copy(appName = "Otro nombre"))
        assertEquals(listOf(TrackedPackage.YAPE, plin), manager.allPackages.first())
        eventually { manager.getAppName("com.plin.app") == "Plin" }

        manager.remove(TrackedPackage.YAPE.packageName)
        eventually { !manager.isTracked(TrackedPackage.YAPE.packageName) }
        assertNull(manager.getAppName(TrackedPackage.YAPE.packageName))
        assertEquals(listOf(plin), manager.allPackages.first())
    }

    @Test
    fun removingTheLastAppLeavesAnEmptyListNotTheDefaults() = runBlocking {
        manager.remove(TrackedPackage.YAPE.packageName)
        assertEquals(emptyList<TrackedPackage>(), manager.allPackages.first())
        eventually { !manager.isTracked(TrackedPackage.YAPE.packageName) }
        assertFalse(manager.isTracked("com.plin.app"))
    }
}
