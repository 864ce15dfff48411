/*
 * Shows a full-width modal dialog for editing the AI image endpoint settings: protocol, base URL,
 * API key and model ID. AiSettingsDialog keeps editable drafts of these four fields, seeded from
 * state.config. It passes the drafts and their setters to the stateless dialogContent, which draws
 * the form. Typing changes only the drafts; a config reaches the caller only when Test Connection
 * or Save Config builds an AiEndpointConfig from the current drafts. The caller reports back
 * through state: isTestingConnection locks the test button, and connectionTestMsg fills a result
 * card.
 */
package com.brasatro.app.ui.ai

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brasatro.app.engine.ai.AiApiProtocol
import com.brasatro.app.engine.ai.AiEndpointConfig
import com.brasatro.app.engine.ai.AiStudioState
import com.brasatro.app.ui.i18n.AppStrings
import com.brasatro.app.ui.theme.CraftSurface
import com.brasatro.app.ui.theme.HairlineBorder
import com.brasatro.app.ui.theme.InkCharcoal
import com.brasatro.app.ui.theme.InkMuted
import com.brasatro.app.ui.theme.ParchmentBg
import com.brasatro.app.ui.theme.SageCompletion
import com.brasatro.app.ui.theme.SageSoft
import com.brasatro.app.ui.theme.TerracottaAccent
import com.brasatro.app.ui.theme.TerracottaSoft

/**
 * Stateless form body. It reads every field value from its parameters and writes back only through
 * the setter lambdas, so the caller owns all state. The opt-in is needed for the FilterChip calls
 * below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun dialogContent(
    isEnglish: Boolean,
    protocol: AiApiProtocol,
    setProtocol: (AiApiProtocol) -> Unit,
    baseUrl: String,
    apiKey: String,
    model: String,
    showKey: Boolean,
    setShowKey: (Boolean) -> Unit,
    state: AiStudioState,
    onTest: (AiEndpointConfig) -> Unit,
    onSave: (AiEndpointConfig) -> Unit,
    onDismiss: () -> Unit,
    setBase: (String) -> Unit,
    setModel: (String) -> Unit,
    setKey: (String) -> Unit
) {
        // The width is 94% of the dialog window. This works only because the Dialog turns off the
        // platform default width.
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.94f)
                .padding(vertical = 20.dp),
            shape = RoundedCornerShape(18.dp),
            color = ParchmentBg
        ) {
            // verticalScroll comes before padding, so the 16dp inset scrolls with the content. On
            // short screens the whole form scrolls instead of being clipped.
            Column(
                modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Header: title and subtitle with the close action
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the title column all the space left after the Close button,
                    // so a long subtitle wraps instead of pushing the button off the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = if (isEnglish) "AI Pixel Redraw API (BYOK)" else "AI 生图接口配置 (BYOK)",
                            color = InkCharcoal,
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp
                        )
                        // Static text only: this dialog stores nothing itself and passes the key
                        // to onSave exactly as typed.
                        Text(
                            text = if (isEnglish) "Keys stay AES-encrypted on your device via Android Keystore" 
                                   else "密钥通过系统 KeyStore AES 加密仅存于本机 · 不经过任何第三方作者服务器",
                            color = InkMuted,
                            fontSize = 11.5.sp
                        )
                    }
                    // Close runs the same onDismiss as tapping outside the dialog, and the drafts
                    // are not saved.
                    TextButton(onClick = onDismiss) {
                        Text(text = if (isEnglish) "Close" else "关闭", color = TerracottaAccent)
                    }
                }

                Text(text = if (isEnglish) "Protocol" else "接入协议", fontWeight = FontWeight.Bold, fontSize = 12.5.sp)
                
                // Choosing a protocol resets the base URL and model to that protocol's defaults
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Adds one chip per AiApiProtocol entry, in declaration order. The row scrolls
                    // sideways when the chips overflow.
                    for (p in AiApiProtocol.entries) {
                        // The API key is left untouched by this reset, so it carries over to the
                        // new protocol. Tapping the chip that is already selected still overwrites
                        // any edited URL and model with that protocol's defaults.
                        FilterChip(
                            selected = protocol == p,
                            onClick = {
                                setProtocol(p)
                                setBase(p.defaultBaseUrl)
                                setModel(p.defaultModel)
                            },
                            label = {
                                Text(
                                    text = AppStrings.protoLabel(p, isEnglish),
                                    fontSize = 12.sp
                                )
                            }
                        )
                    }
                }

                // The URL is kept exactly as typed, with no trimming or validation, and goes into
                // the built config that way.
                OutlinedTextField(
                    value = baseUrl,
                    onValueChange = { setBase(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = if (isEnglish) "Base URL (include /v1 for proxy relays)" else "Base URL（如中转站需包含 /v1）") },
                    singleLine = true
                )

                // The dialog does not check this field, so a blank key is allowed. What an empty
                // key means is left to the onTest and onSave handlers.
                // PasswordVisualTransformation masks only what is drawn; the apiKey value itself
                // is unchanged.
                OutlinedTextField(
                    value = apiKey,
                    onValueChange = { setKey(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = if (isEnglish) "API Key (leave blank to use free external mode)" else "API Key（留空则退回到纯本地/手动导入模式）") },
                    trailingIcon = {
                        TextButton(onClick = { setShowKey(!showKey) }) {
                            // The label names the action the next tap performs: Hide while the key
                            // is visible, Show while it is masked.
                            Text(
                                text = if (showKey) {
                                    if (isEnglish) "Hide" else "隐藏"
                                } else {
                                    if (isEnglish) "Show" else "显示"
                                },
                                fontSize = 11.5.sp
                            )
                        }
                    },
                    visualTransformation = if (showKey) VisualTransformation.None else PasswordVisualTransformation(),
                    singleLine = true
                )

                // This is a free-form model ID; editing it never changes the selected protocol.
                OutlinedTextField(
                    value = model,
                    onValueChange = { setModel(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = if (isEnglish) "Model ID" else "模型 ID") },
                    singleLine = true
                )

                // Model suggestions for the selected protocol
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The hints come from the currently selected protocol, so switching protocol
                    // swaps this list. A chip is highlighted only when model equals its hint
                    // exactly. For example, a trailing space or any custom ID leaves no chip
                    // selected.
                    for (hint in protocol.modelHints) {
                        FilterChip(
                            selected = model == hint,
                            onClick = { setModel(hint) },
                            label = {
                                Text(
                                    text = hint,
                                    fontSize = 11.sp,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                        )
                    }
                }

                // Result of the last connection test
                state.connectionTestMsg?.let { msg ->
                    val failed = msg.contains("连接失败")
                    // The card takes the failure colours (terracotta) only when the message
                    // contains the substring 连接失败. Any other message gets the sage success
                    // colours, including an English one without that substring. The card is absent
                    // while connectionTestMsg is null.
                    Card(
                        colors = CardDefaults.cardColors(containerColor = if (failed) TerracottaSoft else SageSoft),
                        border = BorderStroke(1.dp, if (failed) TerracottaAccent else SageCompletion)
                    ) {
                        Text(
                            text = msg,
                            modifier = Modifier.padding(10.dp),
                            color = InkCharcoal,
                            fontSize = 11.5.sp
                        )
                    }
                }

                // This is a static help card with no actions, and it shows whatever the current
                // config is.
                Card(
                    colors = CardDefaults.cardColors(containerColor = CraftSurface),
                    border = BorderStroke(1.dp, HairlineBorder)
                ) {
                    Text(
                        text = if (isEnglish) "Zero-cost Option: Close this dialog, click Copy Prompt in Step 2, run it in Gemini / ChatGPT / Midjourney for free, and import the pixel art in Step 3 for exact 1:1 grid mapping."
                               else "零成本免费方案：若不想配 Key，可直接关闭此窗口，在「AI 像素精绘」中点击「复制定制 Prompt」，发给豆包/即梦/Gemini/ChatGPT 免费生成像素图后，点击「导入 AI 图入格」同样 1:1 无损出图纸！",
                        modifier = Modifier.padding(10.dp),
                        color = InkMuted,
                        fontSize = 11.5.sp
                    )
                }

                // weight(1f) on both buttons splits the row evenly between them.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Both buttons build a fresh AiEndpointConfig from the drafts using positional
                    // arguments. The order protocol, baseUrl, apiKey, model must therefore match
                    // that constructor. Testing is disabled while state.isTestingConnection is
                    // true, which blocks overlapping tests. This dialog never changes that flag
                    // itself.
                    OutlinedButton(
                        onClick = { onTest(AiEndpointConfig(protocol, baseUrl, apiKey, model)) },
                        modifier = Modifier.weight(1f),
                        enabled = !state.isTestingConnection
                    ) {
                        // While a test runs, a small spinner and a 6dp gap sit before the label
                        // inside the same button.
                        if (state.isTestingConnection) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                            Spacer(modifier = Modifier.width(6.dp))
                        }
                        Text(text = if (isEnglish) "Test Connection" else "测试连通性")
                    }
                    // Save stays enabled during a test. This button does not call onDismiss, so
                    // whether the dialog closes after saving depends on the caller.
                    Button(
                        onClick = { onSave(AiEndpointConfig(protocol, baseUrl, apiKey, model)) },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent)
                    ) {
                        Text(text = if (isEnglish) "Save Config" else "保存配置", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
/**
 * Public entry point. The caller supplies state and the three callbacks, and isEnglish defaults to
 * false, which selects the Chinese text.
 */
