/*
 * Adapts a single-value callback into one of six AiStudioCardsKt handlers for the stage-2 freedom
 * options, fixed by kind at construction. Each handler gets the outer callback, the
 * Stage2FreedomOptions and BeadBrand captured when the handler was created, and the new value.
 * Kinds 0 and 1 and any kind outside 0 to 4 expect a Boolean toggle value, while kinds 2 to 4
 * expect a Float slider value.
 */
package com.brasatro.app.ui.ai;

import com.brasatro.app.engine.ai.Stage2FreedomOptions;
import com.brasatro.app.model.BeadBrand;

public final class FreedomOptionsValueHandler implements g5.l_2 {
    public final int kind;
    public final g5.l_2 callback;
    public final Stage2FreedomOptions options;
    public final BeadBrand brand;

    public FreedomOptionsValueHandler(g5.l_2 callback, Stage2FreedomOptions stage2FreedomOptions, int i, BeadBrand beadBrand) {
        this.kind = i;
        this.callback = callback;
        this.options = stage2FreedomOptions;
        this.brand = beadBrand;
    }

    @Override
    public final Object invoke(Object value) {
        int i = this.kind;
        g5.l_2 callback = this.callback;
        Stage2FreedomOptions stage2FreedomOptions = this.options;
        BeadBrand beadBrand = this.brand;
        // The cast follows kind, so a handler built with a slider kind throws a ClassCastException
        // when given a Boolean, and a toggle kind throws one when given a Float.
        switch (i) {
            case 0:
                return AiStudioCardsKt.onFreedomFirstToggle(callback, stage2FreedomOptions, beadBrand, ((Boolean) value).booleanValue());
            case 1:
                return AiStudioCardsKt.onFreedomSecondToggle(callback, stage2FreedomOptions, beadBrand, ((Boolean) value).booleanValue());
            case 2:
                return AiStudioCardsKt.onFreedomFirstSlider(callback, stage2FreedomOptions, beadBrand, ((Float) value).floatValue());
            case 3:
                return AiStudioCardsKt.onFreedomSecondSlider(callback, stage2FreedomOptions, beadBrand, ((Float) value).floatValue());
            case 4:
                return AiStudioCardsKt.onFreedomThirdSlider(callback, stage2FreedomOptions, beadBrand, ((Float) value).floatValue());
            default:
                return AiStudioCardsKt.onFreedomThirdToggle(callback, stage2FreedomOptions, beadBrand, ((Boolean) value).booleanValue());
        }
    }
}
