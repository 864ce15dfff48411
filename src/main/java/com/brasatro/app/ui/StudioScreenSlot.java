/*
 * Dispatches a three-argument invoke to either BrasaTroScreenKt.mainTabRow or
 * StudioSettingsDialogsKt.routeSelector, passing the captured view model, t2_2 holder and expanded
 * flag. The two constructors take the same three types in different orders. That order alone sets
 * kind, and kind in turn decides what type p0 must have.
 */
package com.brasatro.app.ui;

import com.brasatro.app.ui.components.StudioSettingsDialogsKt;

import s0.n_2;
import s0.t2_2;

import u.o0_2;
import u.s1_2;

public final class StudioScreenSlot implements g5.q_2 {
    public final int kind;
    public final PindouViewModel tabState;
    public final t2_2 viewModel;
    public final boolean expanded;

    public StudioScreenSlot(PindouViewModel tabState, t2_2 viewModel, boolean expanded) {
        this.kind = 0;
        this.tabState = tabState;
        this.viewModel = viewModel;
        this.expanded = expanded;
    }

    /**
     * Putting the boolean first selects kind 1. Its branch casts p0 to o0_2 rather than s1_2 and
     * passes expanded ahead of the other two values.
     */
    public StudioScreenSlot(boolean expanded, PindouViewModel tabState, t2_2 viewModel) {
        this.kind = 1;
        this.expanded = expanded;
        this.tabState = tabState;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {

        switch (kind) {
            case 0:
                s1_2 scope = (s1_2) p0;
                n_2 composer = (n_2) p1;
                int intValue = ((Number) p2).intValue();

                return BrasaTroScreenKt.mainTabRow(tabState, viewModel, expanded, scope, composer, intValue);
            default:
                o0_2 boxScope = (o0_2) p0;
                n_2 composer2 = (n_2) p1;
                int intValue2 = ((Number) p2).intValue();

                return StudioSettingsDialogsKt.routeSelector(expanded, tabState, viewModel, boxScope, composer2, intValue2);
        }
    }
}
