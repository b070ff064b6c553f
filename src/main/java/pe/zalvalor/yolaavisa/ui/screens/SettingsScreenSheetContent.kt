/*
 * Renders the Google Sheets block of the settings screen as a Compose column: a URL field, save
 * and test buttons, an enable switch, a status chip and an expandable instructions section. The
 * class keeps no state of its own; each recomposition reads the State objects passed to the
 * constructor, and UI callbacks write to them. Save, test and toggle work runs in coroutines on
 * the supplied scope through saveSheetConfig, testSheetConnection and setSheetEnabled. The text
 * field edits the draft in editSheetUrl, which is separate from sheetUrl; the chip reads sheetUrl,
 * and the test gets both.
 */
package pe.zalvalor.yolaavisa.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import pe.zalvalor.yolaavisa.network.SheetConfig

internal class SettingsScreenSheetContent(
    private val context: Context,
    private val editSheetUrl: MutableState<String>,
    private val sheetTesting: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val sheetConfig: SheetConfig,
    private val sheetUrl: State<String>,
    private val sheetClient: OkHttpClient,
    private val snackbarHostState: SnackbarHostState,
    private val sheetEnabled: State<Boolean>,
    private val showSheetInstructions: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "Envía las notificaciones directamente a un Google Sheet.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            OutlinedTextField(
                value = editSheetUrl.value,
                onValueChange = { editSheetUrl.value = it.trim() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !sheetTesting.value,
                label = { Text("URL del Web App") },
                placeholder = { Text("https://script.google.com/macros/s/...") },
                leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
                singleLine = true
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            // Save runs in a coroutine on the shared scope, and the button is
                            // enabled only for a non-blank draft, so this button never passes a
                            // blank URL to saveSheetConfig.
                            saveSheetConfig(sheetConfig, snackbarHostState, editSheetUrl)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = editSheetUrl.value.isNotBlank()
                ) { Text("Guardar") }
                Button(
                    onClick = {
                        scope.launch {
                            // Both the draft and sheetUrl are passed, and testSheetConnection
                            // decides which one to use. The button is disabled while sheetTesting
                            // is true, so it cannot start a second test until that flag turns
                            // false.
                            testSheetConnection(
                                snackbarHostState,
                                sheetTesting,
                                editSheetUrl,
                                sheetUrl,
                                sheetClient
                            )
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !sheetTesting.value
                ) { SheetTestButtonLabel(sheetTesting) }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Google Sheets activado",
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium
                )
                Switch(
                    checked = sheetEnabled.value,
                    onCheckedChange = { scope.launch { setSheetEnabled(sheetConfig, it) } }
                )
            }
            // Both conditions must hold. For example, if the feature is enabled but sheetUrl is
            // blank, no chip appears, and a draft that has been typed but not saved does not
            // count.
            if (sheetEnabled.value && sheetUrl.value.isNotBlank()) {
                AssistChip(
                    onClick = {},
                    label = { Text("Google Sheet configurado") },
                    leadingIcon = { Icon(Icons.Default.CheckCircle, contentDescription = null) }
                )
            }
            TextButton(
                onClick = { showSheetInstructions.value = !showSheetInstructions.value },
                modifier = Modifier.fillMaxWidth()
            ) { SheetInstructionsToggleLabel(showSheetInstructions) }
            if (showSheetInstructions.value) {
                // The instructions are composed only while the flag is true, and they receive the
                // Context passed to the constructor.
                SheetInstructions(context)
            }
        }
    }
}