@Composable
fun AiSettingsDialog(
    state: AiStudioState,
    isEnglish: Boolean = false,
    onSave: (AiEndpointConfig) -> Unit,
    onTest: (AiEndpointConfig) -> Unit,
    onDismiss: () -> Unit
) {
    // The four drafts are remembered with state.config as the key. While the config stays equal,
    // the user's edits survive recomposition. When the caller supplies a config that is not equal
    // to the previous one, all four drafts are re-read from it and any unsaved edits are lost.
    var protocol by remember(state.config) { mutableStateOf(state.config.protocol) }
    var baseUrl by remember(state.config) { mutableStateOf(state.config.baseUrl) }
    var apiKey by remember(state.config) { mutableStateOf(state.config.apiKey) }
    var model by remember(state.config) { mutableStateOf(state.config.model) }
    // showKey has no key, so the reveal toggle survives config changes. It starts masked each time
    // the dialog enters composition.
    var showKey by remember { mutableStateOf(false) }
    // usePlatformDefaultWidth = false removes the platform's fixed dialog width so the Surface's
    // 94% width applies. Back or an outside tap calls onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Each setter lambda writes one draft, and the callback wrappers pass the config or the
        // dismissal to the caller unchanged.
        dialogContent(isEnglish = isEnglish, protocol = protocol, setProtocol = { protocol = it },
            baseUrl = baseUrl, apiKey = apiKey, model = model, showKey = showKey,
            setShowKey = { showKey = it }, state = state,
            onTest = { onTest(it) }, onSave = { onSave(it) }, onDismiss = { onDismiss() },
            setBase = { baseUrl = it }, setModel = { model = it }, setKey = { apiKey = it }
        )
    }
}
