/*
 * Wraps one of two composable calls as a two-argument p_2 that receives the composer and the
 * change bits. Variant 0 calls achievementBadge with an achievement, two strings and an unlock
 * flag. Variant 1 calls photoConvertPreview with a flag, a state holder, the view model and a
 * callback. Each constructor fixes its variant and fills the same three Object slots, which invoke
 * casts back.
 */
package com.brasatro.app.ui.portfolio;

import com.brasatro.app.data.CraftAchievement;
import com.brasatro.app.ui.PindouViewModel;
import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

import g5.p_2;

import s0.n_2;
import s0.t2_2;
import s0.y0_2;

public final class AchievementLambda implements p_2 {
   public final int variant;
   public final Object content;
   public final Object extra;
   public final Object detail;
   public final boolean enabled;

   public AchievementLambda(CraftAchievement achievement, String statusLabel, String statusSubtitle, boolean unlocked) {
      this.variant = 0;
      this.content = achievement;
      this.extra = statusLabel;
      this.detail = statusSubtitle;
      this.enabled = unlocked;
   }

   public AchievementLambda(boolean unlocked, y0_2 uiState, PindouViewModel vm, g5.a_2 onBrightnessChange) {
      this.variant = 1;
      this.enabled = unlocked;
      this.content = uiState;
      this.extra = vm;
      this.detail = onBrightnessChange;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      switch (this.variant) {
         case 0:
            return CraftStatsDashboardCardKt.achievementBadge((CraftAchievement)this.content, (String)this.extra, (String)this.detail, this.enabled, (n_2)p1, ((Number)p2).intValue());
         default:
            // Only the second constructor sets variant 1, and it stores a y0_2 in content.
            // PhotoSlotLambda assigns a y0_2 straight to a t2_2 field, so y0_2 is a t2_2 subtype
            // and this cast holds.
            return PhotoConvertTabKt.photoConvertPreview(this.enabled, (t2_2)this.content, (PindouViewModel)this.extra, (g5.a_2)this.detail, (n_2)p1, ((Number)p2).intValue());
      }
   }
}
