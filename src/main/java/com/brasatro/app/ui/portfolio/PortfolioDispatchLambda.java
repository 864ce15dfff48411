/*
 * Serves several three-argument jobs, chosen by the int given at construction. Variants 0 to 3
 * forward a receiver, composer and change bits to bridges in
 * ComposableSingletons$PortfolioWorkComponentsKt. Variant 4 emits one content block inside a p.c_2
 * scope. Variants 5, 6 and every other value act as layout measure steps taking a scope, a
 * measurable and constraints. In each measure step the child is measured first, and the result
 * carries a placement block built from that measured child.
 */
package com.brasatro.app.ui.portfolio;

import app.anim.h2;

import d2.e1_2;
import d2.p0_2;
import d2.s0_2;

import g1.o_2;

import g5.q_2;

import m.o1_2;

import n1.y_2;

import o.m_2;

import p.c_2;

import s0.n_2;
import s0.r;

import t4.l_2;

import u.s1_2;
import u.v1_2;

import u4.u_2;

public final class PortfolioDispatchLambda implements q_2 {
   /**
    * Any value other than 0 to 6 falls through to the default branch, so only those seven values
    * select a distinct case.
    */
   public final int variant;

   public PortfolioDispatchLambda(int i) {
      this.variant = i;
   }

   @Override
   public final Object invoke(Object p1, Object p2, Object p3) {
      switch (this.variant) {
         case 0:
            return ComposableSingletons$PortfolioWorkComponentsKt.clearImageButton((s1_2)p1, (n_2)p2, ((Number)p3).intValue());
         case 1:
            return ComposableSingletons$PortfolioWorkComponentsKt.replaceFromAlbumButton((s1_2)p1, (n_2)p2, ((Number)p3).intValue());
         case 2:
            return ComposableSingletons$PortfolioWorkComponentsKt.saveButton((s1_2)p1, (n_2)p2, ((Number)p3).intValue());
         case 3:
            return ComposableSingletons$PortfolioWorkComponentsKt.cancelButton((s1_2)p1, (n_2)p2, ((Number)p3).intValue());
         case 4: {
            c_2 contentScope = (c_2)p1;
            n_2 composer = (n_2)p2;
            int $changed = ((Number)p3).intValue();
            // When bits 1 and 2 of $changed are both clear, one of them is set from
            // f(contentScope): 4 when it returns true, 2 otherwise. For example, $changed 0 with f
            // false becomes 2.
            if (($changed & 6) == 0) {
               $changed |= ((r)composer).f(contentScope) ? 4 : 2;
            }

            // Mask 0x13 keeps bits 0, 1 and 4: $changed 18 gives 18 and so false, while 2 or 19
            // give true.
            boolean shouldRun = ($changed & 0x13) != 18;
            int forceFlag = $changed & 1;
            r composerImpl = (r)composer;
            if (composerImpl.S(forceFlag, shouldRun)) {
               u.n_2.a(m_2.f(v1_2.f(v1_2.d(u.b_2.y(o_2.a, 0.0F, p.e_2.l, 1), 1.0F), p.e_2.k), contentScope.c, y_2.b), composerImpl, 0);
            } else {
               composerImpl.V();
            }

            return l_2.a;
         }
         case 5: {
            s0_2 measureScope = (s0_2)p1;
            // The child is measured with the incoming constraints unchanged, and the reported size
            // is exactly its d and e, so this step adds no size of its own.
            e1_2 placeable = ((p0_2)p2).e(((c3.a_2)p3).a);
            int width = placeable.d;
            int height = placeable.e;
            o1_2 rulersBlock = new o1_2(21);
            h2 placementBlock = new h2(placeable, 2);
            return measureScope.n(width, height, u_2.d, rulersBlock, placementBlock);
         }
         case 6: {
            s0_2 measureScope = (s0_2)p1;
            p0_2 measurable = (p0_2)p2;
            c3.a_2 constraints = (c3.a_2)p3;
            int inset = measureScope.Q(q0.b_2.a);
            long constraintsValue = constraints.a;
            // The inset from Q is doubled for the total, so an inset of 8 measures the child
            // through c3.b_2.i(16, 0, ...). A child width of 100 is then reported as 84.
            int totalInset = inset * 2;
            // the reported width is reduced by the inset on both sides
            e1_2 placeable = measurable.e(c3.b_2.i(totalInset, 0, constraintsValue));
            int height = placeable.e;
            int width = placeable.d - totalInset;
            // The placement block receives the single inset, not the doubled total, along with the
            // placeable.
            q0.a_2 placementBlock = new q0.a_2(inset, 1, placeable);
            return measureScope.f0(width, height, u_2.d, placementBlock);
         }
         default: {
            s0_2 measureScope = (s0_2)p1;
            p0_2 measurable = (p0_2)p2;
            c3.a_2 constraints = (c3.a_2)p3;
            // Vertical mirror of variant 6: the total inset goes in the second argument of
            // c3.b_2.i and comes off the height. For example, inset 5 and child height 60 report
            // 50, while the width passes through unchanged.
            int inset = measureScope.Q(q0.b_2.b);
            long constraintsValue = constraints.a;
            int totalInset = inset * 2;
            // the reported height is reduced by the inset on both sides
            e1_2 placeable = measurable.e(c3.b_2.i(0, totalInset, constraintsValue));
            int height = placeable.e - totalInset;
            int width = placeable.d;
            q0.a_2 placementBlock = new q0.a_2(inset, 0, placeable);
            return measureScope.f0(width, height, u_2.d, placementBlock);
         }
      }
   }
}
