/*
 * Forwards a three-argument invoke, read as an s1_2 scope, a composer and an integer, to a
 * function chosen by kind. Kind 0 calls ArchivePortfolioTabKt.updateButtonLabel, kind 1 calls
 * StudioSettingsDialogsKt.updateCheckLabel, and any other kind calls
 * PhotoConvertTabKt.offlineGenerateButton. All three get the captured state and expanded flag in
 * the same order, and p2 is read via Number.intValue, so any boxed numeric type works.
 */
package com.brasatro.app.ui;

import com.brasatro.app.ui.components.StudioSettingsDialogsKt;
import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

import s0.n_2;

import u.s1_2;

public final class StudioDialogSlot implements g5.q_2 {
    public final int kind;
    public final PindouUiState state;
    public final boolean expanded;

    public StudioDialogSlot(PindouUiState state, boolean expanded, int kind) {
        this.kind = kind;
        this.state = state;
        this.expanded = expanded;
    }

    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        int kind = this.kind;
        s1_2 scope = (s1_2) p0;
        n_2 composer = (n_2) p1;
        int intValue = ((Number) p2).intValue();

        switch (kind) {
            case 0:
                return ArchivePortfolioTabKt.updateButtonLabel(state, expanded, scope, composer, intValue);
            case 1:
                return StudioSettingsDialogsKt.updateCheckLabel(state, expanded, scope, composer, intValue);
            default:
                return PhotoConvertTabKt.offlineGenerateButton(state, expanded, scope, composer, intValue);

        }
    }
}
