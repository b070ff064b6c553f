package pe.zalvalor.yolaavisa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import pe.zalvalor.yolaavisa.network.SheetConfig
import pe.zalvalor.yolaavisa.network.WebhookConfig

/** The settings screen: webhook, Google Sheet and test-message cards. */
@Composable
internal fun SettingsScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val webhookConfig = remember { WebhookConfig(context) }
    val sheetConfig = remember { SheetConfig(context) }
    val sheetClient = remember { OkHttpClient() }
    val snackbarHostState = remember { SnackbarHostState() }

    val editUrl = remember { mutableStateOf("") }
    val editToken = remember { mutableStateOf("") }
    val saved = remember { mutableStateOf(false) }
    val enabled = webhookConfig.enabled.collectAsState(WebhookConfig.DEFAULT_ENABLED)
    val realtime = webhookConfig.realtime.collectAsState(WebhookConfig.DEFAULT_REALTIME)
    LaunchedEffect(Unit) {
        editUrl.value = webhookConfig.url.first()
        editToken.value = webhookConfig.token.first()
    }

    val sheetUrl = sheetConfig.url.collectAsState(SheetConfig.DEFAULT_URL)
    val sheetEnabled = sheetConfig.enabled.collectAsState(SheetConfig.DEFAULT_ENABLED)
    val sheetContent = SettingsScreenSheetContent(
        context, remember { mutableStateOf("") }, remember { mutableStateOf(false) }, scope,
        sheetConfig, sheetUrl, sheetClient, snackbarHostState, sheetEnabled,
        remember { mutableStateOf(false) }
    )

    val messageText = remember { mutableStateOf("") }
    val sendingMessage = remember { mutableStateOf(false) }
    val testMessageContent = TestMessageContent(
        scope, webhookConfig, sheetConfig, sheetClient, messageText, snackbarHostState, sendingMessage
    )

    MaterialTheme {
        Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
            Column(
                modifier = Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Card(Modifier.fillMaxWidth()) {
                    WebhookSettingsContent(scope, webhookConfig, editUrl, editToken, saved, enabled, realtime)
                }
                Card(Modifier.fillMaxWidth()) { with(sheetContent) { Content() } }
                Card(Modifier.fillMaxWidth()) {
                    testMessageContent(this)
                    Button(
                        onClick = {
                            scope.launch {
                                sendMessage(webhookConfig, sheetConfig, snackbarHostState, sendingMessage, messageText, sheetClient)
                            }
                        },
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        enabled = messageText.value.isNotBlank() && !sendingMessage.value
                    ) { SendButtonContent(sendingMessage) }
                }
            }
        }
    }
}
