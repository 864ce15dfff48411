/*
 * Board presets and physical sizing for a bead pattern. calcPhysicalSpec turns a grid size in
 * beads and a BeadDiameter into centimetre and inch dimensions, boards needed per axis, and the
 * total board count, and returns them in a PhysicalSpec. The localizedLabel overloads choose
 * between Chinese and English display strings for several enums.
 */
package com.brasatro.app.model;

import androidx.lifecycle.m_2;

import java.util.List;

import support.RegexFinder;

public final class DomesticStandardsKt {
    /**
     * Six presets, each with an id, a Chinese label, and two size numbers that are equal and match
     * the label.
     */
    private static final List<BoardPreset> DOMESTIC_BOARD_PRESETS = RegexFinder.listOf(new BoardPreset[]{new BoardPreset("mini_29", "29×29 迷你板", 29, 29), new BoardPreset("cutout_40", "40×40 异形小图", 40, 40), new BoardPreset("medium_48", "48×48 精致中图", 48, 48), new BoardPreset("standard_52", "52×52 标准大板", 52, 52), new BoardPreset("fine_72", "72×72 高精大图", 72, 72), new BoardPreset("double_96", "96×96 双板超精", 96, 96)});

    // Sizes are rounded to 0.1 cm and 0.01 inch; board counts round up
    public static final PhysicalSpec calcPhysicalSpec(int width, int height, BeadDiameter beadDiameter) {
        // Sizes below one bead are raised to one, so the spec never reports a zero dimension.
        if (width < 1) {
            width = 1;
        }
        if (height < 1) {
            height = 1;
        }
        int boardSize = beadDiameter.getBoardSize();
        float widthBeads = width;
        // Beads times bead millimetres, divided by 10, gives centimetres; multiplying by 10,
        // rounding, and dividing by 10 keeps one decimal. Example: 52 beads of 2.6mm are 135.2mm,
        // or 13.52cm, reported as 13.5.
        double widthCm = Math.rint(beadDiameter.getMm() * widthBeads / 10.0d * 10.0d) / 10.0d;
        float heightBeads = height;
        double heightCm = Math.rint(beadDiameter.getMm() * heightBeads / 10.0d * 10.0d) / 10.0d;
        // Inches are rounded the same way to two decimals: 135.2mm divided by 25.4 is 5.3228,
        // reported as 5.32.
        double widthIn = Math.rint(beadDiameter.getMm() * widthBeads / 25.4d * 100.0d) / 100.0d;
        double heightIn = Math.rint(beadDiameter.getMm() * heightBeads / 25.4d * 100.0d) / 100.0d;
        double boardSpan = boardSize;
        // Boards are rounded up per axis: 53 beads on a 52-bead board need ceil(1.02) = 2 boards.
        // The total board count is boardsX times boardsY.
        int boardsX = (int) Math.ceil(width / boardSpan);
        if (boardsX < 1) {
            boardsX = 1;
        }
        int boardsY = (int) Math.ceil(height / boardSpan);
        if (boardsY < 1) {
            boardsY = 1;
        }
        return new PhysicalSpec(width, height, beadDiameter.getMm(), boardSize, widthCm, heightCm, boardsX, boardsY, boardsX * boardsY, widthIn, heightIn);
    }

    public static final List<BoardPreset> getDOMESTIC_BOARD_PRESETS() {
        return DOMESTIC_BOARD_PRESETS;
    }

    public static final String localizedLabel(BeadDiameter beadDiameter, boolean english) {
        // The English texts here differ from BeadDiameter's own labels, while the Chinese texts
        // repeat getLabel.
        if (beadDiameter == BeadDiameter.MM_26) {
            return english ? "2.6mm Mini" : "2.6mm 融合豆";
        }
        if (beadDiameter == BeadDiameter.MM_50) {
            return english ? "5.0mm Midi" : "5.0mm 大豆";
        }
        m_2.c();
        return null;
    }

    public static final String localizedLabel(ViewMode viewMode, boolean english) {
        return english ? viewMode.getLabelEn() : viewMode.getLabel();
    }

    public static final String localizedLabel(DrawTool drawTool, boolean english) {
        return english ? drawTool.getLabelEn() : drawTool.getLabel();
    }

    public static final String localizedLabel(MainTab mainTab, boolean english) {
        return english ? mainTab.getLabelEn() : mainTab.getLabel();
    }
}
