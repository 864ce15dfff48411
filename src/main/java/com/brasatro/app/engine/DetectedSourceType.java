/*
 * Fixed set of four detected source-image kinds, each holding one Chinese label string set at
 * construction.
 */
package com.brasatro.app.engine;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DetectedSourceType {
    EXTERNAL_CHART("外部网格图纸"),
    PIXEL_ART_ALIGNED("像素画原生对齐"),
    CRAFT_PITCH_LOCKED("实物成品（豆格精准锁定）"),
    CRAFT_SHAPE_ESTIMATED("实物成品（轮廓比例估算）");

    /**
     * Built once from values(), so getEntries returns the same read-only list in declaration
     * order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;

    DetectedSourceType(String label) {
        this.label = label;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return label;
    }
}
