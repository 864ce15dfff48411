/*
 * Bundles up to four captured values with a kind code so that one no-argument invoke can run any
 * of several deferred actions chosen by that code. The two typed constructors fix kind at 2 or 1.
 * The general constructor accepts any kind, which makes reachable the cases that change an m.c_2
 * or f5_2 in place or build a new f5_2. Each call reads the captured fields back through casts, so
 * the stored objects must match the types the chosen case expects, or invoke throws
 * ClassCastException.
 */
package com.brasatro.app.ui;

import com.brasatro.app.data.PortfolioWork;
import com.brasatro.app.engine.ai.AiApiProtocol;
import com.brasatro.app.model.PhotoSlot;
import com.brasatro.app.ui.ai.AiSettingsDialogKt;
import com.brasatro.app.ui.components.StudioSettingsDialogsKt;

import g5.a_2;

import m.r0_2;

import n0.d1_2;

import p0.f5_2;
import p0.g5_2;
import p0.w2_2;

import q5.w_2;

import s0.x0_2;
import s0.y0_2;

public final class ActionThunkFunction0 implements a_2 {
  public final int kind;
  public final Object first;
  public final Object second;
  public final Object third;
  public final Object fourth;

  /**
   * Fixes kind at 2; the x0_2 goes into third and the y0_2 named secondValue into second, matching
   * the order case 2 passes them to submitQuickSetup.
   */
  public ActionThunkFunction0(g5.s_2 firstValue, x0_2 thirdValue, y0_2 secondValue,
      y0_2 fourthValue) {
    this.kind = 2;
    first = firstValue;
    third = thirdValue;
    second = secondValue;
    fourth = fourthValue;
  }

  public ActionThunkFunction0(AiApiProtocol firstValue, y0_2 secondValue, y0_2 thirdValue,
      y0_2 fourthValue) {
    this.kind = 1;
    first = firstValue;
    second = secondValue;
    third = thirdValue;
    fourth = fourthValue;
  }

  /**
   * Parameters arrive as first, third, fourth, second, not in field order; for example case 4
   * reads third as the from value and fourth as the to value, so swapping the middle arguments
   * swaps those two.
   */
  public ActionThunkFunction0(Object firstValue, Object thirdValue, Object fourthValue, Object secondValue, int kind) {
    this.kind = kind;
    first = firstValue;
    third = thirdValue;
    fourth = fourthValue;
    second = secondValue;
  }

  @Override
  public Object invoke() {
    switch (kind) {
      case 0: {
        Object result = ArchivePortfolioTabKt.removePhotoAction((PindouViewModel) first, (PortfolioWork) third, (PhotoSlot) fourth, (y0_2) second);
        return result;
      }
      case 1: {
        Object result = AiSettingsDialogKt.applyProtocolDefaults((AiApiProtocol) first, (y0_2) second, (y0_2) third, (y0_2) fourth);
        return result;
      }
      case 2: {
        Object result = StudioSettingsDialogsKt.submitQuickSetup((g5.s_2) first, (x0_2) third, (y0_2) second, (y0_2) fourth);
        return result;
      }
      case 3: {
        Float anchor = (Float) first;
        m.c0_2 state = (m.c0_2) third;
        Float target = (Float) fourth;
        m.b0_2 source = (m.b0_2) second;
        // Only reset the state when either value differs from the stored pair.
        if (anchor.equals(state.d) && target.equals(state.e)) {
          return t4.l_2.a;
        }
        state.d = anchor;
        state.e = target;
        state.g = new m.y0_2(source, m.d_2.j, anchor, target, null);
        state.k.b.setValue(Boolean.TRUE);
        state.h = false;
        state.i = true;
        return t4.l_2.a;
      }
      case 4: {
        f5_2 h = (f5_2) first;
        r0_2 from = (r0_2) third;
        r0_2 to = (r0_2) fourth;
        r0_2 target = (r0_2) second;
        h.d = from;
        h.e = to;
        h.b = target;
        return t4.l_2.a;
      }
      case 5: {
        f5_2 h = (f5_2) first;
        q5.u_2 scope = (q5.u_2) third;
        a_2 onHidden = (a_2) second;
        m.c_2 targetInner = (m.c_2) fourth;
        // With a partially expanded anchor available, launch both coroutines; otherwise launch one and run the callback on completion.
        if (h.c.g.getValue() == g5_2.Expanded
            && h.c.d().a.containsKey(g5_2.PartiallyExpanded)) {
          t4.l_2 result12 = t4.l_2.a;
          w_2.p(scope, null, new a2.r0_2(targetInner, null, 7), 3);
          w_2.p(scope, null, new w2_2(h, null, 0), 3);
          return result12;
        }
        // Only this path hands onHidden to anything: it is wrapped in a d1_2 with code 2 and
        // passed to m on the value w_2.p returns, while the path above never uses it.
        final a_2 completion = onHidden;
        w_2.p(scope, null, new w2_2(h, null, 1), 3).m(new d1_2(completion, 2));
        t4.l_2 result22 = t4.l_2.a;
        return result22;
      }
      default: {
        // Every kind outside 0 through 5, negative included, builds and returns a fresh f5_2 from
        // first, third, fourth and second in that order, instead of t4.l_2.a.
        a_2 defaultOnOpen = (a_2) first;
        a_2 defaultOnClose = (a_2) third;
        g5_2 defaultInitialValue = (g5_2) fourth;
        g5.l_2 defaultPositionalThreshold = (g5.l_2) second;
        f5_2 h = new f5_2(defaultOnOpen, defaultOnClose, defaultInitialValue, defaultPositionalThreshold);
        return h;
      }
    }
  }
}
