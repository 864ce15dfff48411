/*
 * Holds ui state and a view model and renders one of three StudioDialogsKt sections from them: a
 * remote-fetch hint, a samples update bar or an AI panel.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.PindouUiState;
import com.brasatro.app.ui.PindouViewModel;

public final class StateModelIndexLambda implements g5.p_2 {
    public final int kind;
    public final PindouUiState uiState;
    public final PindouViewModel viewModel;

    /**
     * Without a kind argument it defaults to 0, the remote-fetch hint.
     */
    public StateModelIndexLambda(PindouUiState uiState, PindouViewModel viewModel) {
        this.kind = 0;
        this.viewModel = viewModel;
        this.uiState = uiState;
    }

    /**
     * Accepts any int; values other than 0 and 1 all render the AI panel.
     */
    public StateModelIndexLambda(int kind, PindouUiState uiState, PindouViewModel viewModel) {
        this.kind = kind;
        this.uiState = uiState;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioDialogsKt.remoteFetchHint(uiState, viewModel, (s0.n_2) composer, (int) changed);
        case 1: return StudioDialogsKt.samplesUpdateBar(uiState, viewModel, (s0.n_2) composer, (int) changed);
        // Anything other than 0 or 1 reaches aiPanel.
        default: return StudioDialogsKt.aiPanel(uiState, viewModel, (s0.n_2) composer, (int) changed);
        }
    }
}
