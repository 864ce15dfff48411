/*
 * Binds a PindouViewModel to a two-argument invoke that renders either its state text (kind 0) or
 * its state label (any other kind).
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.PindouViewModel;

public final class ModelIndexLambda implements g5.p_2 {
    public final int kind;
    public final PindouViewModel viewModel;

    public ModelIndexLambda(PindouViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioDialogsKt.stateText(viewModel, (s0.n_2) composer, (int) changed);
        // Any kind except 0, including negative values, reaches stateLabel.
        default: return StudioDialogsKt.stateLabel(viewModel, (s0.n_2) composer, (int) changed);
        }
    }
}
