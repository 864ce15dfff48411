/*
 * Captures an x0_2 holder and, on a zero-argument invoke, selects the language, brand or AI
 * settings tab through it according to kind.
 */
package com.brasatro.app.ui.components;

import s0.x0_2;

public final class SettingsActionLambda implements g5.a_2 {
    public final int kind;
    public final x0_2 source;

    /**
     * Kind is the first parameter here, unlike the sibling lambdas that take it last.
     */
    public SettingsActionLambda(int kind, x0_2 source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
        case 0: return StudioSettingsDialogsKt.selectLanguageTab((x0_2) source);
        case 1: return StudioSettingsDialogsKt.selectBrandTab((x0_2) source);
        // Any kind besides 0 and 1 selects the AI tab.
        default: return StudioSettingsDialogsKt.selectAiTab((x0_2) source);
        }
    }
}
