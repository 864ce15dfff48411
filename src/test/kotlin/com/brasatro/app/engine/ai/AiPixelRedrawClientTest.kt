package com.brasatro.app.engine.ai

import android.content.Context
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.brasatro.app.update.StandInServer
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AiPixelRedrawClient against stubs/AiImageServer.java; prompt and config store without it. */
@RunWith(RobolectricTestRunner::class)
class AiPixelRedrawClientTest {
    /**
     * A fresh server for each test, started from the stub source.
     */
    private fun server() = StandInServer("stubs/AiImageServer.java", "0")

    /**
     * Copies every pixel row by row into one array, so two bitmaps can be compared with
     * contentEquals.
     */
    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }

    @Test
    fun redrawPixelArt_eachProtocolReturnsARedrawnBitmap() = server().use { s ->
        val src = Bitmap.createBitmap(
            IntArray(64 * 48) { i -> 0xFF000000.toInt() or ((i % 64) * 4 shl 16) or ((i / 64) * 5 shl 8) or 0x40 },
            64, 48, Bitmap.Config.ARGB_8888,
        )
        // The source ramps red with x (0 to 252) and green with y (0 to 235) over a fixed blue, so
        // the bottom-right corner is lighter than the top-left; each protocol is sent to its own
        // path on the same server.
        for ((protocol, path) in listOf(
            AiApiProtocol.GEMINI_NATIVE to "/v1beta",
            AiApiProtocol.OPENAI_IMAGES_EDIT to "/v1",
            AiApiProtocol.OPENAI_CHAT_IMAGE to "/v1",
        )) {
            val out = AiPixelRedrawClient.redrawPixelArt(src, "pixel art", AiEndpointConfig(protocol, s.base + path, "test-key", protocol.defaultModel))
            // The result keeps the 64×48 source size but must not equal the input pixel for pixel.
            assertEquals(protocol.name, 64 to 48, out.width to out.height)
            assertFalse(protocol.name, pixels(out).contentEquals(pixels(src)))
            // Decoded from the reply, it still runs dark to light like the source.
            assertTrue(protocol.name, out.getPixel(63, 47) shr 16 and 0xFF > out.getPixel(0, 0) shr 16 and 0xFF)
        }
        // The managed paid gateway refuses the token as unpaid; the error reads as such.
        val managed = AiEndpointConfig(AiApiProtocol.MANAGED_CLOUD, s.base + "/gateway/v1", "token-1", "pindou-pixel-pro")
        // runCatching turns the expected failure into a value; !! fails the test if the call
        // returned normally.
        val err = runCatching { AiPixelRedrawClient.redrawPixelArt(src, "pixel art", managed) }.exceptionOrNull()!!
        assertTrue(err.message!!, err.message!!.contains("HTTP 402") && err.message!!.contains("not paid"))
    }

    @Test
    fun testConnection_reportsSuccessAndFailure() = server().use { s ->
        val gemini = AiEndpointConfig(AiApiProtocol.GEMINI_NATIVE, s.base + "/v1beta", "test-key")
        assertTrue(AiPixelRedrawClient.testConnection(gemini).startsWith("连接成功"))
        val chat = AiEndpointConfig(AiApiProtocol.OPENAI_CHAT_IMAGE, s.base + "/v1", "test-key")
        assertTrue(AiPixelRedrawClient.testConnection(chat).startsWith("连接成功"))
        // Opening and closing a socket on port 0 yields a port the system picked as free, with
        // nothing listening, so the request cannot connect.
        val freePort = ServerSocket(0).use { it.localPort }
        val wrongPort = chat.copy(baseUrl = "http://127.0.0.1:$freePort/v1")
        assertTrue(AiPixelRedrawClient.testConnection(wrongPort).contains("连接失败"))
        // An empty key is answered with HTTP 401, and the message carries the status.
        assertTrue(AiPixelRedrawClient.testConnection(chat.copy(apiKey = "")).contains("连接失败：HTTP 401"))
    }

    @Test
    fun buildPrompt_carriesTheChoices() {
        val c = AiRedrawCustomization(
            targetW = 200, targetH = 40, maxColors = 12,
            stylePreset = AiPixelStylePreset.RETRO_8BIT, contourMode = AiContourMode.BLACK_1PX,
            bgStrategy = AiBgStrategy.PURE_WHITE, preserveNotes = "red scarf",
        )
        val p = AiPromptBuilder.buildPrompt(c)
        // Expected fragments: the size as the prompt states it (~160x40 for a 200×40 target), the
        // colour cap, the preset's wording, the contour colour, the white background, the default
        // eye preset's hint and the preserve note.
        listOf("~160x40", "~12 colors", "8-bit console sprite", "#1E1E1E", "#FFFFFF", c.eyePreset.shortHint, "Preserve specifically: red scarf")
            .forEach { assertTrue(it, p.contains(it)) }
        // An override replaces the whole generated prompt and is trimmed.
        assertEquals("my own prompt", AiPromptBuilder.buildPrompt(c.copy(customPromptOverride = " my own prompt ")))
    }

    @Test
    fun configStore_savesAndLoads() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The URL and key are saved with padding; the load returns them trimmed and the protocol
        // and model unchanged.
        AiConfigStore.saveConfig(context, AiEndpointConfig(AiApiProtocol.OPENAI_IMAGES_EDIT, " http://127.0.0.1:1/v1 ", " sk-test ", "gpt-image-1"))
        assertEquals(
            AiEndpointConfig(AiApiProtocol.OPENAI_IMAGES_EDIT, "http://127.0.0.1:1/v1", "sk-test", "gpt-image-1"),
            AiConfigStore.loadConfig(context),
        )
    }
}
