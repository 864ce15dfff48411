/*
 * Three background treatments, each with a Chinese label and an English label fixed at
 * construction; the getters only return those strings.
 */
package com.brasatro.app.engine.ai;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AiBgStrategy {
    KEEP_SIMPLIFIED("保留并简化原背景", "Keep Simplified Scene"),
    PURE_WHITE("纯白底抠图（无外圈边框）", "Pure #FFFFFF Cutout"),
    PASTEL_BACKDROP("淡奶油纯色背景板", "Warm Cream Backdrop");

    /**
     * Read-only list of the three constants in declaration order, built once.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String labelEn;

    AiBgStrategy(String label, String labelEn) {
        this.label = label;
        this.labelEn = labelEn;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return label;
    }

    public final String getLabelEn() {
        return labelEn;
    }
}
