/*
 * Renders one of three pieces with a composer, chosen by kind, and reuses two Object fields for
 * different payloads. Kind 0 draws a pattern summary from a RecognitionResult and a BeadPattern.
 * Kind 1 draws a crop control pill from a String and a g5.a_2 callback. Any other kind draws an
 * achievement badge tile from a CraftAchievement and a g1.r value. The two int fields, the
 * expanded flag and the integer read from p2 pass through unchanged.
 */
package com.brasatro.app.ui;

import com.brasatro.app.data.CraftAchievement;
import com.brasatro.app.engine.RecognitionResult;
import com.brasatro.app.model.BeadPattern;
import com.brasatro.app.ui.portfolio.CraftStatsDashboardCardKt;

import s0.n_2;

public final class RecognitionDialogSlot implements g5.p_2 {
    public final int kind;
    public final Object stateA;
    public final boolean expanded;
    public final Object viewModel;
    public final int uiState;
    public final int stateB;

    /**
     * This constructor fixes kind 0, and its parameter types match the casts in that branch. The
     * other constructor accepts any objects with any kind, so its caller must pair them correctly.
     */
    public RecognitionDialogSlot(
            RecognitionResult stateA,
            BeadPattern viewModel,
            int uiState,
            int stateB,
            boolean expanded) {
        kind = 0;
        this.stateA = stateA;
        this.expanded = expanded;
        this.viewModel = viewModel;
        this.uiState = uiState;
        this.stateB = stateB;
    }

    public RecognitionDialogSlot(
            Object stateA,
            boolean expanded,
            Object viewModel,
            int uiState,
            int stateB,
            int kind) {
        this.kind = kind;
        this.stateA = stateA;
        this.expanded = expanded;
        this.viewModel = viewModel;
        this.uiState = uiState;
        this.stateB = stateB;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        n_2 composer = (n_2) p1;
        int intValue = ((Number) p2).intValue();

        int kind = this.kind;
        switch (kind) {
            case 0: {
                RecognitionResult stateA = (RecognitionResult) this.stateA;
                BeadPattern viewModel = (BeadPattern) this.viewModel;
                // Kind 0 passes expanded after the two ints, while the other two branches pass it
                // second, directly after the first payload.
                return ExternalImportDialogKt.renderPatternSummary(stateA, viewModel, uiState, stateB, expanded, composer, intValue);
            }

            case 1: {
                String labelSuccess = (String) stateA;
                g5.a_2 finalizeLabel = (g5.a_2) viewModel;
                return ImageCropDialogKt.renderCropControlPill(labelSuccess, expanded, finalizeLabel, uiState, stateB, composer, intValue);
            }

            default: {
                CraftAchievement stateA = (CraftAchievement) this.stateA;
                g1.r viewModel = (g1.r) this.viewModel;
                return CraftStatsDashboardCardKt.renderAchievementBadgeTile(stateA, expanded, viewModel, uiState, stateB, composer, intValue);
            }
        }
    }
}
