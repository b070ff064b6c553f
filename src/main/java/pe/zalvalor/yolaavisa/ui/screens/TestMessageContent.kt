/*
 * Renders a hint, a multi-line text field and a send button, all driven by two MutableState
 * holders supplied by the caller. Typing writes into messageText, and the button reads both
 * messageText and sendingMessage to decide whether it is enabled and what it shows. A click goes
 * through sendIfNotBlank, which launches sendMessage in the caller's coroutine scope with the same
 * states, both configs and the OkHttp client, so the UI recomposes from whatever those states
 * hold.
 */
package pe.zalvalor.yolaavisa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import pe.zalvalor.yolaavisa.network.SheetConfig
import pe.zalvalor.yolaavisa.network.WebhookConfig

/** Card content of the settings screen that sends a test message to the webhook and/or Google Sheets. */
internal class TestMessageContent(
    val scope: CoroutineScope,
    val webhookConfig: WebhookConfig,
    val sheetConfig: SheetConfig,
    val sheetClient: OkHttpClient,
    val messageText: MutableState<String>,
    val snackbarHostState: SnackbarHostState,
    val sendingMessage: MutableState<Boolean>,
) {

    /**
     * Declared as an operator so an instance can be called like a composable function, for example
     * content(cardScope).
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                "Envía un texto de prueba al webhook y/o Google Sheets para verificar la conexión.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // Each keystroke is written back to messageText, so the caller's state always holds
            // the current text; the 80.dp minimum height and maxLines = 5 let the field grow up to
            // five lines.
            OutlinedTextField(
                value = messageText.value,
                onValueChange = { messageText.value = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp),
                label = { Text("Mensaje de prueba") },
                placeholder = { Text("Escribe un mensaje") },
                leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
                maxLines = 5
            )
            // Whitespace-only text such as "   " fails isNotBlank, so the button stays disabled;
            // it is also disabled while sendingMessage is true, which blocks a second click during
            // a send.
            Button(
                onClick = {
                    sendIfNotBlank(scope, messageText, webhookConfig, sheetConfig, snackbarHostState, sendingMessage, sheetClient)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = messageText.value.isNotBlank() && !sendingMessage.value
            ) {
                // While a send is in progress, an 18.dp spinner takes the place of the label.
                if (sendingMessage.value) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text("Enviar prueba")
                }
            }
        }
    }

    /**
     * The blank check repeats the button's enabled condition. launch returns at once, so onClick
     * does not wait for the send, and the coroutine is cancelled if the supplied scope is
     * cancelled.
     */
    private fun sendIfNotBlank(scope: CoroutineScope, messageText: MutableState<String>, webhookConfig: WebhookConfig, sheetConfig: SheetConfig, snackbarHostState: SnackbarHostState, sendingMessage: MutableState<Boolean>, sheetClient: OkHttpClient) {
        if (messageText.value.isNotBlank()) {
            scope.launch {
                sendMessage(webhookConfig, sheetConfig, snackbarHostState, sendingMessage, messageText, sheetClient)
            }
        }
    }

}
