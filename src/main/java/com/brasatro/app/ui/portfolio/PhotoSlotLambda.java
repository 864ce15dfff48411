/*
 * Captures a photo slot, two g5.a_2 callbacks before and after a title, a state holder and a third
 * callback. When invoked with a composer and change bits, it passes all of them unchanged to
 * photoSlotCard and returns its result.
 */
package com.brasatro.app.ui.portfolio;

import com.brasatro.app.model.PhotoSlot;

import g5.p_2;

import s0.n_2;
import s0.t2_2;
import s0.y0_2;

public final class PhotoSlotLambda implements p_2 {
   public final PhotoSlot slot;
   public final g5.a_2 onPrimary;
   public final String title;
   public final t2_2 state;
   public final g5.a_2 onSecondary;
   public final g5.a_2 onTertiary;

   public PhotoSlotLambda(
      PhotoSlot slot, g5.a_2 onPrimary, String title, y0_2 state, g5.a_2 onSecondary, g5.a_2 onTertiary
   ) {
      this.slot = slot;
      this.onPrimary = onPrimary;
      this.title = title;
      // The constructor takes a y0_2 but stores it in a t2_2 field, so the assignment itself shows
      // y0_2 is a subtype of t2_2.
      this.state = state;
      this.onSecondary = onSecondary;
      this.onTertiary = onTertiary;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return PortfolioWorkComponentsKt.photoSlotCard(
         this.slot, this.onPrimary, this.title, this.state, this.onSecondary, this.onTertiary, (n_2)p1, ((Number)p2).intValue()
      );
   }
}
