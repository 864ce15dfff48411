/*
 * Implements the three-argument g5.q_2 invoke, passing stored ui state plus a scope, composer and
 * changed value to one of three update-related label or section functions.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.PindouUiState;

import u.s1_2;

public final class StateTripleLambda implements g5.q_2 {
    public final int kind;
    public final PindouUiState uiState;

    public StateTripleLambda(PindouUiState uiState, int kind) {
        this.kind = kind;
        this.uiState = uiState;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioDialogsKt.aboutUpdateButtonLabel(uiState, (s1_2) scope, (s0.n_2) composer, (int) changed);
        case 1: return StudioDialogsKt.samplesUpdateLabel(uiState, (s1_2) scope, (s0.n_2) composer, (int) changed);
        // The default branch casts scope to u.v_2 rather than s1_2, so the caller's scope type
        // must match the kind.
        default: return StudioDialogsKt.aboutUpdateStatusSection(uiState, (u.v_2) scope, (s0.n_2) composer, (int) changed);
        }
    }
}
