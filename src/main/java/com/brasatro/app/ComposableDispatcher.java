/*
 * Binds a label string and an integer selector into a two-argument callable that forwards the
 * label, the composer and the changed integer to one of eight static functions chosen by the
 * selector.
 */
package com.brasatro.app;

import com.brasatro.app.ui.ai.AiSettingsDialogKt;
import com.brasatro.app.ui.ai.AiStudioCardsKt;
import com.brasatro.app.ui.components.StudioCommonComponentsKt;
import com.brasatro.app.ui.components.StudioSettingsDialogsKt;

import g5.p_2;

import s0.n_2;

public final class ComposableDispatcher implements p_2 {
    public ComposableDispatcher(String label, int selector) {
        this.label = label;
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // These casts throw ClassCastException on other argument types, and a null changedArg
        // fails with NullPointerException when unboxed.
        n_2 composer = (n_2) composerArg;
        int changed = (Integer) changedArg;
        // Selectors 0 to 6 each pick a specific target; any other value, including a negative one,
        // falls to the default branch.
        return switch (selector) {
            case 0 -> MainActivity.labelText(label, composer, changed);
            case 1 -> MainActivity.titleText(label, composer, changed);
            case 2 -> MainActivity.captionText(label, composer, changed);
            case 3 -> AiSettingsDialogKt.modelHintChipText(label, composer, changed);
            case 4 -> AiStudioCardsKt.cardTitle(label, composer, changed);
            case 5 -> AiStudioCardsKt.denoiseLabel(label, composer, changed);
            case 6 -> StudioCommonComponentsKt.filterChipLabel(label, composer, changed);
            default -> StudioSettingsDialogsKt.routeOptionLabel(label, composer, changed);
        };
    }

    public final String label;
    public final int selector;
}
