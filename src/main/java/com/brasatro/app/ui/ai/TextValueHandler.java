/*
 * Forwards a single value to one of three AiStudioCardsKt handlers along with the stored callback:
 * kinds 0 and 1 expect a String for the first or second text field, and any other kind expects a
 * Float slider value.
 */
package com.brasatro.app.ui.ai;

public final class TextValueHandler implements g5.l_2 {
    public final int kind;
    public final g5.c_2 callback;

    public TextValueHandler(g5.c_2 callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object value) {
        int i = this.kind;
        g5.c_2 callback = this.callback;
        switch (i) {
            case 0:
                return AiStudioCardsKt.onFirstTextChanged(callback, (String) value);
            case 1:
                return AiStudioCardsKt.onSecondTextChanged(callback, (String) value);
            default:
                return AiStudioCardsKt.onSliderValueChanged(callback, ((Float) value).floatValue());
        }
    }
}
