/*
 * Handles pointer input by running one suspending call, q5.w_2.d. That call receives an h0_2 built
 * from the pointer scope, a y1_2 over the stored scope, drag state and callbacks, and a v1_2 over
 * the selection state.
 */
package c0;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import q.r2_2;

public final class z1_2 implements PointerInputEventHandler {
    public final q5.u_2 a;
    public final s0.y0_2 b;
    public final s.j_2 c;
    public final s0.y0_2 d;

    public z1_2(q5.u_2 scope, s0.y0_2 dragState, s.j_2 callbacks, s0.y0_2 selectionState) {
        this.a = scope;
        this.b = dragState;
        this.c = callbacks;
        this.d = selectionState;
    }

    @Override
    public final Object invoke(a2.f0_2 pointerScope, x4.c_2 continuation) {
        y1_2 stateCollectLambda = new y1_2(this.a, this.b, this.c, null);
        s0.y0_2 initialLineNumber = this.d;
        v1_2 endCallback = new v1_2(initialLineNumber, 0);
        q.l0_2 gestureDefaults = r2_2.a;
        q.n1_2 pointerHelper = new q.n1_2(pointerScope);
        Object result = q5.w_2.d(new h0_2(pointerScope, stateCollectLambda, endCallback, pointerHelper, null), continuation);
        t4.l_2 unit = t4.l_2.a;
        // The coroutine suspension marker is passed up unchanged so the caller can resume later;
        // any other result is dropped in favour of unit.
        return result == y4.a_2.COROUTINE_SUSPENDED ? result : unit;
    }
}
