package pe.zalvalor.yolaavisa.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import pe.zalvalor.yolaavisa.network.SheetConfig
import pe.zalvalor.yolaavisa.network.WebhookClient
import pe.zalvalor.yolaavisa.network.WebhookPayload

/** Blocking: posts the JSON to the web app and throws unless it answers a success. */
internal fun sendToSheet(json: String, sheetClient: OkHttpClient, sheetUrl: String) =
    WebhookClient.postJson(sheetClient, sheetUrl, json)

internal suspend fun saveSheetConfig(
    sheetConfig: SheetConfig,
    snackbarHostState: SnackbarHostState,
    editSheetUrl: MutableState<String>
) {
    sheetConfig.setUrl(editSheetUrl.value.trim())
    snackbarHostState.showSnackbar("✅ URL de Google Sheet guardada")
}

internal suspend fun setSheetEnabled(sheetConfig: SheetConfig, enabled: Boolean) {
    sheetConfig.setEnabled(enabled)
}

/** Tries the edited URL, else the saved one, with a test row shaped like a sent message. */
internal suspend fun testSheetConnection(
    snackbarHostState: SnackbarHostState,
    sheetTesting: MutableState<Boolean>,
    editSheetUrl: MutableState<String>,
    sheetUrl: State<String>,
    sheetClient: OkHttpClient
) {
    val url = editSheetUrl.value.ifBlank { sheetUrl.value }
    if (url.isBlank()) {
        snackbarHostState.showSnackbar("Ingresa la URL del Web App")
        return
    }
    sheetTesting.value = true
    try {
        val payload = WebhookPayload(
            packageName = "pe.zalvalor.yolaavisa",
            appName = "YolaAvisa",
            title = "🔌 Prueba de conexión",
            text = "Conexión con Google Sheets",
            category = "TEST",
            timestamp = System.currentTimeMillis()
        )
        withContext(Dispatchers.IO) {
            sendToSheet(Gson().toJson(payload), sheetClient, url)
        }
        snackbarHostState.showSnackbar("✅ Conexión con Google Sheet exitosa")
    } catch (e: Exception) {
        snackbarHostState.showSnackbar("❌ Error: ${e.localizedMessage ?: "desconocido"}")
    } finally {
        sheetTesting.value = false
    }
}
