/*
 * Bundles the arguments for either photoSlotEditor (variant 0) or canvasWorkspaceSlot (variant 1)
 * into a two-argument p_2 whose invoke adds the composer and change bits. Both constructors fill
 * the same fields, but what target, owner and extra hold depends on the variant, and invoke casts
 * them back to match.
 */
package com.brasatro.app.ui.portfolio;

import com.brasatro.app.model.PhotoSlot;
import com.brasatro.app.ui.PindouUiState;
import com.brasatro.app.ui.PindouViewModel;
import com.brasatro.app.ui.tabs.CanvasWorkspaceTabKt;

import g1.r;

import g5.p_2;

import s0.n_2;

public final class SlotEditorLambda implements p_2 {
   public final int variant;
   public final Object target;
   public final Object owner;
   public final g5.a_2 onAction;
   public final Object extra;
   /**
    * In either constructor, rowIndex holds the workId argument and columnIndex holds startIndex.
    * Invoke passes them in that order to both targets.
    */
   public final int rowIndex;
   public final int columnIndex;

   public SlotEditorLambda(PhotoSlot slot, String blurb, g5.a_2 busy, r modifier, int workId, int startIndex) {
      this.variant = 0;
      this.target = slot;
      this.owner = blurb;
      this.onAction = busy;
      this.extra = modifier;
      this.rowIndex = workId;
      this.columnIndex = startIndex;
   }

   public SlotEditorLambda(PindouUiState uiState, PindouViewModel vm, int workId, g5.a_2 busy, g5.a_2 setError2, int startIndex) {
      this.variant = 1;
      this.target = uiState;
      this.owner = vm;
      this.rowIndex = workId;
      this.onAction = busy;
      this.extra = setError2;
      this.columnIndex = startIndex;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      switch (this.variant) {
         case 0:
            return PortfolioWorkComponentsKt.photoSlotEditor(
               (PhotoSlot)this.target,
               (String)this.owner,
               this.onAction,
               (r)this.extra,
               this.rowIndex,
               this.columnIndex,
               (n_2)p1,
               ((Number)p2).intValue()
            );
         // Only the second constructor sets variant 1, so this branch always receives a
         // PindouUiState, a PindouViewModel and a g5.a_2 in the three cast slots.
         default:
            return CanvasWorkspaceTabKt.canvasWorkspaceSlot(
               (PindouUiState)this.target,
               (PindouViewModel)this.owner,
               this.rowIndex,
               this.onAction,
               (g5.a_2)this.extra,
               this.columnIndex,
               (n_2)p1,
               ((Number)p2).intValue()
            );
      }
   }
}
