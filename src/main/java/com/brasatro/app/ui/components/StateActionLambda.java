/*
 * Captures an action, ui state and view model for the about and update dialog and, on invoke,
 * renders either its update-check button or its content.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.PindouUiState;
import com.brasatro.app.ui.PindouViewModel;

public final class StateActionLambda implements g5.p_2 {
    public final int kind;
    public final g5.a_2 action;
    public final PindouUiState uiState;
    public final PindouViewModel viewModel;

    /**
     * With ui state first, the kind is fixed to 1 (content), so the argument order alone picks the
     * branch.
     */
    public StateActionLambda(PindouUiState uiState, g5.a_2 action, PindouViewModel viewModel) {
        this.kind = 1;
        this.uiState = uiState;
        this.action = action;
        this.viewModel = viewModel;
    }

    /**
     * With the action first, the kind is fixed to 0 (check button). Both branches pass uiState,
     * viewModel and action in the same order.
     */
    public StateActionLambda(g5.a_2 action, PindouViewModel viewModel, PindouUiState uiState) {
        this.kind = 0;
        this.action = action;
        this.viewModel = viewModel;
        this.uiState = uiState;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioDialogsKt.aboutUpdateCheckButton(uiState, viewModel, action, (s0.n_2) composer, (int) changed);
        default: return StudioDialogsKt.aboutUpdateContent(uiState, viewModel, action, (s0.n_2) composer, (int) changed);
        }
    }
}
