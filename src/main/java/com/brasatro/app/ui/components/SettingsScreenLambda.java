/*
 * Carries seven values for either the settings dialog (kinds 0 and 1) or the studio screen (kind
 * 2) and forwards them on a two-argument invoke. The eight-argument constructor takes its kind and
 * stores g5.a_2 actions, an x0_2 tab holder and ui state. The seven-argument constructor always
 * sets kind 2 and stores y0_2 holders in the same slots. Each branch casts the slots back to the
 * types its constructor stored, so they must be constructed in pairs.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.BrasaTroScreenKt;
import com.brasatro.app.ui.PindouUiState;
import com.brasatro.app.ui.PindouViewModel;

import s0.t2_2;
import s0.x0_2;
import s0.y0_2;

public final class SettingsScreenLambda implements g5.p_2 {
    public final int kind;
    public final PindouViewModel viewModel;
    public final boolean enabled;
    /**
     * These slots are typed Object because the two constructors store different types in them:
     * actions and ui state for the settings dialog, y0_2 holders for the screen.
     */
    public final Object action;
    public final y0_2 state;
    public final t2_2 palette;
    public final Object onClick;
    public final Object uiState;

    /**
     * Parameters arrive in the order studioScreenRecompose reads them: action, palette, onClick,
     * state, uiState. Storing a y0_2 palette in the t2_2 field relies on y0_2 being assignable to
     * t2_2.
     */
    public SettingsScreenLambda(PindouViewModel viewModel, boolean enabled, y0_2 action, y0_2 palette, y0_2 onClick, y0_2 state, y0_2 uiState) {
        this.kind = 2;
        this.viewModel = viewModel;
        this.enabled = enabled;
        this.action = action;
        this.palette = palette;
        this.onClick = onClick;
        this.state = state;
        this.uiState = uiState;
    }

    /**
     * Kind must be 0 or 1 here; kind 2 would cast the stored g5.a_2 action to y0_2.
     */
    public SettingsScreenLambda(g5.a_2 action, boolean enabled, x0_2 state, g5.a_2 onClick, PindouUiState uiState, PindouViewModel viewModel, t2_2 palette, int kind) {
        this.kind = kind;
        this.action = action;
        this.enabled = enabled;
        this.state = state;
        this.onClick = onClick;
        this.uiState = uiState;
        this.viewModel = viewModel;
        this.palette = palette;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioSettingsDialogsKt.settingsDialogContent((g5.a_2) action, enabled, (x0_2) state, (g5.a_2) onClick, (PindouUiState) uiState, viewModel, palette, (s0.n_2) composer, (int) changed);
        // Receives exactly the same arguments as the content branch, so the dialog's content and
        // its actions share one instance's captured values.
        case 1: return StudioSettingsDialogsKt.settingsDialogActions((g5.a_2) action, enabled, (x0_2) state, (g5.a_2) onClick, (PindouUiState) uiState, viewModel, palette, (s0.n_2) composer, (int) changed);
        // Used by every kind other than 0 and 1.
        default: return BrasaTroScreenKt.studioScreenRecompose(viewModel, enabled, (y0_2) action, palette, (y0_2) onClick, state, (y0_2) uiState, (s0.n_2) composer, (int) changed);
        }
    }
}
