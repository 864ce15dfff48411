/*
 * Bundles ui state, a view model, an action and an int index, and on invoke passes all four, with
 * the composer and changed value, to a recompose function chosen by kind.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.PindouUiState;
import com.brasatro.app.ui.PindouViewModel;
import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

public final class StateModelLambda implements g5.p_2 {
    public final int kind;
    public final g5.a_2 action;
    public final PindouUiState uiState;
    public final PindouViewModel viewModel;
    /**
     * Forwarded as its own argument ahead of composer and changed; the changed value from invoke
     * never replaces it.
     */
    public final int index;

    public StateModelLambda(PindouUiState uiState, PindouViewModel viewModel, g5.a_2 action, int index, int kind) {
        this.kind = kind;
        this.uiState = uiState;
        this.viewModel = viewModel;
        this.action = action;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioCommonComponentsKt.commonPanelRecompose(uiState, viewModel, action, index, (s0.n_2) composer, (int) changed);
        case 1: return StudioDialogsKt.dialogPanelRecompose(uiState, viewModel, action, index, (s0.n_2) composer, (int) changed);
        // The photo-convert panel handles every kind other than 0 and 1.
        default: return PhotoConvertTabKt.photoConvertPanelRecompose(uiState, viewModel, action, index, (s0.n_2) composer, (int) changed);
        }
    }
}
