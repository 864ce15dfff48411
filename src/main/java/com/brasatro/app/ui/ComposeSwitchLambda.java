/*
 * Implements g5.q_2 as one class for nine composable bodies. The int variant selects which
 * ArchivePortfolioTabKt, StudioSettingsDialogsKt or PhotoConvertTabKt function receives the
 * captured state, model and flag, plus the scope, composer and change bits of the call. invoke
 * casts the scope to what the chosen variant expects: u.v_2 for 0, 1, 6, 7 and default; w.c_2 for
 * 2 to 4; o0_2 for 5. A variant paired with the wrong scope type therefore fails with
 * ClassCastException.
 */
package com.brasatro.app.ui;

import com.brasatro.app.ui.components.StudioSettingsDialogsKt;
import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

import u.o0_2;

public final class ComposeSwitchLambda implements g5.q_2 {
   /**
    * Values 0 to 7 select named cases. Any other value, including 8 and negatives, reaches the
    * default branch and photoConvertActionsContent.
    */
   public final int variant;
   public final PindouUiState state;
   public final PindouViewModel model;
   public final boolean flag;

   /**
    * The only constructor that fixes variant, always to 8, so its instances go to the default
    * branch.
    */
   public ComposeSwitchLambda(boolean flag, PindouViewModel model, PindouUiState state) {
      variant = 8;
      this.flag = flag;
      this.model = model;
      this.state = state;
   }

   // The variant selects which composable body this instance forwards to.
   @Override
   public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
      // The switch has no range check, so out-of-range variants fall through to default.
      switch (variant) {
         case 0:
            {
               u.v_2 columnScope = (u.v_2) scopeArg;
               s0.n_2 composer = (s0.n_2) composerArg;
               // Unboxing changedArg throws NullPointerException when it is null; the same applies
               // in every case.
               int intValue = (Integer) changedArg;
               return ArchivePortfolioTabKt.archiveColumnContent(state, model, flag, columnScope, composer, intValue);
            }
         case 1:
            {
               u.v_2 columnScope = (u.v_2) scopeArg;
               s0.n_2 composer = (s0.n_2) composerArg;
               int intValue = (Integer) changedArg;
               return ArchivePortfolioTabKt.archiveColumnFooter(state, model, flag, columnScope, composer, intValue);
            }
         case 2:
            {
               w.c_2 itemScope = (w.c_2) scopeArg;
               s0.n_2 composer = (s0.n_2) composerArg;
               int intValue = (Integer) changedArg;
               return ArchivePortfolioTabKt.archiveLazyItemContent(state, model, flag, itemScope, composer, intValue);
            }
         case 3:
            {
               w.c_2 itemScope = (w.c_2) scopeArg;
               s0.n_2 composer = (s0.n_2) composerArg;
               int intValue = (Integer) changedArg;
               return ArchivePortfolioTabKt.archiveLazyItemHeader(state, model, flag, itemScope, composer, intValue);
            }
         case 4:
            {
               w.c_2 itemScope = (w.c_2) scopeArg;
               s0.n_2 composer = (s0.n_2) composerArg;
               int intValue = (Integer) changedArg;
               return ArchivePortfolioTabKt.archiveLazyItemFooter(state, model, flag, itemScope, composer, intValue);
            }
         case 5:
            {
               o0_2 layoutScope = (o0_2) scopeArg;
               s0.n_2 composer = (s0.n_2) composerArg;
               int intValue = (Integer) changedArg;
               return StudioSettingsDialogsKt.settingsDialogBody(state, model, flag, layoutScope, composer, intValue);
            }
         case 6:
            {
               u.v_2 columnScope = (u.v_2) scopeArg;
               s0.n_2 composer = (s0.n_2) composerArg;
               int intValue = (Integer) changedArg;
               return PhotoConvertTabKt.photoConvertColumnContent(state, model, flag, columnScope, composer, intValue);
            }
         case 7:
            {
               u.v_2 columnScope = (u.v_2) scopeArg;
               s0.n_2 composer = (s0.n_2) composerArg;
               int intValue = (Integer) changedArg;
               return PhotoConvertTabKt.photoConvertSettingsContent(state, model, flag, columnScope, composer, intValue);
            }
         default:
            {
               u.v_2 columnScope = (u.v_2) scopeArg;
               s0.n_2 composer = (s0.n_2) composerArg;
               int intValue = (Integer) changedArg;
               return PhotoConvertTabKt.photoConvertActionsContent(state, model, flag, columnScope, composer, intValue);
            }
      }
   }

   /**
    * Stores the same four fields as the other overloads. Only the parameter order differs, which
    * keeps the three signatures distinct.
    */
   public ComposeSwitchLambda(PindouViewModel model, PindouUiState state, boolean flag, int variant) {
      this.variant = variant;
      this.model = model;
      this.state = state;
      this.flag = flag;
   }

   public ComposeSwitchLambda(PindouViewModel model, boolean flag, PindouUiState state, int variant) {
      this.variant = variant;
      this.model = model;
      this.flag = flag;
      this.state = state;
   }

   public ComposeSwitchLambda(PindouUiState state, PindouViewModel model, boolean flag, int variant) {
      this.variant = variant;
      this.state = state;
      this.model = model;
      this.flag = flag;
   }
}
