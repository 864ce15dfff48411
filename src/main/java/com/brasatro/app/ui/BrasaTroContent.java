/*
 * Forwards a three-argument invoke to BrasaTroScreenKt.exportMenuColumn, placing the captured view
 * model, enabled flag and three state holders ahead of the scope, composer and integer it
 * receives.
 */
package com.brasatro.app.ui;

import s0.n_2;
import s0.t2_2;
import s0.y0_2;

import u.v_2;

public final class BrasaTroContent implements g5.q_2 {
    public final PindouViewModel viewModel;
    public final boolean enabled;
    public final y0_2 stateA;
    public final y0_2 stateB;
    public final t2_2 stateC;

    public BrasaTroContent(
            PindouViewModel viewModel,
            y0_2 stateA,
            y0_2 stateB,
            t2_2 stateC,
            boolean enabled) {
        this.viewModel = viewModel;
        this.enabled = enabled;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;

    }

    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        v_2 scope = (v_2) p0;
        n_2 composer = (n_2) p1;
        // p2 is read through Number.intValue, so any boxed numeric type is accepted.
        int intValue = ((Number) p2).intValue();

        // enabled is the last constructor parameter but goes second here, right after the view
        // model, so the constructor order does not match the call order.
        return BrasaTroScreenKt.exportMenuColumn(viewModel, enabled, stateA, stateB, stateC, scope, composer, intValue);

    }
}
