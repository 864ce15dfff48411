/*
 * Holds one AI endpoint's protocol, base URL, key and model; hasKey treats whitespace-only keys as
 * absent.
 */
package com.brasatro.app.engine.ai

data class AiEndpointConfig(
    val protocol: AiApiProtocol = AiApiProtocol.GEMINI_NATIVE,
    val baseUrl: String = AiApiProtocol.GEMINI_NATIVE.defaultBaseUrl,
    val apiKey: String = "",
    val model: String = AiApiProtocol.GEMINI_NATIVE.defaultModel
) {
    val hasKey: Boolean get() = apiKey.isNotBlank()
}
