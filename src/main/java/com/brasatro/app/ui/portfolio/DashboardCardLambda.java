/*
 * Adapts one of two stats composables to the two-argument p_2 shape. Variant 0 calls statsOverview
 * and any other variant calls statsDetails, each with the stored stats and flag plus the composer
 * and change bits from invoke. The two constructors differ only in parameter order, and that order
 * alone picks the variant.
 */
package com.brasatro.app.ui.portfolio;

import com.brasatro.app.data.PortfolioStats;

import g5.p_2;

import s0.n_2;

public final class DashboardCardLambda implements p_2 {
   public final int variant;
   public final PortfolioStats stats;
   public final boolean enabled;

   public DashboardCardLambda(PortfolioStats stats, boolean enabled) {
      this.variant = 0;
      this.stats = stats;
      this.enabled = enabled;
   }

   public DashboardCardLambda(boolean enabled, PortfolioStats stats) {
      this.variant = 1;
      this.enabled = enabled;
      this.stats = stats;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      int variant = this.variant;
      n_2 composer = (n_2)p1;
      int changed = ((Number)p2).intValue();
      Object result;
      switch (variant) {
         case 0:
            result = CraftStatsDashboardCardKt.statsOverview(this.stats, this.enabled, composer, changed);
            break;
         default:
            result = CraftStatsDashboardCardKt.statsDetails(this.stats, this.enabled, composer, changed);
            break;
      }

      return result;
   }
}
