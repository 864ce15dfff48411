/*
 * Adapts a three-argument g5.q_2 callback into a call to BrasaTroScreenKt.studioScaffoldBody. The
 * view model and four state holders are captured once at construction. Each invoke then passes
 * them along with the padding, composer and change bits it receives.
 */
package com.brasatro.app.ui;

import s0.t2_2;
import s0.x0_2;
import s0.y0_2;

import u.k1_2;

public final class BrasaTroScreenLambda implements g5.q_2 {
   public final PindouViewModel model;
   public final t2_2 bitmapState;
   public final x0_2 numberState;
   public final y0_2 firstSizeState;
   public final y0_2 secondSizeState;

   public BrasaTroScreenLambda(PindouViewModel model, y0_2 bitmapState, x0_2 numberState, y0_2 firstSizeState, y0_2 secondSizeState) {
      this.model = model;
      this.bitmapState = bitmapState;
      this.numberState = numberState;
      this.firstSizeState = firstSizeState;
      this.secondSizeState = secondSizeState;
   }

   /**
    * Casting throws ClassCastException unless the arguments are k1_2, s0.n_2 and Integer. A null
    * changedArg throws NullPointerException on unboxing.
    */
   @Override
   public final Object invoke(Object paddingArg, Object composerArg, Object changedArg) {
      k1_2 paddingValues = (k1_2) paddingArg;
      s0.n_2 composer = (s0.n_2) composerArg;
      int intValue = (Integer) changedArg;
      return BrasaTroScreenKt.studioScaffoldBody(model, bitmapState, numberState, firstSizeState, secondSizeState, paddingValues, composer, intValue);
   }
}
