/*
 * Sends the user's typed text as a NOTE payload to a webhook and to a sheet endpoint, each only
 * when configured, and reports the result in a snackbar. Each config value is read once from its
 * flow with first(). The sending flag stays true for the whole call and is reset in finally. The
 * text is cleared only on success.
 */
package pe.zalvalor.yolaavisa.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import okhttp3.OkHttpClient
import pe.zalvalor.yolaavisa.network.SheetConfig
import pe.zalvalor.yolaavisa.network.WebhookClient
import pe.zalvalor.yolaavisa.network.WebhookConfig
import pe.zalvalor.yolaavisa.network.WebhookPayload

internal suspend fun sendMessage(
    webhookConfig: WebhookConfig,
    sheetConfig: SheetConfig,
    snackbarHostState: SnackbarHostState,
    sendingMessage: MutableState<Boolean>,
    messageText: MutableState<String>,
    sheetClient: OkHttpClient
) {
    sendingMessage.value = true
    try {
        val payload = WebhookPayload(
            packageName = "pe.zalvalor.yolaavisa",
            appName = "YolaAvisa",
            title = "📝 Mensaje del usuario",
            text = messageText.value,
            category = "NOTE",
            timestamp = System.currentTimeMillis()
        )

        val json = Gson().toJson(payload)

        val webhookUrl = webhookConfig.url.first()
        var webhookError: Exception? = null
        // The webhook is skipped without error when its URL is blank or it is disabled.
        if (webhookUrl.isNotBlank() && webhookConfig.enabled.first()) {
            // A failing webhook does not stop the message from reaching the sheet; when the sheet
            // is not written, its error reaches the error snackbar below.
            try {
                WebhookClient.create(webhookUrl).sendNotification(payload)
            } catch (e: Exception) {
                webhookError = e
            }
        }

        val sheetUrl = sheetConfig.url.first()
        val sheetEnabled = sheetConfig.enabled.first()
        if (sheetUrl.isNotBlank() && sheetEnabled) {
            // The sheet write is moved onto Dispatchers.IO, off the caller's dispatcher.
            withContext(Dispatchers.IO) {
                sendToSheet(json, sheetClient, sheetUrl)
            }
        } else webhookError?.let { throw it }

        // showSnackbar suspends until the snackbar is dismissed, so the text is cleared and the
        // spinner stops only after that.
        snackbarHostState.showSnackbar("✅ Mensaje enviado")
        messageText.value = ""
    } catch (e: Exception) {
        // localizedMessage can be null, so a fixed fallback word is shown instead.
        snackbarHostState.showSnackbar("❌ Error: ${e.localizedMessage ?: "desconocido"}")
    } finally {
        sendingMessage.value = false
    }
}
