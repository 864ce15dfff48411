/*
 * Forwards one two-argument call to one of two functions chosen by mode, passing final fields that
 * the constructor sets once (mode is its last parameter).
 */
package com.brasatro.app.ui.components;

import androidx.compose.runtime.Composer;

import com.brasatro.app.model.BeadBrand;
import com.brasatro.app.model.BeadDiameter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import p0.e2_2;
import p0.m_2;

import u.k1_2;

// Restart lambda shared by two composables; mode selects which one is re-invoked.
public final class LambdaDispatcher implements Function2 {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;
    public final Object fourth;
    public final Object fifth;
    public final int bits1;
    public final int bits2;

    public LambdaDispatcher(Object first, Object second, Object third, boolean flag, Object fourth, Object fifth, int bits1, int bits2, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
        this.fourth = fourth;
        this.fifth = fifth;
        this.bits1 = bits1;
        this.bits2 = bits2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Mode 0 returns restartBeadSpecPicker's result; any other value, not only 1, takes the
        // default branch and returns Unit. A field of the wrong type for the chosen branch throws
        // ClassCastException, and a null obj2 throws NullPointerException on unboxing.
        switch (this.mode) {
            case 0:
                return StudioCommonComponentsKt.restartBeadSpecPicker((BeadBrand) this.first, (BeadDiameter) this.second, (String) this.third, this.flag, (g5.l_2) this.fourth, (g5.l_2) this.fifth, this.bits1, this.bits2, (Composer) obj, ((Integer) obj2).intValue());
            default:
                // Only this branch ORs 1 into bits1 before s0.s_2.F, so bits1 = 6 passes 7; mode 0
                // passes bits1 unchanged.
                m_2.b((a1.k_2) this.first, (g5.a_2) this.second, (g1.r) this.third, this.flag, (e2_2) this.fourth, (k1_2) this.fifth, (Composer) obj, s0.s_2.F(this.bits1 | 1), this.bits2);
                return Unit.INSTANCE;
        }
    }
}
