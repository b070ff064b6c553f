/*
 * Shows the label inside a send button, driven by a shared boolean flag. While the flag is true, a
 * small spinner in the theme's onPrimary colour and an 8 dp gap come before a "sending" label.
 * Otherwise only the send label shows.
 */
package pe.zalvalor.yolaavisa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.SendButtonContent(sendingMessage: MutableState<Boolean>) {
    // Both this check and the label's check read the same state, so the content recomposes when
    // sendMessage sets the flag and again when it clears it.
    if (sendingMessage.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(8.dp))
    }
    Text(if (sendingMessage.value) "Enviando…" else "Enviar mensaje")
}
