/*
 * Routes a two-argument invoke to a KPI card, a dashboard stat or y.l_2.c, depending on kind. The
 * first constructor takes a caller-supplied kind and stores two strings and a g1.r modifier for
 * kinds 0 and 1. The second constructor always sets kind 2 and stores an arbitrary target, a g0_2
 * and an a1.k_2 content for the default branch. Because the fields are typed Object and cast on
 * every call, each constructor only suits the kinds whose casts match what it stored.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.portfolio.CraftStatsDashboardCardKt;

import y.g0_2;

public final class ComposeDispatchLambda implements g5.p_2 {
    public final int kind;
    public final Object stateHolder;
    public final Object target;
    public final int index;
    public final int mask;
    public final Object modifier;

    /**
     * Meant for kind 0 or 1: the default branch would cast the stored String stateHolder to g0_2.
     */
    public ComposeDispatchLambda(String target, String stateHolder, g1.r modifier, int index, int mask, int kind) {
        this.kind = kind;
        this.target = target;
        this.stateHolder = stateHolder;
        this.modifier = modifier;
        this.index = index;
        this.mask = mask;
    }

    public ComposeDispatchLambda(Object target, int index, g0_2 stateHolder, a1.k_2 modifier, int mask) {
        this.kind = 2;
        this.target = target;
        this.index = index;
        this.stateHolder = stateHolder;
        this.modifier = modifier;
        this.mask = mask;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioCommonComponentsKt.kpiCardRecompose((String) target, (String) stateHolder, (g1.r) modifier, index, mask, (s0.n_2) composer, (int) changed);
        case 1: return CraftStatsDashboardCardKt.dashboardStatRecompose((String) target, (String) stateHolder, (g1.r) modifier, index, mask, (s0.n_2) composer, (int) changed);
        // The cast checks that changed is an Integer, throwing on null or another type, but its
        // value is then dropped. The flags passed on come only from mask, so a mask of 4 sends
        // s0.s_2.F(5).
        default: {
            ((Integer) changed).getClass();
            int updatedFlags = s0.s_2.F(mask | 1);
            y.l_2.c(target, index, (g0_2) stateHolder, (a1.k_2) modifier, (s0.n_2) composer, updatedFlags);
            return t4.l_2.a;
        }
        }
    }
}
