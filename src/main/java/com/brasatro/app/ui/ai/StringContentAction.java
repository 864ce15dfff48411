/*
 * Captures a string and a state holder and, when invoked, passes both to updateTextState in the AI
 * settings dialog for kind 0, or to updateCommonTextState in the common components for any other
 * kind.
 */
package com.brasatro.app.ui.ai;

import com.brasatro.app.ui.components.StudioCommonComponentsKt;

import s0.y0_2;

public final class StringContentAction implements g5.a_2 {
    public final int kind;
    public final String text;
    public final y0_2 state;

    public StringContentAction(String str, y0_2 state, int i) {
        this.kind = i;
        this.text = str;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        y0_2 state = this.state;
        String str = this.text;
        switch (i) {
            case 0:
                return AiSettingsDialogKt.updateTextState(str, state);
            default:
                return StudioCommonComponentsKt.updateCommonTextState(str, state);
        }
    }
}
