/*
 * Exercises the app's Room notification DAO on the real database, covering ordering, filters,
 * counts, status updates, deletes, conflicts and retry counters. Each test empties the table first
 * and then inserts rows whose capturedAt values set the expected order and bounds.
 */
package pe.zalvalor.yolaavisa.data.db

import android.database.sqlite.SQLiteConstraintException
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import pe.zalvalor.yolaavisa.YapeTrackerApp

@RunWith(AndroidJUnit4::class)
class NotificationStoreTest {
    private val dao = ApplicationProvider.getApplicationContext<YapeTrackerApp>().database.notificationDao()

    private fun entity(pkg: String, type: String, at: Long, id: Long = 0) = NotificationEntity(
        id = id, packageName = pkg, appName = pkg, title = "t", text = "x", operationType = type,
        amount = 10.0, counterparty = null, currency = "PEN", balance = null, capturedAt = at, rawJson = null
    )

    /**
     * deleteOlderThan drops rows whose capturedAt is below the bound, so Long.MAX_VALUE clears the
     * table.
     */
    @Before fun emptyTheStore() = runBlocking { dao.deleteOlderThan(Long.MAX_VALUE) }

    @Test
    fun storesQueriesUpdatesAndDeletesThroughTheApp() = runBlocking {
        val yape = dao.insert(entity("yape", "IN", 100))
        val plin = dao.insert(entity("plin", "OUT", 300))
        val old = dao.insert(entity("yape", "OUT", 200))

        // Newest first by capturedAt: 300, 200, 100.
        assertEquals(listOf(plin, old, yape), dao.getAllFlow().first().map { it.id })
        assertEquals(listOf(plin, old), dao.getRecentFlow(2).first().map { it.id })
        assertEquals(listOf(plin, old), dao.getByTypeFlow("OUT").first().map { it.id })
        assertEquals(listOf(old, yape), dao.getByPackageFlow("yape").first().map { it.id })
        assertEquals(listOf("plin", "yape"), dao.getDistinctPackages().first())
        assertEquals(3, dao.countAll().first())

        dao.update(dao.getAllFlow().first().first { it.id == yape }.copy(webhookStatus = "SENT", sheetsStatus = "FAILED"))
        // Untouched rows stay PENDING, and this query lists them oldest first: old (200) before
        // plin (300).
        assertEquals(listOf(old, plin), dao.getByWebhookStatus("PENDING").map { it.id })
        assertEquals(listOf(yape), dao.getBySheetsStatus("FAILED").map { it.id })

        // The bound is strict: yape at 100 goes, and old at 200 stays.
        dao.deleteOlderThan(200)
        dao.deleteById(plin)
        assertEquals(listOf(old), dao.getAllFlow().first().map { it.id })
    }

    @Test
    fun conflictsStrictBoundsAndAttemptCounts() = runBlocking {
        val id = dao.insert(entity("yape", "IN", 100))
        // A plain insert aborts on a duplicate id.
        assertThrows(SQLiteConstraintException::class.java) { runBlocking { dao.insert(entity("plin", "IN", 500, id)) } }
        // insertAll skips the clashing row instead of replacing it, so the table holds yape (100)
        // and the new plin (200), which read newest first as plin, yape.
        dao.insertAll(listOf(entity("plin", "IN", 500, id), entity("plin", "IN", 200)))
        assertEquals(listOf("plin", "yape"), dao.getAllFlow().first().map { it.packageName })

        // Counts are strict too: since 100 matches only the row at 200, and yape at 100 counts
        // only from 99.
        assertEquals(1, dao.countSince(100).first())
        assertEquals(0, dao.countByPackageSince("yape", 100).first())
        assertEquals(1, dao.countByPackageSince("yape", 99).first())

        dao.markWebhookAttempt(id, "FAILED")
        dao.markWebhookAttempt(id, "SENT")
        dao.markSheetsAttempt(id, "SENT")
        val row = dao.getByWebhookStatus("SENT").single()
        // Each attempt adds one, a success included, while the status keeps the last value.
        assertEquals(2, row.retryCount)
        assertEquals(1, row.sheetsRetryCount)
        assertEquals("SENT", row.sheetsStatus)
    }
}
