package pe.zalvalor.yolaavisa.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room generate it on insert. The status columns are plain strings matched by
 * exact text in the DAO, so "PENDING" must be spelled identically everywhere. capturedAt drives
 * every ordering and date filter.
 */
@Entity(tableName = "notifications")
data class NotificationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    @ColumnInfo(name = "package_name")
    val packageName: String,

    @ColumnInfo(name = "app_name")
    val appName: String,

    @ColumnInfo(name = "title")
    val title: String?,

    @ColumnInfo(name = "text")
    val text: String?,

    @ColumnInfo(name = "operation_type")
    val operationType: String,

    /** Monto. NULL si no está disponible. */
    @ColumnInfo(name = "amount")
    val amount: Double?,

    /** Nombre del remitente/destinatario si está disponible. */
    @ColumnInfo(name = "counterparty")
    val counterparty: String?,

    @ColumnInfo(name = "currency")
    val currency: String?,

    /** Saldo mencionado en la notificación. */
    @ColumnInfo(name = "balance")
    val balance: Double?,

    /** Epoch millis de captura. */
    @ColumnInfo(name = "captured_at")
    val capturedAt: Long,

    /** Raw JSON de la notificación. */
    @ColumnInfo(name = "raw_json")
    val rawJson: String?,

    /** Estado de envío al webhook; inicia en "PENDING". */
    @ColumnInfo(name = "webhook_status")
    val webhookStatus: String = "PENDING",

    /** Número de reintentos de envío al webhook. */
    @ColumnInfo(name = "retry_count")
    val retryCount: Int = 0,

    /** Estado de envío a sheets; inicia en "PENDING". */
    @ColumnInfo(name = "sheets_status")
    val sheetsStatus: String = "PENDING",

    /** Número de reintentos de envío a sheets. */
    @ColumnInfo(name = "sheets_retry_count")
    val sheetsRetryCount: Int = 0
)
