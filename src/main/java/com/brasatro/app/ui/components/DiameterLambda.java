/*
 * Wraps a BeadDiameter so that a two-argument invoke renders it through one of two label
 * functions, chosen by kind.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.model.BeadDiameter;

public final class DiameterLambda implements g5.p_2 {
    public final int kind;
    public final BeadDiameter diameter;

    public DiameterLambda(BeadDiameter diameter, int kind) {
        this.kind = kind;
        this.diameter = diameter;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioCommonComponentsKt.diameterLabel(diameter, (s0.n_2) composer, (int) changed);
        // Every kind except 0 falls through to beadDiameterLabel.
        default: return StudioSettingsDialogsKt.beadDiameterLabel(diameter, (s0.n_2) composer, (int) changed);
        }
    }
}
