/*
 * Enumerates the four main navigation tabs. Each tab has a Chinese and an English label, and
 * localizedLabel in DomesticStandardsKt chooses between them.
 */
package com.brasatro.app.model;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum MainTab {
    CANVAS("工作台", "Studio"),
    BOM("用豆清单", "BOM"),
    CONVERT("图片转图", "Convert"),
    ARCHIVE("作品馆", "Gallery");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String labelEn;

    MainTab(String label, String labelEn) {
        this.label = label;
        this.labelEn = labelEn;
    }

    public static EnumEntries<MainTab> getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getLabelEn() {
        return this.labelEn;
    }
}
