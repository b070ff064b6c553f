package pe.zalvalor.yolaavisa

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import pe.zalvalor.yolaavisa.network.WebhookConfig

@RunWith(AndroidJUnit4::class)
class WebhookSettingsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** The screen's switches in order: webhook enabled, realtime, then the sheet's. */
    @Test
    fun savedUrlTokenAndSwitchesComeBackOnTheNextStart() {
        val config = WebhookConfig(rule.activity)
        runBlocking { config.setUrl(""); config.setToken(""); config.setEnabled(false); config.setRealtime(true) }
        rule.activityRule.scenario.recreate()

        rule.onNodeWithText("URL del Webhook").performTextInput("http://127.0.0.1:9/hook")
        rule.onNodeWithText("Token (Authorization: Bearer ...)").performTextInput("secreto")
        rule.onNodeWithText("Guardar cambios").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithTextCount("Guardado") == 1 }
        val enabledSwitch = rule.onAllNodes(isToggleable())[0]
        val realtimeSwitch = rule.onAllNodes(isToggleable())[1]
        enabledSwitch.assertIsOff().performClick()
        realtimeSwitch.assertIsOn().performClick()
        rule.waitUntil(5_000) { runBlocking { config.enabled.first() && !config.realtime.first() } }
        assertEquals("http://127.0.0.1:9/hook", runBlocking { config.url.first() })
        assertEquals("secreto", runBlocking { config.token.first() })

        rule.onNodeWithText("secreto").performTextInput("2")
        rule.onNodeWithText("Guardar cambios").assertExists()

        rule.activityRule.scenario.recreate()
        rule.waitUntil(5_000) { rule.onAllNodesWithTextCount("http://127.0.0.1:9/hook") == 1 }
        rule.onNodeWithText("secreto").assertExists()
        enabledSwitch.assertIsOn()
        realtimeSwitch.assertIsOff()
    }
}
