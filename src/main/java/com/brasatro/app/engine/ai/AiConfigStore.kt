/*
 * Stores AI endpoint settings (protocol, base URL, model, API key) in private SharedPreferences,
 * with the API key encrypted by an AES-256-GCM key held in the Android Keystore. saveConfig trims
 * the values and writes either a ciphertext plus IV pair or, when encryption fails, a Base64
 * fallback, removing the other form. loadConfig reads the encrypted pair first and uses the
 * fallback only when that pair is absent. Missing or unknown stored values resolve to the
 * protocol's defaults, and failures in key handling give an empty key instead of throwing.
 */
package com.brasatro.app.engine.ai

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

object AiConfigStore {

    private const val PREF_NAME = "pindou_ai_studio_prefs"
    private const val K_PROTOCOL = "protocol"
    private const val K_BASE_URL = "base_url"
    private const val K_MODEL = "model"
    private const val K_ENC_KEY = "enc_api_key"
    private const val K_KEY_IV = "enc_api_iv"
    private const val K_KEY_FALLBACK = "api_key_fb"

    private const val KEYSTORE_ALIAS = "pindou_ai_aes_key"

    /**
     * Returns the key stored under the alias if one exists, otherwise generates a 256-bit AES key
     * for GCM encrypt/decrypt with no padding; any exception returns null, which callers treat as
     * the keystore being unusable.
     */
    private fun getOrCreateSecretKey(): SecretKey? {
        return runCatching {
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            val existingKey = keyStore.getKey(KEYSTORE_ALIAS, null) as? SecretKey
            if (existingKey != null) return existingKey

            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            val builder = KeyGenParameterSpec.Builder(
                KEYSTORE_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
            keyGenerator.init(builder.build())
            keyGenerator.generateKey()
        }.getOrNull()
    }

    /** Returns the Base64 ciphertext (first) and the Base64 IV (second). */
    private fun encryptKey(plainText: String): Pair<String, String>? {
        return runCatching {
            // runCatching is inline, so this return exits encryptKey itself with null, sending
            // saveConfig to the Base64 fallback.
            val secretKey = getOrCreateSecretKey() ?: return null
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is supplied, so the cipher generates a fresh one for every encryption; it must
            // be read back and stored, because decryption needs the same IV.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            val iv = cipher.iv
            val payload = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
            Pair(
                Base64.getEncoder().encodeToString(payload),
                Base64.getEncoder().encodeToString(iv)
            )
        }.getOrNull()
    }

    private fun decryptKey(encB64: String, ivB64: String): String? {
        return runCatching {
            val secretKey = getOrCreateSecretKey() ?: return null
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val iv = Base64.getDecoder().decode(ivB64)
            // The 128-bit tag length must match the tag produced at encryption; a wrong IV,
            // altered ciphertext or different key makes doFinal throw, which becomes null.
            val spec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
            val payload = Base64.getDecoder().decode(encB64)
            val plain = cipher.doFinal(payload)
            String(plain, Charsets.UTF_8)
        }.getOrNull()
    }

    fun loadConfig(context: Context): AiEndpointConfig {
        val sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val protocolStr = sp.getString(K_PROTOCOL, null)
        // A missing or unrecognized protocol name falls back to GEMINI_NATIVE.
        val protocol = AiApiProtocol.entries.find { it.name == protocolStr } ?: AiApiProtocol.GEMINI_NATIVE

        // Blank or missing base URL and model take the resolved protocol's defaults.
        val baseUrl = sp.getString(K_BASE_URL, null).orEmpty().ifBlank { protocol.defaultBaseUrl }
        val model = sp.getString(K_MODEL, null).orEmpty().ifBlank { protocol.defaultModel }

        val encKey = sp.getString(K_ENC_KEY, null)
        val encIv = sp.getString(K_KEY_IV, null)
        // The encrypted pair wins whenever both entries are present; if decryption fails the key
        // becomes empty, and the fallback entry is not consulted.
        val decoded = if (!encKey.isNullOrBlank() && !encIv.isNullOrBlank()) {
            decryptKey(encKey, encIv).orEmpty()
        } else {
            val fb = sp.getString(K_KEY_FALLBACK, null).orEmpty()
            // A missing fallback decodes to an empty key, and malformed Base64 throws inside
            // runCatching and also yields an empty key.
            runCatching { Base64.getDecoder().decode(fb).toString(Charsets.UTF_8) }.getOrDefault("")
        }

        return AiEndpointConfig(
            protocol = protocol,
            baseUrl = baseUrl,
            apiKey = decoded,
            model = model
        )
    }

    fun saveConfig(context: Context, config: AiEndpointConfig) {
        val sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // All writes go through one editor and are committed together, asynchronously, by the
        // apply() call at the end.
        sp.edit().apply {
            putString(K_PROTOCOL, config.protocol.name)
            putString(K_BASE_URL, config.baseUrl.trim())
            putString(K_MODEL, config.model.trim())

            val rawKey = config.apiKey.trim()
            // An empty or whitespace-only key clears all three key entries, so the next load
            // returns an empty key and hasKey is false.
            if (rawKey.isEmpty()) {
                remove(K_ENC_KEY)
                remove(K_KEY_IV)
                remove(K_KEY_FALLBACK)
            } else {
                val encrypted = encryptKey(rawKey)
                if (encrypted != null) {
                    putString(K_ENC_KEY, encrypted.first)
                    putString(K_KEY_IV, encrypted.second)
                    // Dropping the fallback leaves no older Base64 copy beside the new ciphertext.
                    remove(K_KEY_FALLBACK)
                } else {
                    // Keystore unavailable: store the key Base64-encoded instead
                    val b64 = Base64.getEncoder().encodeToString(rawKey.toByteArray(Charsets.UTF_8))
                    putString(K_KEY_FALLBACK, b64)
                    // Removing the encrypted pair is required because loadConfig checks it first;
                    // a stale pair would otherwise shadow the newly saved fallback key.
                    remove(K_ENC_KEY)
                    remove(K_KEY_IV)
                }
            }
        }.apply()
    }
}
