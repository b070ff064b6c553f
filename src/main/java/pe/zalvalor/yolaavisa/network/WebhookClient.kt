package pe.zalvalor.yolaavisa.network

import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** The JSON body sent to the webhook and the Google Sheet. */
data class WebhookPayload(
    val packageName: String,
    val appName: String,
    val title: String?,
    val text: String?,
    val category: String,
    val timestamp: Long
)

/** Posts payloads as JSON to one webhook URL. */
class WebhookClient private constructor(private val url: String) {

    /** Runs off the main thread; throws when the URL is invalid, unreachable or answers an error. */
    suspend fun sendNotification(payload: WebhookPayload) = withContext(Dispatchers.IO) {
        postJson(http, url, gson.toJson(payload))
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val gson = Gson()
        private val http = OkHttpClient()

        fun create(url: String) = WebhookClient(url)

        /** Blocking: posts the JSON to the URL and throws unless it answers a success. */
        fun postJson(client: OkHttpClient, url: String, json: String) {
            val request = Request.Builder().url(url).post(json.toRequestBody(JSON)).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            }
        }
    }
}
