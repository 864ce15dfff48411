/*
 * Three conversion routes, each with a Chinese label and badge plus English counterparts of both.
 * The badge is a shorter tagline than the label, and all four strings are fixed at construction.
 */
package com.brasatro.app.engine.ai;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConvertPipelineRoute {
    AI_FIRST(
            "AI 像素精绘（推荐最佳效果）",
            "效果最接近手绘",
            "AI Pixel Studio (Best Quality)",
            "Hand-Pixelled Look"
    ),
    PIXEL_ALIGN(
            "已有 AI / 像素画无损入格",
            "1:1 锁定节距",
            "Import AI / Pixel Art (1:1 Grid)",
            "Exact Pitch Lock"
    ),
    OFFLINE_FALLBACK(
            "极速纯离线转图",
            "无网零成本兜底",
            "Offline Fast Converter",
            "Zero Cost Offline"
    );

    /**
     * Read-only list in declaration order, with AI_FIRST first and OFFLINE_FALLBACK last.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String badge;
    private final String labelEn;
    private final String badgeEn;

    /**
     * Arguments come as label, badge, labelEn, badgeEn; because all four are String, swapping two
     * of them still compiles without any warning.
     */
    ConvertPipelineRoute(String label, String badge, String labelEn, String badgeEn) {
        this.label = label;
        this.badge = badge;
        this.labelEn = labelEn;
        this.badgeEn = badgeEn;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getBadge() {
        return badge;
    }

    public final String getBadgeEn() {
        return badgeEn;
    }

    public final String getLabel() {
        return label;
    }

    public final String getLabelEn() {
        return labelEn;
    }
}
