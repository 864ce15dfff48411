/*
 * Enumerates the supported bead sizes. Each constant carries the diameter in millimetres, the
 * number of beads along one side of a board, and a full label and a short label.
 */
package com.brasatro.app.model;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum BeadDiameter {
    /**
     * calcPhysicalSpec multiplies the bead count by mm to get the physical size and divides the
     * bead count by boardSize to count boards per axis.
     */
    MM_26(2.6f, 52, "2.6mm 融合豆", "2.6mm"),
    MM_50(5.0f, 29, "5.0mm 大豆", "5mm");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final float mm;
    private final int boardSize;
    private final String label;
    private final String shortLabel;

    BeadDiameter(float mm, int boardSize, String label, String shortLabel) {
        this.mm = mm;
        this.boardSize = boardSize;
        this.label = label;
        this.shortLabel = shortLabel;
    }

    public static EnumEntries<BeadDiameter> getEntries() {
        return $ENTRIES;
    }

    public final int getBoardSize() {
        return this.boardSize;
    }

    public final String getLabel() {
        return this.label;
    }

    public final float getMm() {
        return this.mm;
    }

    public final String getShortLabel() {
        return this.shortLabel;
    }
}
