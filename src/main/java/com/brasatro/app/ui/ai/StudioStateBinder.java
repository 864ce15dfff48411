/*
 * Captures an AiStudioState and a flag for a three-argument content function whose receiver is a
 * row scope. invoke unboxes the changed flags and then renders settingsStateContent for kind 0,
 * studioCardPrimaryContent for kind 1, or studioCardSecondaryContent for any other kind. Each of
 * these gets the same state, flag, scope and composer.
 */
package com.brasatro.app.ui.ai;

import com.brasatro.app.engine.ai.AiStudioState;

import u.s1_2;

public final class StudioStateBinder implements g5.q_2 {
    public final int kind;
    public final AiStudioState state;
    public final boolean flag;

    public StudioStateBinder(AiStudioState aiStudioState, boolean z, int i) {
        this.kind = i;
        this.state = aiStudioState;
        this.flag = z;
    }

    @Override
    public final Object invoke(Object scopeValue, Object composerValue, Object changedValue) {
        int i = this.kind;
        AiStudioState aiStudioState = this.state;
        boolean z = this.flag;
        s1_2 rowScope = (s1_2) scopeValue;
        s0.n_2 composer = (s0.n_2) composerValue;
        // Unboxing happens before the switch, so a null changed value fails for every kind.
        int intValue = ((Integer) changedValue).intValue();
        switch (i) {
            case 0:
                return AiSettingsDialogKt.settingsStateContent(aiStudioState, z, rowScope, composer, intValue);
            case 1:
                return AiStudioCardsKt.studioCardPrimaryContent(aiStudioState, z, rowScope, composer, intValue);
            default:
                return AiStudioCardsKt.studioCardSecondaryContent(aiStudioState, z, rowScope, composer, intValue);
        }
    }
}
