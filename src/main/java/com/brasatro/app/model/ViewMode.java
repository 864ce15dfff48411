/*
 * Enumerates the two ways a pattern can be viewed. Each mode has a Chinese and an English label,
 * and localizedLabel in DomesticStandardsKt selects between them.
 */
package com.brasatro.app.model;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum ViewMode {
    GRID("色号图", "Pattern"),
    BAKED("成品预览", "Baked");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String labelEn;

    ViewMode(String label, String labelEn) {
        this.label = label;
        this.labelEn = labelEn;
    }

    public static EnumEntries<ViewMode> getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getLabelEn() {
        return this.labelEn;
    }
}
