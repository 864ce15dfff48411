/*
 * Packs the arguments for one of four tab body composables into a three-argument q_2 whose invoke
 * supplies the v_2 scope, composer and change bits. Variant 0 targets the stats dashboard body, 1
 * the BOM checklist body, 2 the canvas workspace body and 3 the photo convert body. Each
 * constructor has its own parameter order and fixes its own variant. Because the Object fields
 * hold different types per variant, invoke relies on the variant alone to cast them back
 * correctly.
 */
package com.brasatro.app.ui.portfolio;

import com.brasatro.app.data.PortfolioStats;
import com.brasatro.app.model.BeadBrand;
import com.brasatro.app.model.PhysicalSpec;
import com.brasatro.app.ui.PindouUiState;
import com.brasatro.app.ui.PindouViewModel;
import com.brasatro.app.ui.tabs.BomChecklistTabKt;
import com.brasatro.app.ui.tabs.CanvasWorkspaceTabKt;
import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

import g5.q_2;

import s0.n_2;
import s0.y0_2;

import u.v_2;

public final class PortfolioTabLambda implements q_2 {
   public final int variant;
   /**
    * Depending on variant, state holds either PortfolioStats or PindouUiState. Target holds a
    * brand, a spec, a y0_2 or a c.f_2, and host holds the view model or a callback.
    */
   public final Object state;
   public final boolean enabled;
   public final Object target;
   public final Object host;

   public PortfolioTabLambda(PortfolioStats portfolioStats, boolean enabled, BeadBrand bestBrand, PindouViewModel vm) {
      this.variant = 0;
      this.state = portfolioStats;
      this.enabled = enabled;
      this.target = bestBrand;
      this.host = vm;
   }

   public PortfolioTabLambda(boolean enabled, PindouUiState uiState, PhysicalSpec spec, g5.a_2 onBomChange) {
      this.variant = 1;
      this.enabled = enabled;
      this.state = uiState;
      this.target = spec;
      this.host = onBomChange;
   }

   public PortfolioTabLambda(boolean enabled, PindouViewModel vm, PindouUiState uiState, y0_2 setError2) {
      this.variant = 2;
      this.enabled = enabled;
      this.host = vm;
      this.state = uiState;
      this.target = setError2;
   }

   public PortfolioTabLambda(PindouUiState uiState, PindouViewModel vm, boolean enabled, c.f_2 spec) {
      this.variant = 3;
      this.state = uiState;
      this.host = vm;
      this.enabled = enabled;
      this.target = spec;
   }

   @Override
   public final Object invoke(Object p1, Object p2, Object p3) {
      switch (this.variant) {
         case 0:
            return CraftStatsDashboardCardKt.statsDashboardBody((PortfolioStats)this.state, this.enabled, (BeadBrand)this.target, (PindouViewModel)this.host, (v_2)p1, (n_2)p2, ((Number)p3).intValue());
         case 1:
            return BomChecklistTabKt.bomChecklistBody(this.enabled, (PindouUiState)this.state, (PhysicalSpec)this.target, (g5.a_2)this.host, (v_2)p1, (n_2)p2, ((Number)p3).intValue());
         case 2:
            return CanvasWorkspaceTabKt.canvasWorkspaceBody(this.enabled, (PindouViewModel)this.host, (PindouUiState)this.state, (y0_2)this.target, (v_2)p1, (n_2)p2, ((Number)p3).intValue());
         // Only the fourth constructor sets variant 3, and no constructor sets a value outside 0
         // to 3, so this branch always sees the c.f_2 that constructor stored in target.
         default:
            return PhotoConvertTabKt.photoConvertBody((PindouUiState)this.state, (PindouViewModel)this.host, this.enabled, (c.f_2)this.target, (v_2)p1, (n_2)p2, ((Number)p3).intValue());
      }
   }
}
