/*
 * Holds an index and a target and applies that index, when invoked with no arguments, in one of
 * three ways chosen by kind. Kind 0 passes it to onIndexSelected with a callback target. Kind 1
 * passes it to setIndexState with an x0_2 target. Any other kind passes it to d on the object
 * reached through the e field of an n0.r target.
 */
package com.brasatro.app.ui.ai;

import com.brasatro.app.ui.components.StudioSettingsDialogsKt;

import n0.r;

import q2.j0_2;

import s0.x0_2;

public final class IndexedSettingAction implements g5.a_2 {
    public final int kind;
    public final Object target;
    public final int index;

    /**
     * Fixes kind at 1, so target must be the x0_2 that setIndexState receives.
     */
    public IndexedSettingAction(int index, x0_2 state) {
        this.kind = 1;
        this.index = index;
        this.target = state;
    }

    public IndexedSettingAction(int i, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = i;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Object obj = this.target;
        int index = this.index;
        switch (i) {
            case 0:
                return AiStudioCardsKt.onIndexSelected((g5.l_2) obj, index);
            case 1:
                return StudioSettingsDialogsKt.setIndexState(index, (x0_2) obj);
            default:
                return ((j0_2) ((r) obj).e).b.d(index);
        }
    }
}
