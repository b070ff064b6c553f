package pe.zalvalor.yolaavisa

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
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

/** MockWebServer on 127.0.0.1 stands in for the Apps Script web app. */
@RunWith(AndroidJUnit4::class)
class SheetSettingsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val server = MockWebServer()
    private lateinit var config: SheetConfig

    @Before fun setUp() {
        server.start()
        config = SheetConfig(rule.activity)
        runBlocking { config.setUrl(""); config.setEnabled(false) }
    }

    @After fun tearDown() = server.shutdown()

    /** Waits for a snackbar to show, then for it to go, since it covers the buttons below it. */
    private fun waitForSnackbar(text: String) {
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount(text) > 0 }
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount(text) == 0 }
    }

    @Test
    fun saveTestSwitchChipAndInstructions() {
        val url = server.url("/exec").toString()
        server.enqueue(MockResponse().setBody("{\"ok\":true}"))
        rule.onNodeWithText("URL del Web App").performTextInput("  $url ")
        rule.onNodeWithText("Guardar").performScrollTo().performClick()
        waitForSnackbar("✅ URL de Google Sheet guardada")
        assertEquals(url, runBlocking { config.url.first() })

        rule.onNodeWithText("Probar").performScrollTo().performClick()
        waitForSnackbar("✅ Conexión con Google Sheet exitosa")
        val body = server.takeRequest(1, TimeUnit.SECONDS)!!.body.readUtf8()
        assertTrue(body, body.contains("\"category\":\"TEST\""))

        rule.onNodeWithText("Google Sheet configurado").assertDoesNotExist()
        rule.onAllNodes(isToggleable())[2].performScrollTo().performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithTextCount("Google Sheet configurado") == 1 }
        assertTrue(runBlocking { config.enabled.first() })

        rule.onNodeWithText("Ver instrucciones").performScrollTo().performClick()
        rule.onNodeWithText("Copiar script").assertExists()
        rule.onNodeWithText("Ocultar instrucciones").performScrollTo().performClick()
        rule.onNodeWithText("Copiar script").assertDoesNotExist()
    }

    @Test
    fun testButtonReportsServerErrorsAndSendsNothingWithoutUrl() {
        rule.onNodeWithText("Probar").performScrollTo().performClick()
        waitForSnackbar("Ingresa la URL del Web App")
        assertEquals(0, server.requestCount)

        server.enqueue(MockResponse().setResponseCode(500))
        rule.onNodeWithText("URL del Web App").performTextInput(server.url("/exec").toString())
        rule.onNodeWithText("Probar").performScrollTo().performClick()
        waitForSnackbar("❌ Error: HTTP 500")

        rule.onNodeWithText("URL del Web App").performTextReplacement("http://127.0.0.1:1/exec")
        rule.onNodeWithText("Probar").performScrollTo().performClick()
        waitForSnackbar("❌ Error:")
    }
}
