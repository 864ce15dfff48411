/*
 * Writes to a y0_2 state holder through two different invoke uses. Kinds 0 and 1 treat the
 * arguments as composer and changed and render a rename text field over the state. Any other kind
 * treats both arguments as c3.k_2 rectangles, finds where their overlap falls within the second
 * rectangle on each axis, and stores that result in the state as an n0_2.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.portfolio.PortfolioWorkComponentsKt;

import n1.n0_2;

import p0.i2;

import s0.y0_2;

public final class StateValueLambda implements g5.p_2 {
    public final int kind;
    public final y0_2 state;

    public StateValueLambda(y0_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
        case 0: return StudioDialogsKt.renameTextField(state, (s0.n_2) first, (int) second);
        case 1: return PortfolioWorkComponentsKt.renameTextField(state, (s0.n_2) first, (int) second);
        // The code reads a, b, c and d as left, top, right and bottom of each rectangle.
        default: {
            c3.k_2 bounds = (c3.k_2) first;
            c3.k_2 item = (c3.k_2) second;
            float unused = i2.a;
            int itemLeft = item.a;
            int itemBottom = item.d;
            int itemRight = item.c;
            int itemTop = item.b;
            int boundsRight = bounds.c;
            int boundsTop = bounds.b;
            int boundsBottom = bounds.d;
            int boundsLeft = bounds.a;
            // centre of the overlap of item and bounds, as a fraction of the item's size on each axis
            float fractionY = 1.0F;
            float fractionX;
            // The horizontal cases are asymmetric: an item wholly at or past bounds' right edge
            // gives 0, one wholly at or before its left edge gives 1, and a zero item.c() also
            // gives 0, which avoids dividing by zero.
            if (itemLeft < boundsRight) {
                if (itemRight <= boundsLeft) {
                    fractionX = 1.0F;
                } else if (item.c() != 0) {
                    int max = Math.max(boundsLeft, itemLeft);
                    // The midpoint is integer-divided before conversion to float. For example,
                    // with item a=0, c=100, bounds a=50, c=201 and item.c() of 100: max=50,
                    // min=100, (150)/2=75, so the result is 75/100=0.75.
                    fractionX = (float) ((Math.min(boundsRight, itemRight) + max) / 2 - itemLeft) / item.c();
                } else {
                    fractionX = 0.0F;
                }
            } else {
                fractionX = 0.0F;
            }
            // Vertically, an item at or below bounds' bottom gives 0, one at or above bounds' top
            // keeps the initial 1, and a zero item.b() gives 0.
            if (itemTop < boundsBottom) {
                if (itemBottom > boundsTop) {
                    if (item.b() != 0) {
                        int max = Math.max(boundsTop, itemTop);
                        fractionY = (float) ((Math.min(boundsBottom, itemBottom) + max) / 2 - itemTop) / item.b();
                    } else {
                        fractionY = 0.0F;
                    }
                }
            } else {
                fractionY = 0.0F;
            }
            // The two fractions are combined by n1.y_2.h into one long, which is wrapped in n0_2
            // and written into the captured state.
            long offset = n1.y_2.h(fractionX, fractionY);
            state.setValue(new n0_2(offset));
            return t4.l_2.a;
        }
        }
    }
}
