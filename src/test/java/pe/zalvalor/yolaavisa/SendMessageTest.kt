package pe.zalvalor.yolaavisa

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import pe.zalvalor.yolaavisa.network.SheetConfig
import pe.zalvalor.yolaavisa.network.WebhookConfig

/** Two MockWebServers on 127.0.0.1 stand in for the user's webhook and the Apps Script web app. */
@RunWith(AndroidJUnit4::class)
class SendMessageTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val webhook = MockWebServer()
    private val sheet = MockWebServer()

    @Before fun setUp() {
        webhook.start()
        sheet.start()
        runBlocking {
            WebhookConfig(rule.activity).setUrl(webhook.url("/hook").toString())
            WebhookConfig(rule.activity).setEnabled(true)
            SheetConfig(rule.activity).setUrl(sheet.url("/exec").toString())
            SheetConfig(rule.activity).setEnabled(true)
        }
    }

    @After fun tearDown() { webhook.shutdown(); sheet.shutdown() }

    private fun waitForText(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithTextCount(text) > 0 }

    @Test
    fun typedMessageGoesToWebhookAndSheetThenTheFieldClears() {
        rule.onNodeWithText("Enviar prueba").assertIsNotEnabled()
        webhook.enqueue(MockResponse())
        sheet.enqueue(MockResponse())
        rule.onNodeWithText("Mensaje de prueba").performScrollTo().performTextInput("Hola YolaAvisa")
        rule.onNodeWithText("Enviar prueba").performScrollTo().performClick()
        waitForText("✅ Mensaje enviado")

        val hook = webhook.takeRequest(1, TimeUnit.SECONDS)!!.body.readUtf8()
        val row = sheet.takeRequest(1, TimeUnit.SECONDS)!!.body.readUtf8()
        assertTrue(hook, hook.contains("\"text\":\"Hola YolaAvisa\""))
        assertEquals(hook, row)
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("Hola YolaAvisa") == 0 }
    }

    @Test
    fun sheetErrorKeepsTheTextAndAFailingWebhookDoesNotStopTheSheet() {
        webhook.enqueue(MockResponse().setResponseCode(500))
        sheet.enqueue(MockResponse().setResponseCode(500))
        rule.onNodeWithText("Mensaje de prueba").performScrollTo().performTextInput("No se pierde")
        rule.onNodeWithText("Enviar mensaje").performScrollTo().performClick()
        waitForText("❌ Error: HTTP 500")

        assertEquals(1, webhook.requestCount)
        assertEquals(1, sheet.requestCount)
        rule.onNodeWithText("No se pierde").assertExists()
    }

    @Test
    fun withTheSheetOffAWebhookErrorIsShownAndADisabledWebhookGetsNothing() {
        runBlocking { SheetConfig(rule.activity).setEnabled(false) }
        webhook.enqueue(MockResponse().setResponseCode(500))
        rule.onNodeWithText("Mensaje de prueba").performScrollTo().performTextInput("Solo webhook")
        rule.onNodeWithText("Enviar mensaje").performScrollTo().performClick()
        waitForText("❌ Error: HTTP 500")
        rule.onNodeWithText("Solo webhook").assertExists()
        assertEquals(1, webhook.requestCount)

        runBlocking { WebhookConfig(rule.activity).setEnabled(false) }
        webhook.enqueue(MockResponse())
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("❌ Error") == 0 }
        rule.onNodeWithText("Enviar mensaje").performScrollTo().performClick()
        waitForText("✅ Mensaje enviado")
        assertEquals(1, webhook.requestCount)
    }
}
