/*
 * Describes four AI service protocols, each bundling a Chinese and an English label, a default
 * base URL, a default model name and a list of suggested model names. The values are fixed at
 * construction and exposed only through getters, so nothing here picks a protocol or checks that a
 * model name is valid.
 */
package com.brasatro.app.engine.ai;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.List;

import kotlin.collections.CollectionsKt;

public enum AiApiProtocol {
    GEMINI_NATIVE(
            "Gemini 原生多模态",
            "Gemini Native Multimodal",
            "https://generativelanguage.googleapis.com/v1beta",
            "gemini-2.5-flash-image",
            CollectionsKt.listOf(new String[]{"gemini-2.5-flash-image", "gemini-2.0-flash-preview-image-generation",
                    "gemini-3-pro-image-preview"})
    ),
    OPENAI_IMAGES_EDIT(
            "OpenAI /images/edits",
            "OpenAI /images/edits",
            "https://api.openai.com/v1",
            "gpt-image-1",
            CollectionsKt.listOf(new String[]{"gpt-image-1", "gpt-image-1.5"})
    ),
    /**
     * Has the same base URL as OPENAI_IMAGES_EDIT and the same default model as GEMINI_NATIVE, so
     * code that tells protocols apart must switch on the constant, not on these fields.
     */
    OPENAI_CHAT_IMAGE(
            "OpenAI 兼容 Chat 中转",
            "OpenAI Compatible Chat",
            "https://api.openai.com/v1",
            "gemini-2.5-flash-image",
            CollectionsKt.listOf(new String[]{"gemini-2.5-flash-image", "gpt-4o-image", "gpt-image-1"})
    ),
    MANAGED_CLOUD(
            "托管付费网关（卡密/Token）",
            "Managed Paid Gateway (Token)",
            "https://api.bead-gateway.example/v1",
            "pindou-pixel-pro",
            CollectionsKt.listOf(new String[]{"pindou-pixel-pro", "pindou-chibi-v2"})
    );

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String labelEn;
    /**
     * Each base URL ends in a version path segment with no trailing slash, for example v1beta or
     * v1.
     */
    private final String defaultBaseUrl;
    /**
     * For every constant this equals the first entry of its modelHints.
     */
    private final String defaultModel;
    /**
     * Returned as-is by getModelHints, so all callers see the one list built in the constant's
     * declaration.
     */
    private final List<String> modelHints;

    AiApiProtocol(String label, String labelEn, String defaultBaseUrl, String defaultModel, List<String> modelHints) {
        this.label = label;
        this.labelEn = labelEn;
        this.defaultBaseUrl = defaultBaseUrl;
        this.defaultModel = defaultModel;
        this.modelHints = modelHints;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getDefaultBaseUrl() {
        return defaultBaseUrl;
    }

    public final String getDefaultModel() {
        return defaultModel;
    }

    public final String getLabel() {
        return label;
    }

    public final String getLabelEn() {
        return labelEn;
    }

    public final List<String> getModelHints() {
        return modelHints;
    }
}
