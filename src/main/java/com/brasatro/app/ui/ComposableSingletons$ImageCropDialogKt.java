/*
 * Holds three prebuilt label blocks for an image crop dialog, each created once in the static
 * initializer and returned by its getter. The static methods run the private bodies directly. Each
 * body tests the change bits, then either emits one text through the composer cast to s0.r or
 * calls V, and returns t4.l_2.a.
 */
package com.brasatro.app.ui;

import app.ui.convert.k_2;

import com.brasatro.app.ui.theme.ColorKt;

import n1.y_2;

import p0.t7;

import s0.r;

import u.s1_2;

public final class ComposableSingletons$ImageCropDialogKt {
   public static final ComposableSingletons$ImageCropDialogKt INSTANCE = new ComposableSingletons$ImageCropDialogKt();
   private static g5.q_2 _lambda$_2071973265;
   private static g5.q_2 lambda$2048036902;
   private static g5.q_2 _lambda$_1663990383;

   static {
      // Selectors 9, 10 and 11 continue the sequence from the 1 to 8 used in the import-dialog
      // class.
      c0.b_2 cancelBody = new c0.b_2(9);
      _lambda$_2071973265 = new k_2(cancelBody, false, -2071973265);
      c0.b_2 resetBody = new c0.b_2(10);
      lambda$2048036902 = new k_2(resetBody, false, 2048036902);
      c0.b_2 useOriginalBody = new c0.b_2(11);
      _lambda$_1663990383 = new k_2(useOriginalBody, false, -1663990383);
   }

   public static t4.l_2 cancelText(s1_2 rowScope, s0.n_2 composer, int changed) {
      return lambda__2071973265$lambda$0(rowScope, composer, changed);
   }

   public static t4.l_2 useOriginalText(s1_2 rowScope, s0.n_2 composer, int changed) {
      return lambda__1663990383$lambda$0(rowScope, composer, changed);
   }

   public static t4.l_2 resetText(s1_2 rowScope, s0.n_2 composer, int changed) {
      return lambda_2048036902$lambda$0(rowScope, composer, changed);
   }

   private static final t4.l_2 lambda_2048036902$lambda$0(s1_2 rowScope, s0.n_2 composer, int changed) {
      rowScope.getClass();
      // The body is skipped when the composer reports no relevant changes.
      boolean notSkipping = (changed & 0x11) != 16;
      // For changed = 16, 16 & 0x11 is 16 and notSkipping is false. Any value with bit 0 set or
      // bit 4 clear makes it true.
      int forceFlag = changed & 1;
      r composerImpl = (r) composer;
      if (composerImpl.S(forceFlag, notSkipping)) {
         long terracottaAccent = ColorKt.getTerracottaAccent();
         u2.k_2 weight = u2.k_2.h;
         // Size here comes from i5.b_2.G with the int 14, whereas the import dialog uses F with
         // doubles.
         t7.b("重置", null, terracottaAccent, i5.b_2.G(14), weight, null, 0L, 0L, 0, false, 0, 0, null, composerImpl,
               1597830, 0, 262058);
      } else {
         composerImpl.V();
      }

      return t4.l_2.a;
   }

   private static final t4.l_2 lambda__1663990383$lambda$0(s1_2 rowScope, s0.n_2 composer, int changed) {
      rowScope.getClass();
      boolean notSkipping = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      r composerImpl = (r) composer;
      if (composerImpl.S(forceFlag, notSkipping)) {
         // Unlike the other dialog, two labels here take their colors from n1.y_2.d applied to
         // literal longs rather than from ColorKt accessors.
         t7.b("直接用原图", null, y_2.d(4293781215L), 0L, u2.k_2.h, null, 0L, 0L, 0, false, 0, 0,
               null, composerImpl, 1573254, 0, 262074);
      } else {
         composerImpl.V();
      }

      return t4.l_2.a;
   }

   private static final t4.l_2 lambda__2071973265$lambda$0(s1_2 rowScope, s0.n_2 composer, int changed) {
      rowScope.getClass();
      boolean notSkipping = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      r composerImpl = (r) composer;
      if (composerImpl.S(forceFlag, notSkipping)) {
         t7.b("取消", null, y_2.d(4292267975L), i5.b_2.G(14), null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl,
               24966, 0, 262122);
      } else {
         composerImpl.V();
      }

      return t4.l_2.a;
   }

   public final g5.q_2 getLambda$_1663990383$app() {
      return _lambda$_1663990383;
   }

   public final g5.q_2 getLambda$_2071973265$app() {
      return _lambda$_2071973265;
   }

   public final g5.q_2 getLambda$2048036902$app() {
      return lambda$2048036902;
   }
}
