/*
 * Enumerates the printable paper sizes. Each constant holds a key, Chinese and English labels, and
 * the page width and height in points; label(english) returns the label for the requested
 * language.
 */
package com.brasatro.app.model;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum PaperFormat {
    /**
     * Sizes are in PostScript points, 72 per inch: Letter is 8.5 × 72 = 612 by 11 × 72 = 792, and
     * A4's 210 × 297mm comes to about 595 by 842.
     */
    A4("A4", "A4 (210×297mm)", "A4 (210×297mm)", 595, 842),
    LETTER("LETTER", "美规 Letter (8.5×11\")", "US Letter (8.5×11\")", 612, 792);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String key;
    private final String labelZh;
    private final String labelEn;
    private final int widthPt;
    private final int heightPt;

    PaperFormat(String key, String labelZh, String labelEn, int widthPt, int heightPt) {
        this.key = key;
        this.labelZh = labelZh;
        this.labelEn = labelEn;
        this.widthPt = widthPt;
        this.heightPt = heightPt;
    }

    public static EnumEntries<PaperFormat> getEntries() {
        return $ENTRIES;
    }

    public final int getHeightPt() {
        return this.heightPt;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getLabelEn() {
        return this.labelEn;
    }

    public final String getLabelZh() {
        return this.labelZh;
    }

    public final int getWidthPt() {
        return this.widthPt;
    }

    public final String label(boolean english) {
        return english ? this.labelEn : this.labelZh;
    }
}
