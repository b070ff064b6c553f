/*
 * Shows the webhook settings form inside a padded column of the caller's layout. The URL and token
 * fields edit text held in caller-owned state, and any keystroke clears the shared saved flag. The
 * two switches write straight to WebhookConfig from coroutines in the given scope. The button
 * stores URL then token and only afterwards marks the form saved. The switches show the enabled
 * and realtime State passed in, so they move only when the caller's state reflects the new value.
 */
package pe.zalvalor.yolaavisa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pe.zalvalor.yolaavisa.network.WebhookConfig

/**
 * Contenido de la tarjeta de configuración del webhook: URL, token,
 * interruptores de habilitado / tiempo real y botón para guardar.
 */
@Composable
internal fun ColumnScope.WebhookSettingsContent(
    scope: CoroutineScope,
    webhookConfig: WebhookConfig,
    editUrlState: MutableState<String>,
    editTokenState: MutableState<String>,
    savedState: MutableState<Boolean>,
    enabledState: State<Boolean>,
    realtimeState: State<Boolean>,
) {
    // Delegating to the caller's MutableState means edits outlive this function's recompositions
    // and are visible to the caller.
    var editUrl by editUrlState
    var editToken by editTokenState
    var saved by savedState
    // Read-only here, since these values change only through WebhookConfig setters.
    val enabled by enabledState
    val realtime by realtimeState

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        OutlinedTextField(
            value = editUrl,
            onValueChange = { editUrl = it; saved = false },
            label = { Text("URL del Webhook") },
            placeholder = { Text("https://hooks.example/webhook") },
            leadingIcon = { Icon(Icons.Filled.Send, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        OutlinedTextField(
            value = editToken,
            onValueChange = { editToken = it; saved = false },
            label = { Text("Token (Authorization: Bearer ...)") },
            placeholder = { Text("Opcional") },
            leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Webhook habilitado")
            // The switch does not flip by itself; checked stays at enabled until enabledState
            // changes after setEnabled runs.
            Switch(
                checked = enabled,
                onCheckedChange = { v -> scope.launch { webhookConfig.setEnabled(v) } }
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Envío en tiempo real")
            // Toggling realtime takes effect immediately and does not wait for the save button.
            Switch(
                checked = realtime,
                onCheckedChange = { v -> scope.launch { webhookConfig.setRealtime(v) } }
            )
        }

        // Guarda URL y token y marca los cambios como guardados
        Button(
            onClick = {
                scope.launch {
                    // Both writes run in sequence in one coroutine, so if setUrl or setToken
                    // throws, saved is never set to true.
                    webhookConfig.setUrl(editUrl)
                    webhookConfig.setToken(editToken)
                    saved = true
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            // Reads "Guardado" after a finished save until the next edit to either field.
            Text(if (saved) "Guardado" else "Guardar cambios")
        }
    }
}
