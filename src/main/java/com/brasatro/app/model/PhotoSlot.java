/*
 * Enumerates the four photo slots attached to a work. Each slot holds a Chinese label, an
 * optional-hint text and an English label, and getEntries returns them in declaration order.
 */
package com.brasatro.app.model;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum PhotoSlot {
    /**
     * All four slots share the same hint text; no slot here is marked differently.
     */
    REFERENCE("参考图", "可选", "Reference"),
    CHART("拼豆图纸", "可选", "Pattern"),
    PEGGED("拼好的图", "可选", "Pegged"),
    IRONED("烫好的图", "可选", "Ironed");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String optionalHint;
    private final String labelEn;

    PhotoSlot(String label, String optionalHint, String labelEn) {
        this.label = label;
        this.optionalHint = optionalHint;
        this.labelEn = labelEn;
    }

    public static EnumEntries<PhotoSlot> getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getLabelEn() {
        return this.labelEn;
    }

    public final String getOptionalHint() {
        return this.optionalHint;
    }
}
