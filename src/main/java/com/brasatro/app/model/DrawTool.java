/*
 * Enumerates the four canvas drawing tools. Each tool carries a Chinese label and an English
 * label, and localizedLabel in DomesticStandardsKt picks one of them from a boolean.
 */
package com.brasatro.app.model;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum DrawTool {
    BRUSH("画笔", "Brush"),
    ERASER("橡皮", "Eraser"),
    EYEDROPPER("吸管", "Picker"),
    FILL("填充", "Fill");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String labelEn;

    DrawTool(String label, String labelEn) {
        this.label = label;
        this.labelEn = labelEn;
    }

    public static EnumEntries<DrawTool> getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getLabelEn() {
        return this.labelEn;
    }
}
