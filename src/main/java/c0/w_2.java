/*
 * Bundles six object arguments, an enabled flag and an int flags value into one two-argument
 * function, and invoke picks its body by d. Body 0 builds an i0_2 from five stored objects and the
 * flags, then runs a fixed sequence of composer calls. It then derives a visibility flag from
 * stateHolder and enabled for c1_2.f, and calls c1_2.g only in the Cursor state. Body 1 and the
 * default forward every stored value to q3_2.c or a6.c with bit 0 of the flags set.
 */
package c0;

import p0.a6;
import p0.c6;
import p0.i5_2;
import p0.q3_2;

public final class w_2 implements g5.p_2 {
    // Selects which lambda body invoke runs.
    public final int d;
    /**
     * Fields g to l are cast to different types in each body, so the stored values must match the
     * casts of the chosen d or invoke throws ClassCastException.
     */
    public final Object g;
    public final Object h;
    public final Object i;
    public final Object j;
    public final boolean e;
    public final Object k;
    public final Object l;
    /**
     * Body 0 hands it unchanged to i0_2; the other bodies set bit 0 first.
     */
    public final int f;

    /**
     * Always yields d = 1, so invoke forwards these arguments to q3_2.c.
     */
    public w_2(a1.k_2 theme, a1.k_2 stateHolder, a1.k_2 actions, g5.p_2 callbacks, boolean enabled, g5.a_2 inputState, g5.a_2 onChange, int flags) {
        this.d = 1;
        this.g = theme;
        this.h = stateHolder;
        this.i = actions;
        this.j = callbacks;
        this.e = enabled;
        this.k = inputState;
        this.l = onChange;
        this.f = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.d) {
            case 0:
                {
                    n0.y0_2 theme = (n0.y0_2) this.g;
                    f1_2 stateHolder = (f1_2) this.h;
                    g5.l_2 actions = (g5.l_2) this.i;
                    v2.x_2 callbacks = (v2.x_2) this.j;
                    v2.q_2 inputState = (v2.q_2) this.k;
                    c3.c_2 onChangeHandler = (c3.c_2) this.l;
                    s0.n_2 composerValue = (s0.n_2) composer;
                    int intValue = (Integer) changed;
                    boolean visible = true;
                    // For example changed = 2 gives notSkippable false and forceFlag 0, and
                    // changed = 3 gives true and 1; if S returns false, the else branch only calls
                    // V().
                    boolean notSkippable = (intValue & 3) != 2;
                    int forceFlag = intValue & 1;
                    s0.r composerImpl = (s0.r) composerValue;
                    if (composerImpl.S(forceFlag, notSkippable)) {
                        i0_2 nodePolicy = new i0_2(stateHolder, actions, callbacks, inputState, onChangeHandler, this.f);
                        int hashCode = Long.hashCode(composerImpl.T);
                        a1.o_2 localMap = composerImpl.l();
                        g1.r materialized = g1.a_2.c(g1.o_2.a, composerImpl);
                        f2.g_2.a_3.getClass();
                        f2.e_2 nodeFactory = f2.f_2.b;
                        // The composer's S field chooses between k(nodeFactory) and n0(); the C, t
                        // and y calls after it run either way.
                        composerImpl.d0();
                        if (composerImpl.S) {
                            composerImpl.k(nodeFactory);
                        } else {
                            composerImpl.n0();
                        }
                        s0.s_2.C(f2.f_2.f, nodePolicy, composerImpl);
                        s0.s_2.C(f2.f_2.e, localMap, composerImpl);
                        s0.s_2.t(composerImpl, hashCode, f2.f_2.g);
                        s0.s_2.y(composerImpl, f2.f_2.h);
                        s0.s_2.C(f2.f_2.d, materialized, composerImpl);
                        composerImpl.p(true);
                        u0_2 handleState = stateHolder.a();
                        u0_2 noneState = u0_2.None;
                        boolean enabled = this.e;
                        // visible stays true only when the state is not None, c() returns a
                        // target, target.E() is true and enabled is set; state Cursor with a null
                        // target gives false.
                        if (handleState != noneState && stateHolder.c() != null) {
                            d2.u_2 target = stateHolder.c();
                            target.getClass();
                            if (!target.E() || !enabled) {
                                visible = false;
                            }
                        } else {
                            visible = false;
                        }
                        c1_2.f(theme, visible, composerImpl, 0);
                        // c1_2.g runs only for the Cursor state with enabled true; each branch
                        // passes its own constant to a0.
                        if (stateHolder.a() == u0_2.Cursor && enabled) {
                            composerImpl.a0(-714666198);
                            c1_2.g(theme, composerImpl, 0);
                        } else {
                            composerImpl.a0(-747377894);
                        }
                        composerImpl.p(false);
                    } else {
                        composerImpl.V();
                    }
                    return t4.l_2.a;
                }
            case 1:
                {
                    a1.k_2 theme = (a1.k_2) this.g;
                    a1.k_2 stateHolder = (a1.k_2) this.h;
                    a1.k_2 actions = (a1.k_2) this.i;
                    g5.p_2 callbacks = (g5.p_2) this.j;
                    g5.a_2 inputState = (g5.a_2) this.k;
                    g5.a_2 onChangeHandler = (g5.a_2) this.l;
                    s0.n_2 composerValue = (s0.n_2) composer;
                    ((Integer) changed).getClass();
                    // Bit 0 is forced on: flags 6 becomes 7, and odd flags are unchanged.
                    int updatedFlags = s0.s_2.F(this.f | 1);
                    q3_2.c(theme, stateHolder, actions, callbacks, this.e, inputState, onChangeHandler, composerValue, updatedFlags);
                    break;
                }
            default:
                {
                    c6 theme = (c6) this.g;
                    g1.r stateHolder = (g1.r) this.h;
                    i5_2 actions = (i5_2) this.i;
                    s.j_2 callbacks = (s.j_2) this.j;
                    a1.k_2 inputState = (a1.k_2) this.k;
                    a1.k_2 onChangeHandler = (a1.k_2) this.l;
                    s0.n_2 composerValue = (s0.n_2) composer;
                    ((Integer) changed).getClass();
                    int updatedFlags = s0.s_2.F(this.f | 1);
                    a6.c(theme, stateHolder, this.e, actions, callbacks, inputState, onChangeHandler, composerValue, updatedFlags);
                    break;
                }
        }
        return t4.l_2.a;
    }

    /**
     * Stores kind as d, so callers pick body 0, body 1 or the default; the parameter order matches
     * the argument order of a6.c.
     */
    public w_2(Object theme, Object stateHolder, boolean enabled, Object actions, Object callbacks, Object inputState, Object onChange, int flags, int kind) {
        this.d = kind;
        this.g = theme;
        this.h = stateHolder;
        this.e = enabled;
        this.i = actions;
        this.j = callbacks;
        this.k = inputState;
        this.l = onChange;
        this.f = flags;
    }
}
