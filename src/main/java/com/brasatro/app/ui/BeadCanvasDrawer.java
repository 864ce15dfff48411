/*
 * Captures a bead pattern with its display flags, brand, palette repository, two paints, a stroke
 * width and several state holders, then forwards all of them to BeadCanvasViewKt.drawBeadCanvas
 * each time invoke is called with a draw scope. Every field is final and set once in the
 * constructor, so repeated calls draw from the same references, and results can differ between
 * calls only through changes inside the referenced objects. Nothing is computed here; whatever
 * drawBeadCanvas returns is passed back unchanged.
 */
package com.brasatro.app.ui;

import android.graphics.Paint;

import com.brasatro.app.data.PaletteRepository;
import com.brasatro.app.model.BeadBrand;
import com.brasatro.app.model.BeadPattern;
import com.brasatro.app.model.ViewMode;

import java.util.Set;

import p1.d_2;

import s0.t2_2;
import s0.w0_2;
import s0.y0_2;

public final class BeadCanvasDrawer implements g5.l_2 {
    public final ViewMode viewMode;
    public final BeadPattern pattern;
    public final boolean showGrid;
    public final boolean showLabels;
    public final String title;
    public final BeadBrand brand;
    public final PaletteRepository paletteRepository;
    public final Integer stateB;
    public final boolean isDarkTheme;
    public final Set state;
    public final Paint gridPaint;
    public final boolean zoomed;
    public final int strokeWidth;
    public final Paint borderPaint;
    public final t2_2 stateA;
    public final w0_2 stateC;
    public final w0_2 stateD;
    public final w0_2 viewModel;

    /**
     * The stateA parameter is declared as y0_2 but stored in a t2_2 field, so this compiles only
     * while y0_2 stays assignable to t2_2.
     */
    public BeadCanvasDrawer(
            ViewMode viewMode,
            BeadPattern pattern,
            boolean showGrid,
            boolean showLabels,
            String title,
            BeadBrand brand,
            PaletteRepository paletteRepository,
            Integer stateB,
            boolean isDarkTheme,
            Set state,
            Paint gridPaint,
            boolean zoomed,
            int strokeWidth,
            Paint borderPaint,
            y0_2 stateA,
            w0_2 stateC,
            w0_2 stateD,
            w0_2 viewModel) {
        this.viewMode = viewMode;
        this.pattern = pattern;
        this.showGrid = showGrid;
        this.showLabels = showLabels;
        this.title = title;
        this.brand = brand;
        this.paletteRepository = paletteRepository;
        this.stateB = stateB;
        this.isDarkTheme = isDarkTheme;
        this.state = state;
        this.gridPaint = gridPaint;
        this.zoomed = zoomed;
        this.strokeWidth = strokeWidth;
        this.borderPaint = borderPaint;
        this.stateA = stateA;
        this.stateC = stateC;
        this.stateD = stateD;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object p1) {
        // The viewModel field goes to drawBeadCanvas in the slot just before the draw scope.
        // Several arguments share a type (four booleans and three w0_2 holders), so swapping two
        // of them would still compile but would feed drawBeadCanvas the wrong values.
        w0_2 mutableFloatState = this.viewModel;
        d_2 drawScope = (d_2) p1;

        return BeadCanvasViewKt.drawBeadCanvas(viewMode, pattern, showGrid, showLabels, title, brand, paletteRepository, stateB, isDarkTheme, state, gridPaint, zoomed, strokeWidth, borderPaint, stateA, stateC, stateD, mutableFloatState, drawScope);
    }
}
