/*
 * Binds a flag and an int so that the two-argument composable call renders studioCardIndicator
 * with them, passing the composer and the unboxed changed flags straight through.
 */
package com.brasatro.app.ui.ai;

import g5.p_2;

public final class StudioCardsBinder implements p_2 {
    public final boolean flag;
    public final int value;

    public StudioCardsBinder(int i, boolean z) {
        this.flag = z;
        this.value = i;
    }

    @Override
    public final Object invoke(Object composerValue, Object changedValue) {
        boolean z = this.flag;
        int i = this.value;
        s0.n_2 composer = (s0.n_2) composerValue;
        int intValue = ((Integer) changedValue).intValue();
        return AiStudioCardsKt.studioCardIndicator(z, i, composer, intValue);
    }
}
