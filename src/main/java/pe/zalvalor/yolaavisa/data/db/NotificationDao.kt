/*
 * Defines the queries on the notifications table: single and bulk inserts, updates, Flow queries
 * that Room re-runs whenever the table changes, one-shot lookups by delivery status, counts,
 * pruning by capture time and deletion by id. Status lookups sort oldest first, so pending rows
 * come back in capture order, and the two mark calls each set one destination's status and raise
 * its own retry counter in a single statement.
 */
package pe.zalvalor.yolaavisa.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface NotificationDao {

    // ── Insert ────────────────────────────────────────────────────────────────

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: NotificationEntity): Long

    /**
     * IGNORE skips any row whose primary key already exists and keeps the rest, whereas insert
     * above aborts and throws on such a clash; rows with id 0 get fresh keys.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(entities: List<NotificationEntity>)

    /**
     * Rows are matched by primary key; an entity whose id is not in the table changes nothing.
     */
    @Update
    suspend fun update(entity: NotificationEntity)

    // ── Queries with Flow (observan cambios en tiempo real) ───────────────────

    @Query("SELECT * FROM notifications ORDER BY captured_at DESC")
    fun getAllFlow(): Flow<List<NotificationEntity>>

    /**
     * Últimas N notificaciones.
     */
    @Query("SELECT * FROM notifications ORDER BY captured_at DESC LIMIT :limit")
    fun getRecentFlow(limit: Int = 50): Flow<List<NotificationEntity>>

    @Query("SELECT * FROM notifications WHERE operation_type = :type ORDER BY captured_at DESC")
    fun getByTypeFlow(type: String): Flow<List<NotificationEntity>>

    @Query("SELECT * FROM notifications WHERE package_name = :pkg ORDER BY captured_at DESC")
    fun getByPackageFlow(pkg: String): Flow<List<NotificationEntity>>

    // ── Queries one-shot ──────────────────────────────────────────────────────

    /**
     * Devuelve entries con el webhook_status indicado.
     */
    @Query("SELECT * FROM notifications WHERE webhook_status = :status ORDER BY captured_at ASC")
    suspend fun getByWebhookStatus(status: String): List<NotificationEntity>

    /**
     * Devuelve entries con el sheets_status indicado.
     */
    @Query("SELECT * FROM notifications WHERE sheets_status = :status ORDER BY captured_at ASC")
    suspend fun getBySheetsStatus(status: String): List<NotificationEntity>

    /**
     * Total de notificaciones.
     */
    @Query("SELECT COUNT(*) FROM notifications")
    fun countAll(): Flow<Int>

    /**
     * Entries capturadas después de `since`.
     */
    @Query("SELECT COUNT(*) FROM notifications WHERE captured_at > :since")
    fun countSince(since: Long): Flow<Int>

    /**
     * The comparison is strict, so a row captured exactly at since is not counted.
     */
    @Query("SELECT COUNT(*) FROM notifications WHERE package_name = :pkg AND captured_at > :since")
    fun countByPackageSince(pkg: String, since: Long): Flow<Int>

    // ── Distinct packages para el filtro ─────────────────────────────────────

    @Query("SELECT DISTINCT package_name FROM notifications ORDER BY package_name ASC")
    fun getDistinctPackages(): Flow<List<String>>

    // ── Delete ────────────────────────────────────────────────────────────────

    @Query("DELETE FROM notifications WHERE captured_at < :before")
    suspend fun deleteOlderThan(before: Long)

    /**
     * The counter rises on every call whatever status is passed, e.g. retry_count 2 becomes 3; an
     * unknown id updates no row.
     */
    @Query("UPDATE notifications SET webhook_status = :status, retry_count = retry_count + 1 WHERE id = :id")
    suspend fun markWebhookAttempt(id: Long, status: String)

    @Query("UPDATE notifications SET sheets_status = :status, sheets_retry_count = sheets_retry_count + 1 WHERE id = :id")
    suspend fun markSheetsAttempt(id: Long, status: String)

    @Query("DELETE FROM notifications WHERE id = :id")
    suspend fun deleteById(id: Long)
}
